package flipboard.activities

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.LinearLayout
import android.widget.ListView
import androidx.lifecycle.ViewModel
import com.flipboard.branch.BranchSdk
import dagger.hilt.internal.GeneratedComponentManager
import dagger.hilt.internal.GeneratedComponentManagerHolder
import flipboard.app.R
import flipboard.model.FirstRunSection
import flipboard.service.Section
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable
import login.FirstLaunchService

/**
 * Picks topics to follow from the topics of the first launch; Done adds the checked ones the user
 * does not follow yet to the user's sections.
 */
class TopicPickerActivity : InjectingTopicPickerActivity(), GeneratedComponentManagerHolder {

    /** View model of the topic picker; holds the install-attribution SDK it reads. */
    class TopicPickerViewModel(val branch: BranchSdk) : ViewModel()

    private val componentManager = GeneratedComponentManager { app.di.AppComponents.activityComponent(this) }

    private var topicsFetch: Disposable? = null

    private class TopicItem(val topic: FirstRunSection) {
        override fun toString(): String = topic.title ?: topic.remoteid ?: ""
    }

    override fun componentManager(): GeneratedComponentManager<*> = componentManager

    override fun generatedComponent(): Any = componentManager.generatedComponent()

    override fun getScreenName(): String = "topic_picker"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.first_launch_pick_title)
        val firstLaunchSettings = appManager.getTableHandler(FirstLaunchService.CONFIG_FILE)
        // The topics come with the server's first-launch settings, which reading them asks for:
        // shown once fetched, as LaunchActivity does. Followed before they are read, so a fetch
        // that ends in between isn't missed.
        val fetched = firstLaunchSettings.changes.firstElement().observeOn(AndroidSchedulers.mainThread()).subscribe { showTopics() }
        topicsFetch = fetched
        if (FirstLaunchService.config != null || firstLaunchSettings.isReady) {
            fetched.dispose()
            showTopics()
        }
    }

    override fun onDestroy() {
        topicsFetch?.dispose()
        super.onDestroy()
    }

    private fun showTopics() {
        val topics = FirstLaunchService.config?.SectionsToChooseFrom.orEmpty().map(::TopicItem)
        val listView = ListView(this)
        listView.choiceMode = ListView.CHOICE_MODE_MULTIPLE
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_multiple_choice, topics)
        val user = appManager.user
        topics.forEachIndexed { index, item ->
            if (user.findSectionByRemoteId(item.topic.remoteid.toString()) != null) listView.setItemChecked(index, true)
        }
        val doneButton = Button(this).apply { setText(R.string.first_launch_continue) }
        doneButton.setOnClickListener {
            topics.forEachIndexed { index, item ->
                val remoteId = item.topic.remoteid.toString()
                if (listView.isItemChecked(index) && user.findSectionByRemoteId(remoteId) == null) {
                    user.addSectionDefault(Section(item.topic), true, true, "topic_picker", null, null)
                }
            }
            finish()
        }
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(listView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
            addView(doneButton)
        })
    }
}

/*
 * Runs a sheet that slides up from below and creates either a board from picked sources or a
 * magazine (plain or group), then returns the new remote id to the caller as an activity result.
 * The companion starters write intent extras, and onCreate reads them into fields and a starting
 * Mode. The mode property drives the screen: its setter swaps back-press listeners, shows the
 * ViewFlipper child whose index equals the mode's modeId, and updates the privacy labels. A board
 * takes two steps: the title sheet, then a source picker that can push a section picker presenter,
 * before createBoardWithSections is called. Magazine modes call createMagazine straight from the
 * sheet. Both network paths run on the IO scheduler, deliver on the main thread, and end by
 * setting the result and calling the overridden finish, which slides the views away before the
 * real finish.
 */
package flipboard.createMagazine

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.ViewFlipper

import androidx.appcompat.widget.SwitchCompat

import app.R
import app.dialog.OptionsDialogFragment
import toolbox.getColorCompat
import app.extensions.hideKeyboard
import app.util.nullIfBlank
import app.util.observeOnMainThread
import app.util.subscribeOnIo

import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.jakewharton.rxbinding2.widget.RxTextView

import io.reactivex.rxjava3.core.Observable

import ads.SocialUtils
import ads.setTitleFromRes

import flipboard.activities.BaseActivity
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.gui.bindView as bind
import flipboard.gui.board.BoardDialogs
import flipboard.gui.board.CreateBoardTracker
import flipboard.io.SectionCreator
import flipboard.service.BoardAction
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.Section
import flipboard.service.SectionTopicAction
import flipboard.service.StateException
import flipboard.service.UserSession2

import picker.SectionPickerPresenter
import sources.SourcePresenter
import rx.ObserverAdapter

class CreateCustomMagazineActivity : BaseActivity() {

    /**
     * The old mode's back listener is removed only when the new modeId is not higher. Stepping
     * forward from the source picker (1) to the presenter (2) therefore keeps the picker's
     * listener while adding the presenter's, and stepping back (2 to 1, 1 to 0) drops the listener
     * of the mode being left. The initial field value bypasses this setter. The first real call is
     * in onCreate after setContentView, which the setter needs because it writes bound views.
     */
    var mode: Mode = Mode.DefaultMode()
        set(value) {
            if (field.modeId >= value.modeId) {
                field.onBackPressedListener?.let { removeBackPressedListener(it) }
            }

            val isBoard = value is Mode.DefaultMode
            if (isBoard) {
                privacyTextView.setText(R.string.what_is_board)
            } else {
                privacyTextView.setText(R.string.what_is_magazine)
            }

            field = value
            // Child indices must match modeId: 0 for the three base modes, 1 for the view added by
            // showSourcePicker and 2 for the view added by showPresenter. Those views must
            // therefore be added before the mode that shows them is set.
            viewFlipper.displayedChild = value.modeId

            value.onBackPressedListener?.let { addBackPressedListener(it) }

            // Boards have no privacy switch; INVISIBLE hides it but keeps its layout space.
            privacyToggle.visibility = if (isBoard) View.INVISIBLE else View.VISIBLE
            modeTextView.setText(
                    when {
                        isBoard -> R.string.private_board
                        value is Mode.GroupMode -> R.string.create_group_magazine_privacy
                        else -> R.string.create_magazine_privacy
                    })
        }

    /**
     * key is the int written to and read from the magazine_type extra; any other value read in
     * onCreate falls back to a board (DefaultMode).
     */
    enum class MagazineType(val key: Int) {
        Board(0),
        Magazine(1),
        GroupMagazine(2)
    }

    private val contentSheetView: View
            by bind(R.id.content_sheet_layout)
    private val spaceView: View
            by bind(R.id.space_view)
    private val titleView: FLEditText
            by bind(R.id.title_view)
    private val descriptionView: FLEditText
            by bind(R.id.description_view)
    private val createButton: IconButton
            by bind(R.id.create_button)
    private val privacyTextView: TextView
            by bind(R.id.privacy_text_view)
    private val privacyToggle: SwitchCompat
            by bind(R.id.privacy_toggle)
    private val modeTextView: TextView
            by bind(R.id.mode_text_view)
    private val viewFlipper: ViewFlipper
            by bind(R.id.view_flipper)

    /**
     * Source ids chosen in the picker. They are replaced on every picker callback and sent to
     * createBoardWithSections.
     */
    private var remoteIds: List<String> = listOf()
    /**
     * When true, the created section is also added through SectionCreator before the result is
     * delivered, and the flag is echoed back in the result intent.
     */
    private var addToHome = false
    private var navFrom: String? = null
    private var rootTopicId: String? = null
    /**
     * This is the caller's title extra, not the typed title; it is used only as the
     * SectionTopicAction title for group magazines.
     */
    private var title: String? = null
    private var sectionId: String? = null
    /**
     * The section picker view currently in the flipper, kept so restoreLastMode can remove it.
     */
    private var presenterView: View? = null

    /**
     * lastMode lets restoreLastMode step back one level. The three base modes share modeId 0 and
     * differ only in the create path onCreateClick takes and the labels the setter shows.
     */
    sealed class Mode(
        val modeId: Int,
        val lastMode: Mode?,
        val onBackPressedListener: BaseActivity.OnBackPressedListener?
    ) {
        class DefaultMode : Mode(0, null, null)
        class MagazineMode : Mode(0, null, null)
        class GroupMode : Mode(0, null, null)
        class SourcePickerMode(lastMode: Mode, onBackPressedListener: BaseActivity.OnBackPressedListener) :
            Mode(1, lastMode, onBackPressedListener)

        class PresenterMode(lastMode: Mode, onBackPressedListener: BaseActivity.OnBackPressedListener) :
            Mode(2, lastMode, onBackPressedListener)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_create_custom_magazine)

        intent.apply {
            addToHome = getBooleanExtra("add_to_home", false)
            navFrom = getStringExtra("extra_nav_from")
            rootTopicId = getStringExtra("rootTopicId")
            title = getStringExtra("title")
            sectionId = getStringExtra("extra_section_id")
        }

        val prefillMagazineTitle = intent.getStringExtra("extra_prefill_title")
        // Three states: null when the extra is absent, true only when it equals the private key,
        // false otherwise.
        val prefillMagazineVisibility = intent.getStringExtra("extra_prefill_magazine_visibility")
            ?.let { it == MagazineVisibility.privateMagazine.key }


        when (intent.getIntExtra("magazine_type", 0)) {
            MagazineType.GroupMagazine.key -> {
                mode = Mode.GroupMode()
            }
            MagazineType.Magazine.key -> {
                mode = Mode.MagazineMode()
            }
            else -> {
                mode = Mode.DefaultMode()
            }
        }
        // Without the visibility extra, only group magazines start private. startWithListener
        // defaults the extra to public, so a group started through it begins unchecked unless null
        // is passed.
        privacyToggle.isChecked = prefillMagazineVisibility ?: (mode is Mode.GroupMode)

        spaceView.setOnClickListener { onBackClick(it) }

        // textChanges emits the current text on subscribe, so the colour is set at once (inactive
        // for an empty title). distinctUntilChanged recolours only when blankness flips, so the
        // error is cleared only then, for example by typing the first character after a rejected
        // empty title.
        RxTextView.textChanges(titleView)
                .map { !it.isBlank() }
                .distinctUntilChanged()
                .doOnNext {
                    updateCreateButtonColor(it)
                    titleView.error = null
                }
                .subscribe()
        // Set after subscribing so a prefilled title also turns the button active.
        prefillMagazineTitle?.let { titleView.setText(prefillMagazineTitle) }
        titleView.requestFocus()

        // Only DefaultMode starts with the board label; magazine and group modes show the magazine label.
        createButton.setText(if (mode is Mode.DefaultMode) R.string.create_board else R.string.create_magazine)
        createButton.setOnClickListener { onCreateClick(it) }

        // Posted so animateIn reads heights after a layout pass; before that they can be 0 and the
        // sheet would not start off screen.
        contentSheetView.post { animateIn() }

        CreateBoardTracker.bindNothing(sectionId, rootTopicId, navFrom)
    }

    override fun getScreenName() = "create_custom_magazine"

    override fun onBackPressed() = handleExit()

    override fun finish() {
        // Every finish call, including from the discard dialog and after a successful create,
        // animates first, and the real finish runs only when the 300 ms slide ends. In the picker
        // modes the whole flipper moves instead of the sheet.
        val target = if (viewFlipper.displayedChild == 0) contentSheetView else viewFlipper

        // The offset adds the button height so the view also clears the button, for example 600 +
        // 120 = 720 px.
        target.animate()
                .translationY(target.height.toFloat() + createButton.height)
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L)
                .setListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        super@CreateCustomMagazineActivity.finish()
                        // No system transition is needed after the slide has already moved the
                        // views away.
                        overridePendingTransition(0, 0)
                    }
                })

        createButton.animate()
                .translationY(createButton.height.toFloat())
                .setInterpolator(DecelerateInterpolator())
                .setDuration(300L)
    }

    /**
     * Shared by the system back press and taps on spaceView.
     */
    private fun handleExit() {
        when {
            // The discard prompt shows whenever the title or the description
            // has non-blank text. Otherwise the activity closes at once.
            !titleView.text.isNullOrBlank() || !descriptionView.text.isNullOrBlank() -> showDiscardDialog()
            else -> finish()
        }
    }

    /**
     * Pushes a section picker on top of the source picker. Picking a section hands it to the
     * SourcePresenter and pops back with restoreLastMode, as do the back listener and the create
     * button in PresenterMode.
     */
    private fun showPresenter(presenter: SourcePresenter) {
        val view = SectionPickerPresenter(this, null, true)
        { section: Section ->
            presenter.onSectionSelected(section)
            restoreLastMode()
        }.buildView()

        presenterView = view
        // Appended as the next flipper child, which must be index 2 for PresenterMode to display
        // it.
        view.let { viewFlipper.addView(it) }

        // The animations are set before the mode changes because the setter's displayedChild
        // change is what plays them.
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.set_slide_in_right)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.set_slide_out_left)

        // Here the button acts as a return, so it is shown active whatever the title or sources.
        updateCreateButtonColor(true)
        // Wraps the current mode as lastMode; the back listener pops back and returns true.
        mode = Mode.PresenterMode(mode) {
            restoreLastMode()
            true
        }
    }

    /**
     * The view is removed before the mode changes, so index 1 again refers to the source picker
     * when displayedChild is set. If lastMode is null, the mode stays as is. The colour then shows
     * whether any sources are selected, inactive when there are none.
     */
    private fun restoreLastMode() {
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.set_slide_in_right)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.set_slide_out_left)

        presenterView?.let { viewFlipper.removeView(it) }
        presenterView = null

        mode.lastMode?.let {
            mode = it
        }

        updateCreateButtonColor(remoteIds.isNotEmpty())
    }

    /**
     * A blank description is sent as null. The first result's remote id is posted as a BoardAction
     * on the IO thread before the optional add-to-home step. An empty results list throws inside
     * flatMap, which RxJava turns into an error that reaches the generic error dialog.
     */
    private fun createBoard(title: String, description: String, feedIds: List<String>) {
        createButton.showLoading(getString(R.string.progress_dialog_message))
        FlipboardManager.instance
                .flapClient
                .api()
                .createBoardWithSections(title, if (description.isBlank()) null else description, feedIds)
                .subscribeOnIo()
                .flatMap {
                    UserSession2.eventBus.post(
                            BoardAction(
                                    FlipboardManager.instance.user,
                                    it.results.first().remoteid))

                    // With addToHome the stream waits on SectionCreator but still emits the
                    // original response, so doOnNext reads the same results.
                    return@flatMap if (!addToHome) {
                        Observable.just(it)
                    } else {
                        SectionCreator.addSection(
                                Section(it.results.first()), "board_creation"
                        ).map { _ -> it }
                    }
                }
                .observeOnMainThread()
                .doAfterTerminate { createButton.hideLoading() }
                .doOnError {
                    // The same tracking event is sent with 0 here and with 1 in doOnNext.
                    BoardDialogs.trackBoardCreation("bag_feed", 0, navFrom)
                    // A StateException maps to the name-exists message; every other error maps to
                    // the generic loading error.
                    val messageRes = (if (it is StateException) R.string.board_name_exists_error
                    else R.string.generic_loading_error)
                    OptionsDialogFragment().apply {
                        setTitle(R.string.generic_error_title)
                        setMessage(messageRes)
                        showIfAlive(this@CreateCustomMagazineActivity, "error_creating_board")
                    }
                    it.printStackTrace()
                }
                .doOnNext {
                    val section = it.results[0]

                    BoardDialogs.trackBoardCreation("bag_feed", 1, navFrom, section)

                    val data = Intent()
                    data.putExtra("magazine_id", section.remoteid)
                    data.putExtra("add_to_home", addToHome)
                    // The caller receives the new id and the add_to_home flag; finish then slides
                    // the views out.
                    setResult(Activity.RESULT_OK, data)

                    finish()
                }
                .subscribe(ObserverAdapter())
    }

    /**
     * Privacy is read from the toggle at the moment of the tap, and the same value is used for the
     * request and both tracking calls. A response without a magazine becomes an
     * IllegalArgumentException so it reaches doOnError. The magazine is added to the user's list
     * on the IO thread before the optional add-to-home step.
     */
    private fun createMagazine() {
        val selectedVisibility = if (privacyToggle.isChecked) {
            MagazineVisibility.privateMagazine
        } else {
            MagazineVisibility.publicMagazine
        }
        createButton.showLoading(getString(R.string.progress_dialog_message))
        FlipboardManager.instance
                .flapClient
                .api()
                .createMagazine(titleView.text.toString(), descriptionView.text?.nullIfBlank()?.toString(), selectedVisibility.key)
                .subscribeOnIo()
                .map { it.magazine ?: throw IllegalArgumentException("Server sent a null magazine") }
                .flatMap { magazine ->
                    FlipboardManager.instance.user.addMagazine(magazine)

                    return@flatMap if (!addToHome) {
                        Observable.just(magazine)
                    } else {
                        // The new Section is marked private when the server's visibility equals
                        // privateMagazine.
                        SectionCreator.addSection(
                                Section(magazine.remoteid, "magazine", magazine.title, "flipboard", null, magazine.magazineVisibility == MagazineVisibility.privateMagazine), "magazine_creation"
                        ).map { _ -> magazine }
                    }
                }
                .observeOnMainThread()
                .doFinally { createButton.hideLoading() }
                .doOnError {
                    BoardDialogs.trackMagazineCreated(selectedVisibility, 0, navFrom, null)
                    OptionsDialogFragment().apply {
                        setTitle(R.string.generic_error_title)
                        setMessage(R.string.generic_loading_error)
                        showIfAlive(this@CreateCustomMagazineActivity, "error_creating_magazine")
                    }
                    it.printStackTrace()
                }
                .doOnNext {
                    if (mode is Mode.GroupMode) {
                        val user = FlipboardManager.instance.user

                        // Reuse the user's own Section when it already exists
                        val section = user.findSectionByRemoteId(it.remoteid)
                                ?: Section(it.remoteid, it.feedType, it.title, it.service, it.imageURL, !it.isMagazineVisible())
                        // Only group magazines with a non-blank rootTopicId post a
                        // SectionTopicAction, pairing the section with that topic and the caller's
                        // title extra.
                        rootTopicId?.let { topic ->
                            if (topic.isNotBlank()) {
                                UserSession2.eventBus.post(
                                        SectionTopicAction(user, section, topic, title))
                            }
                        }
                    }

                    // The description length is null when the magazine has no description.
                    BoardDialogs.trackMagazineCreated(selectedVisibility, 1, navFrom, it.description?.length, SocialUtils.stripAuthPrefix(it.remoteid), it.title)
                    val data = Intent()
                    data.putExtra("magazine_id", it.remoteid)
                    data.putExtra("add_to_home", addToHome)
                    // magazine_was_group is put only in group mode, so callers reading it need a
                    // default.
                    if (mode is Mode.GroupMode) data.putExtra("magazine_was_group", true)
                    setResult(Activity.RESULT_OK, data)

                    finish()
                }
                .subscribe(ObserverAdapter())
    }

    private fun onBackClick(view: View) = handleExit()

    private fun onCreateClick(view: View) {
        // An empty or whitespace-only title is rejected here, matching the inactive button
        // colour.
        if (titleView.text.toString().isBlank()) {
            titleView.requestFocus()
            titleView.error = getString(R.string.enter_magazine_title)
        } else {
            // DefaultMode opens the picker, SourcePickerMode creates the board with remoteIds, and
            // PresenterMode only pops back. Both magazine modes create at once.
            when (mode) {
                is Mode.DefaultMode ->
                    showSourcePicker()
                is Mode.SourcePickerMode ->
                    createBoard(titleView.text.toString(), descriptionView.text.toString(), remoteIds)
                is Mode.PresenterMode ->
                    restoreLastMode()
                is Mode.MagazineMode ->
                    createMagazine()
                is Mode.GroupMode ->
                    createMagazine()
            }
        }
    }

    /**
     * Mirrors finish: the views start shifted down by the same offsets and slide up to rest over
     * 300 ms.
     */
    private fun animateIn() {
        contentSheetView.apply {
            translationY = height.toFloat() + createButton.height
            animate()
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(300L)
        }

        createButton.apply {
            translationY = height.toFloat()
            animate()
                    .translationY(0f)
                    .setInterpolator(DecelerateInterpolator())
                    .setDuration(300L)
        }
    }

    /**
     * Only the colour changes; the button stays clickable, and onCreateClick does the real title
     * check.
     */
    private fun updateCreateButtonColor(isEnabled: Boolean) {
        createButton.setTextColor(getColorCompat(this, if (isEnabled) R.color.create_button_active else R.color.create_button_inactive))
    }

    /**
     * The first lambda runs on every selection change, recolouring the button and replacing
     * remoteIds; the second opens the section picker presenter.
     */
    private fun showSourcePicker() {
        val sourcePresenter = SourcePresenter(this, { sources ->
            updateCreateButtonColor(sources.isNotEmpty())
            remoteIds = sources.map { it.sourceId() }
        }) { showPresenter(it) }
        viewFlipper.run {
            // Must become flipper child 1 to match SourcePickerMode.
            addView(sourcePresenter.view())
            inAnimation = AnimationUtils.loadAnimation(this@CreateCustomMagazineActivity, R.anim.set_slide_in_right)
            outAnimation = AnimationUtils.loadAnimation(this@CreateCustomMagazineActivity, R.anim.set_slide_out_left)
        }

        // Back from the picker runs hideSourcePicker, which resets to a fresh DefaultMode.
        mode = Mode.SourcePickerMode(mode) { hideSourcePicker(sourcePresenter) }
        createButton.setText(R.string.next)

        // Starts inactive because no sources have been reported yet.
        updateCreateButtonColor(false)
        // The picker covers the title field, so its keyboard is dismissed.
        hideKeyboard(createButton)
    }

    /**
     * Undoes showSourcePicker: removes the picker view, restores the board label and the active
     * colour (the title passed the blank check to get here), and returns to DefaultMode. remoteIds
     * keeps its last value, and true is returned to the back-press caller.
     */
    private fun hideSourcePicker(presenter: SourcePresenter): Boolean {
        viewFlipper.run {
            inAnimation = AnimationUtils.loadAnimation(this@CreateCustomMagazineActivity, R.anim.set_slide_in_right)
            outAnimation = AnimationUtils.loadAnimation(this@CreateCustomMagazineActivity, R.anim.set_slide_out_left)
            removeView(presenter.view())
        }
        createButton.setText(R.string.create_board)
        updateCreateButtonColor(true)
        mode = Mode.DefaultMode()
        return true
    }

    /**
     * Discard closes through the animated finish; the negative button only dismisses the dialog.
     */
    private fun showDiscardDialog() {
        MaterialAlertDialogBuilder(this).setTitleFromRes(R.string.cancel)
                .setMessage(R.string.discard_message)
                .setPositiveButton(R.string.discard) { _, _ -> finish() }
                .setNegativeButton(R.string.discard_cancel_btn) { _, _ -> }
                .show()
    }

    companion object {
        /**
         * Writes the extras onCreate reads. The prefill extras are put only when non-null, so
         * their absence means no prefilled title and the default toggle state. The zero transition
         * leaves the entrance to animateIn.
         */
        fun startForResult(
            act: Activity,
            magazineType: MagazineType,
            addToHome: Boolean,
            navFrom: String,
            requestCode: Int,
            rootTopicId: String?,
            title: String?,
            sectionId: String?,
            prefillMagazineTitle: String?,
            prefillMagazineVisibility: MagazineVisibility?
        ) {
            val intent = Intent(act, CreateCustomMagazineActivity::class.java).apply {
                putExtra("magazine_type", magazineType.key)
                putExtra("add_to_home", addToHome)
                putExtra("extra_nav_from", navFrom)
                putExtra("rootTopicId", rootTopicId)
                putExtra("title", title)
                putExtra("extra_section_id", sectionId)

                prefillMagazineTitle?.let {
                    putExtra("extra_prefill_title", it)
                }

                prefillMagazineVisibility?.let {
                    putExtra("extra_prefill_magazine_visibility", it.key)
                }
            }

            act.startActivityForResult(intent, requestCode)
            act.overridePendingTransition(0, 0)
        }

        /**
         * Puts the same extras as startForResult but starts through BaseActivity's callback API.
         * The visibility default is public, so the toggle starts unchecked unless null is passed.
         */
        fun startWithListener(
            act: BaseActivity,
            magazineType: MagazineType,
            addToHome: Boolean,
            navFrom: String,
            requestCode: Int,
            rootTopicId: String? = null,
            title: String? = null,
            sectionId: String? = null,
            prefillMagazineTitle: String? = null,
            prefillMagazineVisibility: MagazineVisibility? = MagazineVisibility.publicMagazine,
            callback: BaseActivity.ActivityResultCallback? = null
        ) {
            val intent = Intent(act, CreateCustomMagazineActivity::class.java).apply {
                putExtra("magazine_type", magazineType.key)
                putExtra("add_to_home", addToHome)
                putExtra("extra_nav_from", navFrom)
                putExtra("rootTopicId", rootTopicId)
                putExtra("title", title)
                putExtra("extra_section_id", sectionId)

                prefillMagazineTitle?.let {
                    putExtra("extra_prefill_title", it)
                }

                prefillMagazineVisibility?.let {
                    putExtra("extra_prefill_magazine_visibility", it.key)
                }
            }

            act.startActivityWithCallback(intent, requestCode, callback)
            act.overridePendingTransition(0, 0)
        }
    }
}

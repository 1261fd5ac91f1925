/*
 * Builds a new user's first set of sections and moves the app past first launch once their content
 * loads. startFirstLaunch checks the network, shows a progress dialog, sets the "fresh_user" pref
 * and then runs buildSections on the IO thread. buildSections merges the chosen topics with
 * default sections and adds them to the user. saveSections then selects, saves and refreshes them,
 * with a FirstRunObserver that listens to each refreshed section. When a refresh ends, the
 * observer either finishes first launch and opens the tiles page, or shows a failure dialog
 * offering a restart. firstRunDone and firstRunActive are state shared by the whole object: the
 * success path sets done only while neither flag is set, and it clears active on every success.
 */
package ads

import android.content.Intent
import app.dialog.OptionsDialogFragment
import app.settings.AppRestarter
import app.util.Observer
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import login.FirstLaunchService
import flipboard.activities.BaseActivity
import flipboard.home.TabletTocActivity
import flipboard.model.ConfigFirstLaunch
import flipboard.model.FirstRunSection
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import flipboard.service.Section
import flipboard.service.SectionFeedUpdater
import res.StringRes

object FirstRunHelper {
    /**
     * Reset to false when a build starts, and set to true by the observer after the first
     * successful load that runs while firstRunActive is false.
     */
    private var firstRunDone = false
    /**
     * Read and written only through its accessors here; the observer's success path resets it to
     * false.
     */
    private var firstRunActive = false

    @JvmStatic
    fun isFirstRunDone(): Boolean {
        return firstRunDone
    }

    @JvmStatic
    fun setFirstRunDone(firstRunDone: Boolean) {
        this.firstRunDone = firstRunDone
    }

    private fun buildSections(activity: BaseActivity, firstLaunch: ConfigFirstLaunch?, selectedTopics: Collection<FirstRunSection>) {
        // Clears the done flag so that the load which follows can complete first launch again.
        firstRunDone = false
        val firstRunSections = mutableListOf<FirstRunSection>()
        firstRunSections.addAll(selectedTopics)
        // On TV, or when the config has no topic-picker defaults, DefaultSections is used (an
        // empty list if there is no config); otherwise TopicPickerDefaultSections is used.
        val defaultSections = if (FlipboardManager.instance.isTv || firstLaunch?.TopicPickerDefaultSections == null)
            firstLaunch?.DefaultSections ?: emptyList()
        else
            firstLaunch.TopicPickerDefaultSections
        // Config-service defaults are inserted from position 2 onward, each one after the one
        // before, and minOf clamps the position on short lists. For example, selected [A,B,C] with
        // defaults [S1(config), D, S2(config)] gives [A,B,S1,C], then [A,B,S1,C,D], then
        // [A,B,S1,S2,C,D].
        var idx = 2
        for (firstRunSection in defaultSections) {
            if (FlipboardManager.instance.hasConfigService(firstRunSection.remoteid)) {
                firstRunSections.add(minOf(idx, firstRunSections.size), firstRunSection)
                idx++
            } else {
                firstRunSections.add(firstRunSection)
            }
        }

        // Create sections for all entries that are not config services
        val user = FlipboardManager.instance.user

        val firstRunCandidateSections = mutableListOf<Section>()
        // Only the entries without a config service become Section objects, and they keep their
        // order in the merged list.
        val nonConfigFirstRunSections = firstRunSections
            .filterNot { FlipboardManager.instance.hasConfigService(it.remoteid) }
        for (firstRunSection in nonConfigFirstRunSections) {
            val section = Section(firstRunSection, title = firstRunSection.title)
            firstRunCandidateSections.add(section)
        }

        val cappedSections = firstRunCandidateSections

        // The last section is added with a different flag
        for ((i, section) in cappedSections.withIndex()) {
            // Only the final section gets true. An empty list skips the loop, and nothing is
            // added.
            val disableFilterAds = i == cappedSections.size - 1
            user.addSectionDefault(section, true, disableFilterAds, "firstlaunch", null, null)
        }

        // Save the sections we've just created
        saveSections(activity, user.sections)
    }

    private fun saveSections(activity: BaseActivity, sections: List<Section>) {
        for (section in sections) {
            // Each section is marked selected before user.save(), so the saved state includes the
            // selection.
            section.setSelected(true)
        }
        val flipboardManager = FlipboardManager.instance
        flipboardManager.user.save()

        // Fetch items for the saved section and the first two sections
        val sectionsToFetch: MutableList<Section> = mutableListOf()
        // The saved section is always fetched, ahead of the others.
        sectionsToFetch.add(flipboardManager.user.savedSection)

        // Takes at most the first two sections, or fewer if the list is shorter.
        sectionsToFetch.addAll(sections.take(2.coerceAtLeast(0)))
        val sectionIds = sections.map { it.remoteId }

        // A single FirstRunObserver instance listens to every fetched section, so its flags span
        // all of them.
        SectionFeedUpdater.refreshSections(
            sectionsToFetch,
            true,
            false,
            -1,
            sectionIds,
            emptySet(),
            FirstRunObserver(activity)
        )
    }

    fun isFirstRunActive(): Boolean {
        return firstRunActive
    }

    fun setFirstRunActive(firstRunActive: Boolean) {
        this.firstRunActive = firstRunActive
    }

    @JvmStatic
    fun startFirstLaunch(activity: BaseActivity) {
        val flipboardManager = FlipboardManager.instance
        // When offline, only an error dialog is shown; no prefs or sections are touched.
        if (!flipboardManager.networkManager.isConnected) {
            val optionsDialog = OptionsDialogFragment()
            optionsDialog.setTitle(StringRes.error_title)
            optionsDialog.setMessage(activity.getString(StringRes.no_network_message))
            optionsDialog.setNeutralButtonText(StringRes.ok)
            optionsDialog.show(activity.supportFragmentManager, "error")
            return
        }

        val progressDialog = activity.createProgressDialogBuilder()
        progressDialog.setMessage(StringRes.loading_message).show()
        // The pref is written before building starts, so it stays set even if the load later
        // fails.
        GlobalPrefs.getGlobalSharedPrefs().edit().putBoolean("fresh_user", true).apply()
        // Sections are built off the main thread. The progress dialog stays open until the
        // activity finishes or the failure path dismisses it.
        flipboardManager.runOnIo {
            buildSections(activity, FirstLaunchService.config, flipboardManager.firstRunSections)
        }
    }

    private class FirstRunObserver(private val activity: BaseActivity) : Observer<Section, Section.Message, Any?> {
        /**
         * Keeps only the first exception reported; later ones are ignored.
         */
        private var error: Exception? = null
        /**
         * Latches to true once any observed section reports its data loaded; after that, further
         * completions do nothing.
         */
        private var dataLoaded = false
        /**
         * Makes sure the failure dialog is shown at most once across all observed sections.
         */
        private var hasShownDialog = false
        override fun update(observable: Section, msg: Section.Message, o: Any?) {
            when (msg) {
                Section.Message.EXCEPTION -> {
                    if (error == null) {
                        error = o as Exception
                    }
                }
                Section.Message.IN_PROGRESS -> {
                    // True means the refresh is still running, so the observer waits for the false
                    // message.
                    if (o as Boolean) {
                        return
                    }
                    // Detaches from this section after its refresh ends, so each section reports
                    // only once.
                    observable.removeObserver(this)
                    if (!dataLoaded) {
                        dataLoaded = observable.isDataLoaded
                        // A failure after the dialog has been shown is ignored, but a later
                        // success still goes through. For example, section 1 fails and the dialog
                        // appears; then section 2 loads and the success path runs.
                        if (dataLoaded || !hasShownDialog) {
                            if (dataLoaded) {
                                val flipboardManager = FlipboardManager.instance
                                flipboardManager.runWhenReady {
                                    flipboardManager.setFirstLaunchDone()

                                    //To go into the tiles page after first launch.
                                    val intent = TabletTocActivity.createIntent(activity, TabletTocActivity.Mode.OPEN_TILES_PAGE)
                                    // Starts a new task and clears the old one, so the
                                    // first-launch screens are gone once the tiles page opens.
                                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                                    activity.finish()
                                    activity.startActivity(intent)

                                    // This one-time bookkeeping (the activation event, the
                                    // first-run flag, the stored sections and the redirect pref)
                                    // runs only while neither flag is set.
                                    if (!isFirstRunActive() && !isFirstRunDone()) {
                                        setFirstRunDone(true)
                                        SignInHelper.trackActivated("firstlaunch")
                                        flipboardManager.setFirstRunFlag(false)
                                        flipboardManager.firstRunSections.clear()

                                        // Clear out the stored play-store redirect
                                        GlobalPrefs.getGlobalSharedPrefs().edit().remove("key_playstore_flipit_redirect").apply()
                                    }
                                    // Reset on every success, even when the bookkeeping above was
                                    // skipped.
                                    setFirstRunActive(false)
                                }
                            } else {
                                hasShownDialog = true
                                FlipboardManager.instance.runWhenReady {
                                    activity.dismissProgressDialog()
                                    val alertBuilder = MaterialAlertDialogBuilder(activity)
                                    alertBuilder.setTitleFromRes(StringRes.error_title)
                                    alertBuilder.setMessage(StringRes.first_launch_failed_message)
                                    alertBuilder.setPositiveButton(StringRes.ok, null)
                                    // Only the negative button does something: it restarts the
                                    // app. The positive button just closes the dialog.
                                    alertBuilder.setNegativeButton(StringRes.restart) { _, _ -> AppRestarter.restartApp(activity) }
                                    activity.createAndShowDialog(alertBuilder)
                                }
                            }
                        }
                    }
                }
                else -> {
                }
            }
        }
    }
}

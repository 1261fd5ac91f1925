package flipboard.gui.board

import android.app.Activity
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import flipboard.model.FeedSectionLink
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SectionFeedUpdater
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.schedulers.Schedulers
import res.R

/**
 * Personalizing a followed topic or board: the user picks the related sections (from the
 * section's sidebar) that the board should also draw from. A board gets them added; a topic that
 * is not a board yet becomes one, made of the topic and the picked sections.
 */
object BoardPersonalizer {

    /**
     * Shows the picker. [onResult] gets true once the server took the change, false when the
     * user cancelled, picked nothing or the request failed.
     */
    @JvmStatic
    fun show(
        activity: Activity,
        section: Section,
        method: UsageEvent.MethodEventData,
        navFrom: String,
        onResult: (changed: Boolean) -> Unit
    ) {
        val candidates = relatedSections(section)
        if (candidates.isEmpty()) {
            onResult(false)
            return
        }
        val checked = BooleanArray(candidates.size)
        MaterialAlertDialogBuilder(activity)
            .setTitle(R.string.personalize)
            .setMultiChoiceItems(candidates.map { it.title ?: it.remoteid }.toTypedArray(), checked) { _, which, isChecked ->
                checked[which] = isChecked
            }
            .setNegativeButton(R.string.cancel_button) { _, _ -> onResult(false) }
            .setPositiveButton(R.string.apply_button) { _, _ ->
                val picked = candidates.filterIndexed { index, _ -> checked[index] }.map { it.remoteid }
                apply(activity, section, picked, method, navFrom, onResult)
            }
            .setOnCancelListener { onResult(false) }
            .show()
    }

    /**
     * Handles the outcome of a personalization: a changed section is reloaded so its feed shows
     * the new mix, and the outcome is reported.
     */
    @JvmStatic
    fun applyResult(activity: Activity, section: Section, navFrom: String, changed: Boolean) {
        if (changed) {
            section.meta.personalized = true
            SectionFeedUpdater.refreshSection(section, false, true)
        }
        UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
            .set(UsageEvent.CommonEventData.section_id, section.remoteId)
            .set(UsageEvent.CommonEventData.type, "personalize")
            .set(UsageEvent.CommonEventData.success, if (changed) 1 else 0)
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    private fun relatedSections(section: Section): List<FeedSectionLink> {
        val groups = section.sidebarGroups().blockingFirst(emptyList())
        return groups.flatMap { it.items.orEmpty() }
            .mapNotNull { it.section }
            .filter { it.remoteid != null && !Section.sameRemoteId(it.remoteid, section.remoteId) }
            .distinctBy { it.remoteid }
    }

    private fun apply(
        activity: Activity,
        section: Section,
        picked: List<String>,
        method: UsageEvent.MethodEventData,
        navFrom: String,
        onResult: (changed: Boolean) -> Unit
    ) {
        if (picked.isEmpty()) {
            onResult(false)
            return
        }
        val api = FlipboardManager.instance.flapClient.client
        val boardId = section.boardId
        val request = if (boardId != null) {
            api.updateBoardSections(boardId, picked, emptyList(), 0)
        } else {
            api.createBoardWithSections(section.title ?: section.remoteId, null, listOf(section.remoteId) + picked)
        }
        request.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ response ->
                if (response.success) {
                    response.results.firstOrNull()?.boardId?.let { section.meta.boardId = it }
                }
                UsageEvent.create(UsageEvent.EventAction.tap_action, UsageEvent.EventCategory.section)
                    .set(UsageEvent.CommonEventData.method, method.name)
                    .set(UsageEvent.CommonEventData.number_items, picked.size)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit()
                onResult(response.success)
            }, {
                if (!activity.isFinishing) {
                    MaterialAlertDialogBuilder(activity)
                        .setTitle(R.string.generic_error_title)
                        .setMessage(R.string.generic_loading_error)
                        .setPositiveButton(R.string.ok_button, null)
                        .show()
                }
                onResult(false)
            })
    }
}

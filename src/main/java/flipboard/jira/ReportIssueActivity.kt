/*
 * Shows a form for filing an issue report to an issue tracker, then sends it with diagnostic
 * attachments. The launcher puts a section id, the page's items as JSON, a source URL and a
 * screenshot URI into the intent, and onCreate reads them back. onCreate also wires up the
 * reporter search and the area and issue-type pick-lists. The fields reporter, project and
 * issueType hold the user's choices, and choosing an area recomputes which issue types are
 * allowed. On send, the fields are validated and an Issue is built whose description ends with
 * device details. The issue is created remotely, and its returned key is then used to upload
 * attachments before a success dialog finishes the activity.
 */
package flipboard.jira

import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Bundle
import android.os.TransactionTooLargeException
import android.text.InputType
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.AutoCompleteTextView
import android.widget.ImageView
import android.widget.TextView
import androidx.core.net.toFile
import androidx.core.widget.addTextChangedListener
import app.R
import com.google.android.material.chip.Chip
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.google.android.material.textfield.TextInputLayout
import com.jakewharton.rxbinding4.widget.textChanges
import common.bindTo
import common.bindToLifecycle
import ads.setTitleFromRes
import ads.setUpperTitle
import extensions.copyToClipboard
import app.util.getDrawableCompat
import app.util.getPrimaryLocale
import app.util.hideKeyboard
import app.util.observeOnMainThread
import app.util.subscribeOnIo
import app.util.toJsonBody
import flipboard.activities.BaseActivity
import flipboard.gui.bindView as bind
import flipboard.gui.bindString
import flipboard.io.RequestLogManager
import flipboard.io.getActiveExperiments
import flipboard.jira.model.Field
import flipboard.jira.model.Issue
import flipboard.jira.model.IssueFields
import flipboard.jira.model.User
import flipboard.model.FeedItem
import flipboard.model.ItemFromServer
import flipboard.model.RequestLogEntry
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.getSectionWrappers
import flipboard.service.globalSharedPrefs
import flipboard.service.globalUserSharedPrefs
import flipboard.util.ContentProviders
import flipboard.util.ImageLoader
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import json.fromJson
import json.toPrettyJson
import logging.collectLogs
import observers.CompletableObserverAdapter
import rx.ObserverAdapter
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import java.util.concurrent.TimeUnit

class ReportIssueActivity : BaseActivity() {

    private val reporterTextInputLayout: TextInputLayout by bind(R.id.report_issue_reporter_layout)
    private val reporterAutoCompleteTextView: AutoCompleteTextView by bind(R.id.report_issue_reporter_input)
    private val reporterChipGroup: ViewGroup by bind(R.id.report_issue_reporter_chips)
    private val areaTextInputLayout: TextInputLayout by bind(R.id.report_issue_area_layout)
    private val areaAutoCompleteTextView: AutoCompleteTextView by bind(R.id.report_issue_area_input)
    private val issueTypeAutoCompleteTextView: AutoCompleteTextView by bind(R.id.report_issue_type)
    private val summaryTextInputLayout: TextInputLayout by bind(R.id.report_issue_summary_layout)
    private val summaryTextView: TextView by bind(R.id.report_issue_summary)
    private val descriptionTextInputLayout: TextInputLayout by bind(R.id.report_issue_description_layout)
    private val descriptionTextView: TextView by bind(R.id.report_issue_description)
    private val screenshotImageView: ImageView by bind(R.id.report_issue_screenshot)

    private val backButton: View by bind(R.id.report_issue_back)
    private val sendButton: View by bind(R.id.report_issue_send)

    /**
     * Error text set on each required field that validateFields finds empty.
     */
    private val requiredMessage: String by bindString(R.string.report_issue_required)

    /**
     * Resolved from the section id extra in onCreate. When it is null, the partner and feed lines
     * in the description and the selectedSection attachment are left out.
     */
    private var currentSection: Section? = null
    /**
     * Set only through setReporter and cleared by the chip's close icon. validateFields refuses to
     * send while it is null.
     */
    private var reporter: User? = null
    /**
     * Stays null until an area is picked from the dropdown. It decides which issue types
     * setupIssueTypes offers.
     */
    private var project: JiraProject? = null
    /**
     * Default choice, and also the fallback when a new area no longer allows the current type.
     */
    private var issueType = IssueType.BUG
    /**
     * Kept so fileIssue can upload the screenshot file as an attachment.
     */
    private var screenshotUri: Uri? = null

    override fun getScreenName(): String = SCREEN_NAME

    override fun onSectionItemsLoaded(section: Section?, items: MutableList<FeedItem>?) {}

    /**
     * Back never closes the screen directly, because super is not called. The activity finishes
     * only from the dialog's positive button, and the non-cancelable dialog forces an explicit
     * choice.
     */
    override fun onBackPressed() {
        MaterialAlertDialogBuilder(this).run {
            setTitleFromRes(R.string.report_issue_discard_title)
            setMessage(R.string.report_issue_discard_message)
            setPositiveButton(R.string.report_issue_discard) { _, _ -> finish() }
            setNegativeButton(R.string.report_issue_keep_editing, null)
            setCancelable(false)
            show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        defaultBehaviorEnabled = false
        val currentSectionId = intent.getStringExtra("extra_current_section_id")
        currentSection = FlipboardManager.instance.user.findSectionById(currentSectionId)
        setContentView(R.layout.activity_report_issue)

        // Routes the toolbar back button through the same discard confirmation.
        backButton.setOnClickListener { onBackPressed() }

        // Reporter
        reporterAutoCompleteTextView.textChanges()
            .debounce(500L, TimeUnit.MILLISECONDS)
            .switchMap { query -> UserSearchQuery.USER_SEARCH.searchUsers(query) }
            .observeOnMainThread()
            .doOnNext { users: List<User> ->
                reporterAutoCompleteTextView.run {
                    // Typing is debounced by 500 ms, and switchMap drops results of older queries.
                    // An empty list, which comes from either a blank query or a failed search,
                    // removes the adapter and the dropdown icon so no stale names stay on offer.
                    if (users.isEmpty()) {
                        setAdapter<ArrayAdapter<String>>(null)
                        reporterTextInputLayout.endIconMode = TextInputLayout.END_ICON_NONE
                    } else {
                        // Names are built in the same order as users, so the clicked position
                        // indexes back to the matching User.
                        val names = users.map { it.displayName }
                        setAdapter(ArrayAdapter<String>(this@ReportIssueActivity, R.layout.report_issue_dropdown_item, names))
                        // Passing false saves this pick so the next launch restores it.
                        setOnItemClickListener { _, _, position, _ -> setReporter(users[position], false) }

                        showDropDown()
                        reporterTextInputLayout.endIconMode = TextInputLayout.END_ICON_DROPDOWN_MENU
                    }
                }
            }
            .bindToLifecycle(this)
            .subscribe(ObserverAdapter())

        // Restores the last chosen reporter. Passing true skips writing the same value back to
        // prefs.
        fromJson(globalSharedPrefs.getString(PREF_KEY_PREVIOUS_REPORTER, null), User::class.java)?.let {
            setReporter(it, true)
        }

        // Area
        areaAutoCompleteTextView.run {
            // Adapter positions follow JiraProject.values() order, which the click handler relies
            // on to map a position back to a project.
            val projectNames = JiraProject.values().map { it.displayName }
            setAdapter(ArrayAdapter(this@ReportIssueActivity, R.layout.report_issue_dropdown_item, projectNames))
            setOnItemClickListener { _, _, position, _ ->
                areaTextInputLayout.error = null
                project = JiraProject.values()[position]
                // Issue types depend on the project, so the list is rebuilt on every area change.
                setupIssueTypes()
            }
            // TYPE_NULL stops text entry so the field acts only as a pick-list. The focus listener
            // hides any keyboard that would still appear.
            inputType = InputType.TYPE_NULL
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) hideKeyboard()
            }
        }

        // Issue type
        issueTypeAutoCompleteTextView.run {
            inputType = InputType.TYPE_NULL
            setOnFocusChangeListener { _, hasFocus ->
                if (hasFocus) hideKeyboard()
            }
        }
        // Runs before any area is chosen, with project null, so only BUG and TASK are offered at
        // first.
        setupIssueTypes()

        // Clears a validation error as soon as the user edits the field.
        summaryTextView.addTextChangedListener(
            afterTextChanged = { summaryTextInputLayout.error = null })
        descriptionTextView.addTextChangedListener(
            afterTextChanged = { descriptionTextInputLayout.error = null })

        // The screenshot is optional. Without this extra, nothing is previewed and no screenshot
        // is uploaded.
        intent.getParcelableExtra<Uri>(EXTRA_SCREENSHOT_URI)?.let { uri ->
            screenshotUri = uri
            screenshotImageView.setImageURI(uri)
        }

        sendButton.setOnClickListener { onSendClicked() }
    }

    /**
     * Example: the user picks FEATURE under the features project, then switches to another area.
     * FEATURE is not in the two-item list, so issueType resets to BUG and the field shows that
     * name.
     */
    private fun setupIssueTypes() {
        val allowedIssueTypes =
            if (project?.projectId == PROJECT_ID_WITH_FEATURES)
                listOf(IssueType.BUG, IssueType.FEATURE, IssueType.TASK)
            else
                listOf(IssueType.BUG, IssueType.TASK)
        if (allowedIssueTypes.contains(issueType).not()) issueType = IssueType.BUG

        issueTypeAutoCompleteTextView.run {
            setText(issueType.displayName)
            setAdapter(ArrayAdapter(this@ReportIssueActivity, R.layout.report_issue_dropdown_item, allowedIssueTypes.map { it.displayName }))
            // Positions index into allowedIssueTypes as captured for this call, so the listener is
            // replaced every time the list changes.
            setOnItemClickListener { _, _, position, _ ->
                issueType = allowedIssueTypes[position]
            }
        }
    }

    /**
     * Replaces any existing chip with one for this user and locks the text field until the chip is
     * closed.
     */
    private fun setReporter(user: User, isRestored: Boolean = false) {
        reporter = user
        if (!isRestored) {
            // Saves the user's string form under the same key that onCreate parses back with
            // fromJson.
            globalSharedPrefs.edit().putString(PREF_KEY_PREVIOUS_REPORTER, user.toString()).apply()
        }
        reporterTextInputLayout.error = null
        reporterTextInputLayout.hideKeyboard()
        // Makes the field non-focusable so it cannot be typed into while a reporter is set. The
        // close icon restores focus in touch mode.
        reporterAutoCompleteTextView.isFocusable = false
        // The new text also reaches the search stream. A single space is blank, so searchUsers
        // returns an empty list, the adapter is cleared and no dropdown opens.
        reporterAutoCompleteTextView.setText(" ")
        val chip = Chip(this).apply {
            // Uses the 48x48 avatar entry, or the placeholder when that entry is missing or blank.
            val avatarUrl = user.avatarUrls["48x48"]
            if (avatarUrl.isNullOrBlank()) {
                chipIcon = this@ReportIssueActivity.getDrawableCompat(R.drawable.avatar_placeholder)
            } else {
                // The load is bound to the chip, and the icon is swapped on the main thread once
                // the bitmap arrives.
                ImageLoader.createBuilder(this@ReportIssueActivity).load(avatarUrl).circleCrop().fetchBitmap(48, 48)
                    .observeOnMainThread()
                    .doOnNext { avatarBitmap -> chipIcon = BitmapDrawable(resources, avatarBitmap) }
                    .bindTo(this)
                    .subscribe(ObserverAdapter())
            }
            text = user.displayName
            isCloseIconVisible = true
            // Undoes setReporter: it clears the field and the saved pref, removes this chip and
            // reopens the text field for a new search.
            setOnCloseIconClickListener {
                reporter = null
                globalSharedPrefs.edit().remove(PREF_KEY_PREVIOUS_REPORTER).apply()
                reporterChipGroup.removeView(this)
                reporterAutoCompleteTextView.isFocusableInTouchMode = true
                reporterAutoCompleteTextView.setText(null)
            }
        }
        // Clearing first keeps at most one reporter chip shown.
        reporterChipGroup.removeAllViews()
        reporterChipGroup.addView(chip)
    }

    private fun onSendClicked() {
        // An issue is built and sent only when every required field passes.
        if (validateFields()) {
            fileIssue(buildIssue())
        }
    }

    /**
     * Checks every field rather than stopping at the first failure, so all missing fields show
     * their error at once.
     */
    private fun validateFields(): Boolean {
        var isValid = true
        if (reporter == null) {
            reporterTextInputLayout.error = requiredMessage
            isValid = false
        }
        if (project == null) {
            areaTextInputLayout.error = requiredMessage
            isValid = false
        }
        if (summaryTextView.text.isBlank()) {
            summaryTextInputLayout.error = requiredMessage
            isValid = false
        }
        if (descriptionTextView.text.isBlank()) {
            descriptionTextInputLayout.error = requiredMessage
            isValid = false
        }
        return isValid
    }

    private fun buildIssue(): Issue {
        // validateFields has already required both values, so these checks throw only if
        // buildIssue is reached without it.
        val currentReporter = checkNotNull(reporter)
        val currentProject = checkNotNull(project)
        val issueFields =
            IssueFields(
                summary = summaryTextView.text.toString(),
                project = Field(currentProject.projectId),
                components = currentProject.componentId?.let { listOf(Field(it)) },
                labels = when (currentProject) {
                    // Only the CLIENT project gets a label, "briefing" or "core" depending on the
                    // app mode. Other projects send no labels.
                    JiraProject.CLIENT -> listOf(if (FlipboardManager.instance.isBriefing) "briefing" else "core")
                    else -> null
                },
                issueType = Field(issueType.id),
                reporter = Field(currentReporter.accountId),
                description = buildDescription()
            )

        return Issue(fields = issueFields)
    }

    /**
     * The user's text comes first, followed by a blank line, then one bracketed fact per line.
     * listOfNotNull drops the optional lines, so without a source URL or section the text ends at
     * the Locale line.
     */
    private fun buildDescription(): String {
        val user = FlipboardManager.instance.user
        return listOfNotNull(
            descriptionTextView.text.toString() + "\n\n",
            "[UID]: ${user.uid}",
            "[Device Type]: Android," +
                    "${if (FlipboardManager.instance.isTablet) "tablet" else "phone"}," +
                    "${FlipboardManager.instance.deviceModel}",
            "[OS Version]: ${FlipboardManager.instance.osVersion}",
            "[App Version]: ${FlipboardManager.instance.branchId}",
            "[Device Details]: ${FlipboardManager.instance.deviceStats},${FlipboardManager.instance.screenDescription}",
            "[Locale]: ${resources.configuration.getPrimaryLocale()}",
            intent.getStringExtra(EXTRA_SOURCE_URL)?.let { "[Source URL]: $it" },
            currentSection?.partnerId?.let { "[Partner ID]: $it" },
            currentSection?.sectionId?.let { "[Feed ID]: $it" }
        )
            .joinToString("\n")
    }

    private fun fileIssue(issue: Issue) {
        // Filled from the create response so the success dialog can show the key and build the
        // link.
        var jiraIssueKey: String? = null
        FlipboardManager.instance.metrics.client.createIssue(issue).subscribeOnIo()
            .flatMapCompletable { response ->
                jiraIssueKey = response.key
                // The request log is capped at 200 entries. The same snapshot feeds both
                // apiRequests and its ad-only subset, adRequests.
                val requestLog = RequestLogManager.recentRequests().take(200)
                FlipboardManager.instance.metrics.client
                    .uploadAttachments(
                        response.key,
                        history = FlipboardManager.instance.currentToc.toPrettyJson()?.toJsonBody(),
                        selectedSection = currentSection?.run {
                            // Snapshot of the current section's loading state, metadata and items.
                            // It is sent only when a section was resolved.
                            mapOf(
                                "inUserToc" to isSubscribed,
                                "loading" to isLoading,
                                "EOF" to isEndOfFeed,
                                "actionRefresh" to needsRefresh,
                                "toc_data" to getTocSection(),
                                "meta" to meta,
                                "sidebar" to sidebar,
                                "items" to items
                            ).toPrettyJson()
                        }?.toJsonBody(),
                        itemsOnPage = intent.getStringExtra(EXTRA_ITEMS_ON_PAGE)?.toJsonBody(),
                        userState = FlipboardManager.instance.user.userState?.toPrettyJson()?.toJsonBody(),
                        appSharedPrefs = globalSharedPrefs.all.toPrettyJson()?.toJsonBody(),
                        userSharedPrefs = globalUserSharedPrefs.all.toPrettyJson()?.toJsonBody(),
                        experiments = getActiveExperiments().toPrettyJson()?.toJsonBody(),
                        apiRequests = requestLog.toPrettyJson()?.toJsonBody(),
                        adRequests = requestLog
                            .filter { RequestLogEntry.isAdApiRequest(it.url) }
                            .toPrettyJson()
                            ?.toJsonBody(),
                        screenshot = screenshotUri?.toFile()?.asRequestBody("image/*".toMediaType()),
                        logcat = collectLogs().toRequestBody("text/plain".toMediaType()),
                        networkInfo = FlipboardManager.instance.networkManager.run {
                            // Snapshot of the network manager's current state, serialized as one
                            // JSON attachment.
                            mapOf(
                                "connected" to isConnected(),
                                "wifi" to isWifi(),
                                "paused" to isPaused(),
                                "network_type" to getNetworkType(),
                                "is_metered" to isMetered(),
                                "reduce_data_use_setting" to getReduceDataUseSetting(),
                                "available" to isAvailable()
                            )
                        }.toPrettyJson()?.toJsonBody(),
                        favorites = getSectionWrappers().toPrettyJson()?.toJsonBody(),
                        config = ContentProviders.environment()?.toJsonBody()
                    )
            }
            .observeOn(AndroidSchedulers.mainThread())
            .doOnSubscribe {
                // Shows a non-cancelable progress dialog for the whole create-and-upload chain.
                // doFinally dismisses it on both success and error.
                createProgressDialogBuilder()
                    .setMessage(R.string.report_issue_sending)
                    .setCancelable(false)
                    .show()
            }
            .doOnComplete {
                // Built from the key returned when the issue was created.
                val jiraUrl = "https://issues.example/browse/$jiraIssueKey"
                MaterialAlertDialogBuilder(this)
                    .setUpperTitle("Success! Issue filed as $jiraIssueKey")
                    .setItems(arrayOf("Copy link", "View Jira"), null)
                    .setPositiveButton(R.string.close_button, null)
                    .setOnDismissListener { finish() }
                    .setCancelable(false)
                    .show()
                    .listView
                    .setOnItemClickListener { _, _, choice, _ ->
                        when (choice) {
                            // Indices follow the order of the setItems array: 0 copies the link
                            // and 1 opens it.
                            0 -> {
                                copyToClipboard(jiraUrl)
                                messageHelper.showInfo("Jira link copied to clipboard!")
                            }
                            1 -> startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(jiraUrl)))
                            else -> Unit
                        }
                    }
            }
            .doOnError {
                // On failure the activity stays open with its fields intact, so the user can try
                // sending again.
                MaterialAlertDialogBuilder(this)
                    .setTitleFromRes(R.string.report_issue_error)
                    .setPositiveButton(R.string.ok_button, null)
                    .setCancelable(false)
                    .show()
            }
            .doFinally { dismissProgressDialog() }
            .subscribe(CompletableObserverAdapter())
    }

    /**
     * Supplies reporter suggestions for the debounced search stream in onCreate.
     */
    private class UserSearchQuery {
        fun searchUsers(query: CharSequence): Observable<out List<User>> {
            // A blank query returns an empty list without a network call.
            return if (query.isBlank()) {
                Observable.just(emptyList<User>())
            } else {
                // Errors become an empty list, so a failed search does not end the search stream
                // in onCreate.
                FlipboardManager.instance.metrics.client.searchUsers(query.toString())
                    .onErrorReturn(UserSearchFallback::toEmptyUsers)
            }
        }

        companion object {
            /**
             * Shared instance used by onCreate.
             */
            val USER_SEARCH =
                UserSearchQuery()
        }

        object UserSearchFallback {
            /**
             * Discards the error and yields no users.
             */
            fun toEmptyUsers(cause: Throwable): List<User> = emptyList()
        }
    }

    /**
     * Intent extra keys, the pref key and the screen name shared between start and the activity.
     */
    companion object Launcher {

        private const val SCREEN_NAME = "report_issue"
        private const val EXTRA_SOURCE_URL = "extra_source_url"
        private const val PREF_KEY_PREVIOUS_REPORTER = "pref_key_previous_selected_reporter"
        private const val EXTRA_ITEMS_ON_PAGE = "extra_items_on_page"
        private const val EXTRA_SCREENSHOT_URI = "extra_screenshot_uri"
        /**
         * Project id whose area also offers the FEATURE issue type.
         */
        private const val PROJECT_ID_WITH_FEATURES = "13570"

        /**
         * Packs the context of the screen where the report began into the intent and starts the
         * activity.
         */
        @JvmStatic
        fun start(context: Context, section: Section?, items: List<FeedItem>?, screenshotUri: Uri?) {
            val launcher = Intent(context, ReportIssueActivity::class.java)
            launcher.putExtra("extra_current_section_id", section?.sectionId)
            launcher.putExtra(EXTRA_ITEMS_ON_PAGE, items?.toPrettyJson())
            // A source URL is sent only when exactly one item is passed and that item is an
            // ItemFromServer.
            launcher.putExtra(EXTRA_SOURCE_URL, (items?.singleOrNull() as? ItemFromServer)?.sourceURL)
            launcher.putExtra(EXTRA_SCREENSHOT_URI, screenshotUri)
            // If starting fails because the intent is too large, the items JSON is dropped and the
            // start retried once. Any other failure is rethrown.
            try {
                context.startActivity(launcher)
            } catch (e: RuntimeException) {
                if (e.cause !is TransactionTooLargeException) throw e
                launcher.removeExtra(EXTRA_ITEMS_ON_PAGE)
                context.startActivity(launcher)
            }
        }
    }
}

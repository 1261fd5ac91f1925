package com.flipboard.flip_compose.viewmodel

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.Service
import app.time.DateFormatter
import com.flipboard.data.models.Magazine
import data.Data
import flip.create.dialog.FlipArgs
import flipboard.model.MentionLink
import flipboard.service.FlipboardManager
import java.io.File
import java.net.URI
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import mentions.Mention
import mentions.MentionText
import okhttp3.OkHttpClient
import okhttp3.Request
import app.logging.CrashLogger
import state.FlipStatus
import user.MagazineStore
import user.UserStore

/**
 * A flip being made: the screen shown, what it flips (an item of the app, a web page picked by its
 * address, or an uploaded picture), its caption, the magazine it goes into, and posting it. An item
 * of the app given at the start is flipped as soon as a magazine is picked; new content is made on
 * the content screen and flipped from there.
 */
class CreateFlipViewModel(
    private val service: Service,
    private val data: Data,
    private val magazineNameProvider: () -> String,
    private val accountIdLookup: (String) -> String,
    private val userStore: UserStore,
    private val emailConfirmed: () -> Boolean,
    private val magazineStore: MagazineStore,
    private val crashLogger: CrashLogger,
) : ViewModel() {

    enum class Screen {
        SelectMagazines, SelectContent, SelectUrl, AddCaption
    }

    private val screen = MutableStateFlow(Screen.SelectMagazines)
    val currentScreen: StateFlow<Screen> = screen.asStateFlow()

    private val busy = MutableStateFlow(false)
    val isBusy: StateFlow<Boolean> = busy.asStateFlow()

    private val content = MutableStateFlow<FlipStatus>(FlipStatus.Initial)
    val contentState: StateFlow<FlipStatus> = content.asStateFlow()

    /** The caption written on the caption screen, shown on the magazine picker. */
    var mentionText: MentionText by mutableStateOf(MentionText())
        private set

    var showResendEmail: Boolean by mutableStateOf(false)
        @JvmName("putShowResendEmail") private set

    private var flipArgs: FlipArgs? = null
    private var mentionType: String = SERVICE_FLIPBOARD
    private var userInput: String = ""
    private var isSharedUri = false
    private var isExistingItem = false
    private var contentUrl: String? = null
    private var fromSectionId: String? = null
    private var selectedMagazine: Magazine? = null
    private var selectedMagazineIds: List<String> = emptyList()
    private var preselectedMagazineId: String? = null
    private var tempCameraUri: Uri? = null
    private var pendingUrl: String? = null
    private var downloadJob: Job? = null

    /** Whether the user acted on the caption or the content since the dialog opened. */
    var commentActionTaken = false
        private set
    var contentActionTaken = false
        private set

    fun init(flipArgs: FlipArgs) {
        this.flipArgs = flipArgs
    }

    /** A flip of an item or a page given at the start, as opposed to content made here. */
    fun isFeedbackFlip(): Boolean = isExistingItem || isSharedUri

    /** Users whose email is not confirmed cannot flip; the flip button is off for them. */
    fun isPrimaryActionHidden(): Boolean = !emailConfirmed()

    fun setSharedUri(shared: Boolean) {
        isSharedUri = shared
    }

    /** The service whose people the caption mentions; the app's own when none is given. */
    fun setMentionType(serviceId: String?) {
        mentionType = serviceId ?: SERVICE_FLIPBOARD
    }

    fun getMentionType(): String = mentionType

    fun getProfileImageUrl(): String? = FlipboardManager.instance.user.getAccount(mentionType)?.profileImage

    fun getProfileName(service: String): String = FlipboardManager.instance.user.getAccount(service)?.name ?: ""

    /** Where the flip goes: the picked magazine's title. */
    fun getCommentTarget(): String? = selectedMagazine?.title

    /** The camera can be offered only when the device has a camera app. */
    fun isJob(context: Context): Boolean =
        Intent(MediaStore.ACTION_IMAGE_CAPTURE).resolveActivity(context.packageManager) != null

    fun setSelectedMagazineIdentifier(id: String?) {
        preselectedMagazineId = id
        if (id != null) selectedMagazineIds = listOf(id)
    }

    fun updateSelectedMagazineIdentifiers(ids: List<String>) {
        selectedMagazineIds = ids
    }

    /** An item given at the start is flipped right away into the picked magazine. */
    fun accept(magazine: Magazine): Boolean {
        selectedMagazine = magazine
        return isFeedbackFlip()
    }

    /** Picks the magazine for new content and goes on to the content screen. */
    fun setSelectedMagazine(magazine: Magazine) {
        selectedMagazine = magazine
        selectedMagazineIds = listOf(magazine.id)
        screen.value = Screen.SelectContent
    }

    fun showAddMagazine() {
        screen.value = Screen.AddCaption
    }

    fun onAddFromLinkClicked() {
        screen.value = Screen.SelectUrl
    }

    /** The caption typed on the content screen, as readers will see it. */
    fun updateUserInput(input: String) {
        userInput = input
    }

    /** Keeps the caption written on the caption screen and returns to the magazine picker. */
    fun updateCaption(caption: String) {
        mentionText = MentionText(caption)
        userInput = mentionText.copyText.trim()
        screen.value = Screen.SelectMagazines
    }

    fun sendCommentActionTaken() {
        commentActionTaken = true
    }

    fun setContentActionTaken() {
        contentActionTaken = true
    }

    /**
     * Back goes from the content screen and the caption screen to the magazine picker, and from
     * the address screen to the content screen; only on the picker does it close the dialog.
     */
    fun shouldDismissOnBack(): Boolean {
        screen.value = when (screen.value) {
            Screen.SelectMagazines -> return true
            Screen.SelectUrl -> Screen.SelectContent
            Screen.SelectContent, Screen.AddCaption -> Screen.SelectMagazines
        }
        return false
    }

    fun onDialogDismissed() {
        downloadJob?.cancel()
        pendingUrl = null
    }

    fun setShowResendEmail(show: Boolean) {
        showResendEmail = show
    }

    /** Asks the server to send the email confirmation again, to the account's address. */
    fun resendEmail() {
        val email = FlipboardManager.instance.user.getAccount(SERVICE_FLIPBOARD)?.email ?: return
        viewModelScope.launch {
            runCatchingNonCancel {
                withContext(Dispatchers.IO) { FlipboardManager.instance.flipboardApi.client.updateEmail(email).blockingFirst() }
            }
        }
    }

    /** An item of the app to flip, with what the content card shows of it. */
    fun setContentUrl(
        referenceLink: String,
        itemThumbnail: String?,
        itemTitle: String?,
        flipAttributionAvatar: String?,
        flipAttributionName: String?,
        itemAttributionName: String?,
        fromSectionId: String?,
        itemType: String?,
        itemText: String?,
        itemSocialId: String?,
        itemService: String?,
        dateCreated: Long,
    ) {
        isExistingItem = true
        contentUrl = referenceLink
        this.fromSectionId = fromSectionId
        val timestamp = if (dateCreated == Long.MIN_VALUE) 0L else DateFormatter.toMillis(dateCreated)
        val sourceName = itemAttributionName ?: flipAttributionName
        content.value = if (itemType == ITEM_TYPE_STATUS) {
            FlipStatus.ExistingStatus(
                hasImage = itemThumbnail != null,
                imageUrl = itemThumbnail,
                title = itemText ?: itemTitle,
                iconUrl = flipAttributionAvatar,
                sourceName = sourceName,
                timestamp = timestamp,
                domain = domainOf(referenceLink),
            )
        } else {
            FlipStatus.ExistingArticle(
                imageUrl = itemThumbnail,
                iconUrl = flipAttributionAvatar,
                sourceName = sourceName,
                timestamp = timestamp,
                title = itemTitle,
                domain = domainOf(referenceLink),
            )
        }
    }

    /** The web page at the address becomes the content; what it is about is read next. */
    fun onWebsiteSelectionComplete(url: String) {
        contentUrl = url
        pendingUrl = url
        content.value = FlipStatus.Fetching
        screen.value = Screen.SelectContent
        downloadJob?.cancel()
        startDownload()
    }

    /** Reads the title, picture and site of a page waiting to be read. */
    fun startDownload() {
        val url = pendingUrl ?: return
        if (downloadJob?.isActive == true) return
        downloadJob = viewModelScope.launch {
            try {
                val page = withContext(Dispatchers.IO) { readPage(url) }
                if (pendingUrl == url) content.value = page
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                if (pendingUrl == url) content.value = FlipStatus.FetchingError(e.message ?: url)
            } finally {
                if (pendingUrl == url && isActive) pendingUrl = null
            }
        }
    }

    /** Drops the content, so another can be picked. */
    fun clearStatus() {
        downloadJob?.cancel()
        pendingUrl = null
        contentUrl = null
        isExistingItem = false
        content.value = FlipStatus.Initial
    }

    /** Where the camera is to save the photo: a new file of the app's cache, shared with the camera. */
    fun cameraLaunchUri(context: Context): Uri? {
        val dir = File(context.cacheDir, CAMERA_DIR).apply { mkdirs() }
        val file = File(dir, "flip_${System.currentTimeMillis()}.jpg")
        return FileProvider.getUriForFile(context, context.packageName + CAMERA_AUTHORITY_SUFFIX, file)
    }

    fun setTempCameraUri(uri: Uri?) {
        tempCameraUri = uri
    }

    fun cameraImportUri(): Uri? = tempCameraUri

    /**
     * Uploads the picture at the uri and makes it the content; photos from the camera (iconize) are
     * sent smaller. Only a failure reaches the callback.
     */
    fun queueImportUri(context: Context, uri: Uri, iconize: Boolean, callback: (Throwable?) -> Unit) {
        content.value = FlipStatus.Uploading
        val appContext = context.applicationContext
        viewModelScope.launch {
            try {
                val size = if (iconize) CAMERA_IMAGE_SIZE else IMAGE_SIZE
                val (imageUrl, _) = withContext(Dispatchers.IO) {
                    FlipboardManager.instance.flipboardApi.uploadImage(appContext, uri, size).blockingFirst()
                }
                contentUrl = imageUrl
                content.value = FlipStatus.UploadedImage(imageUrl)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                crashLogger.exception(e)
                content.value = FlipStatus.UploadingError
                callback(e)
            }
        }
    }

    /** The user's new magazine is named with the app's default name. */
    fun requestMagazineName(onName: (String) -> Unit) {
        onName(magazineNameProvider())
    }

    /**
     * Makes a new magazine of that name, has the picker read the magazines again and flips the
     * content into the new magazine.
     */
    fun createMagazine(
        name: String,
        mentions: List<Mention>,
        updateMagazines: () -> List<Magazine>,
        callback: (Throwable?) -> Unit,
    ) {
        busy.value = true
        viewModelScope.launch {
            try {
                val target = withContext(Dispatchers.IO) {
                    val response = FlipboardManager.instance.flipboardApi.client.createMagazine(name, null, VISIBILITY_PUBLIC).blockingFirst()
                    if (!response.success) error(response.errormessage.orEmpty())
                    val magazine = response.magazine ?: error(response.errormessage.orEmpty())
                    magazine.magazineTarget ?: magazine.remoteid
                }
                updateMagazines()
                post(listOf(target), mentions)
                callback(null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                crashLogger.exception(e)
                callback(e)
            } finally {
                busy.value = false
            }
        }
    }

    /**
     * Flips the content with its caption into the picked magazines. Users whose email is not
     * confirmed are asked to confirm it first, and nothing is flipped.
     */
    fun shareFlip(
        magazine: Magazine?,
        mentions: List<Mention>,
        magazineIds: List<String>,
        sectionIds: List<String>,
        callback: (Throwable?) -> Unit,
    ) {
        if (!emailConfirmed()) {
            showResendEmail = true
            return
        }
        val targets = magazineIds.ifEmpty { sectionIds }.ifEmpty { listOfNotNull(magazine?.id) }
        busy.value = true
        viewModelScope.launch {
            try {
                post(targets, mentions)
                callback(null)
            } catch (e: CancellationException) {
                throw e
            } catch (e: Exception) {
                crashLogger.exception(e)
                callback(e)
            } finally {
                busy.value = false
            }
        }
    }

    private suspend fun post(targets: List<String>, mentions: List<Mention>) {
        val url = contentUrl ?: error("nothing to flip")
        if (targets.isEmpty()) error("no magazine to flip into")
        val caption = userInput.ifBlank { mentionText.copyText.trim() }
        val taken = HashSet<Int>()
        val links = mentions.mapNotNull { mention ->
            var start = caption.indexOf(mention.displayName)
            // Mentions with the same name take its places in turn
            while (start >= 0 && !taken.add(start)) start = caption.indexOf(mention.displayName, start + 1)
            if (start < 0) return@mapNotNull null
            MentionLink().apply {
                type = LINK_TYPE_USER
                userid = mention.userId
                username = mention.username
                this.start = start
                length = mention.displayName.length
            }
        }
        val result = withContext(Dispatchers.IO) {
            FlipboardManager.instance.flipboardApi.client
                .composePost(caption, mentionType, url, fromSectionId, targets, links)
                .blockingFirst()
        }
        if (!result.success) error(result.errormessage.orEmpty())
        flipArgs?.onFlipped(targets)
    }

    private suspend fun runCatchingNonCancel(block: suspend () -> Unit) {
        try {
            block()
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            // A failed request leaves things as they were
        }
    }

    /** Reads the page's title, picture, icon and site name from its meta tags. */
    private fun readPage(url: String): FlipStatus.SelectedWebsite {
        val request = Request.Builder().url(url).build()
        val html = OkHttpClient().newCall(request).execute().use { response ->
            if (!response.isSuccessful) error("${response.code} $url")
            response.body?.string().orEmpty()
        }
        return FlipStatus.SelectedWebsite(
            imageUrl = metaContent(html, "og:image"),
            iconUrl = Regex("<link[^>]+rel=[\"'](?:shortcut )?icon[\"'][^>]*href=[\"']([^\"']+)", RegexOption.IGNORE_CASE)
                .find(html)?.groupValues?.get(1)?.let { resolve(url, it) },
            domain = domainOf(url),
            siteName = metaContent(html, "og:site_name"),
            timestamp = 0L,
            title = metaContent(html, "og:title")
                ?: Regex("<title[^>]*>([^<]*)</title>", RegexOption.IGNORE_CASE).find(html)?.groupValues?.get(1)?.trim(),
            url = url,
        )
    }

    private fun metaContent(html: String, property: String): String? =
        Regex("<meta[^>]+(?:property|name)=[\"']${Regex.escape(property)}[\"'][^>]*content=[\"']([^\"']*)", RegexOption.IGNORE_CASE)
            .find(html)?.groupValues?.get(1)?.takeIf { it.isNotBlank() }

    private fun resolve(base: String, link: String): String =
        runCatching { URI(base).resolve(link).toString() }.getOrDefault(link)

    private fun domainOf(url: String): String? =
        runCatching { URI(url).host?.removePrefix("www.") }.getOrNull()

    private companion object {
        const val SERVICE_FLIPBOARD = "flipboard"
        const val ITEM_TYPE_STATUS = "status"
        const val LINK_TYPE_USER = "user"
        const val VISIBILITY_PUBLIC = "public"
        const val CAMERA_DIR = "flip_camera"
        const val CAMERA_AUTHORITY_SUFFIX = ".flipcamera"
        const val IMAGE_SIZE = 2048
        const val CAMERA_IMAGE_SIZE = 1024
    }
}

/*
 * Wraps the server's Retrofit interface, FlapApi, in Rx calls the screens use to share, like,
 * upload, search, fetch files and store user state. Every request goes through two interceptors.
 * The first adds app, device and locale parameters and a User-Agent. The second adds the user and
 * job ids and fills a {uid} path placeholder. Both run in front of the shared network client's own
 * interceptors. Most methods subscribe on the io scheduler, map a failed response into a thrown
 * exception, and hand the stream back to the caller. Some also change local models as a side
 * effect: a like, a section's root topic, or an item's commentary.
 */
package flipboard.service

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.collection.ArrayMap
import androidx.exifinterface.media.ExifInterface
import app.R
import app.di.LocaleOverride
import app.dialog.OptionsDialogFragment
import app.variant.VariantFlags
import json.ItemDebugger as JsonStreams
import app.json.JsonReaders.readAll
import app.rx.IterableToObservable
import app.settings.DebugSettings
import app.usage.AdTracker
import app.util.FileUtil
import app.util.Strings
import app.util.isNonEmpty
import app.util.observeOnComputation
import app.util.observeOnIo
import app.util.observeOnMainThread
import app.util.DisplayUtils
import app.util.subscribeOnComputation
import app.util.subscribeOnIo
import util.UrlEncoder
import rx.AutoDisposer
import ads.ErrorReporter
import ads.SocialUtils
import ads.StringPair
import flipboard.activities.BaseActivity
import flipboard.model.BoardsResponse
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FeedItemStream
import flipboard.model.FlapObjectResult
import flipboard.model.LengthenURLResponse
import flipboard.model.Magazine
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.model.UserCommsItem
import flipboard.model.UserState
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.model.flapresponse.ShortenURLMultipleLinkResponse
import flipboard.model.flapresponse.ShortenURLResponse
import flipboard.toolbox.usage.UsageEvent.CommonEventData
import flipboard.toolbox.usage.UsageEvent.EventAction
import flipboard.toolbox.usage.UsageEvent.EventCategory
import flipboard.toolbox.usage.UsageEvent.Filter
import flipboard.util.ImageLoader
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.schedulers.Schedulers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import okhttp3.ResponseBody
import retrofit2.Retrofit
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.IOException
import java.util.Locale
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

/**
 * Builds the HTTP clients lazily on first use, so the manager's network client and configuration
 * must be ready before any request is made.
 */
class FlipboardApi {

    /**
     * Joins four values with dashes, for example device type "tablet", maker "Maker", model
     * "ModelX" and SDK 33 give "tablet-Maker-ModelX-33"; it is computed once and sent as the
     * device query parameter.
     */
    val device: String by lazy {
        Strings.format("%s-%s-%s-%s", FlipboardManager.instance.deviceType, Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT)
    }
    /**
     * Same dashed form as device, without the device type and SDK level.
     */
    val model: String by lazy { Strings.format("%s-%s", Build.MANUFACTURER, Build.MODEL) }

    /**
     * @return app version name up to its first space, followed by the build number
     */
    val version: String by lazy {
        var versionName = FlipboardManager.instance.versionName
        val spaceLoc = versionName.indexOf(' ')
        // A space at index 0 gives spaceLoc 0, so the name is kept whole; otherwise "4.2.1 beta"
        // with build 1234 becomes "4.2.1.1234".
        if (spaceLoc > 0) {
            versionName = versionName.substring(0, spaceLoc)
        }
        "$versionName.${FlipboardManager.instance.buildNumber}"
    }

    /**
     * Adds the common query parameters to each request; ver, device, locale_cg, screensize and app
     * are appended even when the URL already has them, while locale and lang are added only when
     * the caller left them out.
     */
    private val headerInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalUrl = chain.request().url

            val newUrlBuilder = originalUrl.newBuilder()

            // The app parameter names which of the two app builds is asking, chosen by the
            // manager's isBriefingPlus flag.
            val app = if (FlipboardManager.instance.isBriefingPlus) {
                "briefingplus"
            } else {
                "flipboard"
            }

            newUrlBuilder.addQueryParameter("ver", version)
            newUrlBuilder.addQueryParameter("device", device)
            if (originalUrl.queryParameter("locale") == null) {
                newUrlBuilder.addQueryParameter("locale", LocaleOverride.getAppLocale())
            }
            if (originalUrl.queryParameter("lang") == null) {
                newUrlBuilder.addQueryParameter("lang", Locale.getDefault().language)
            }
            newUrlBuilder.addQueryParameter("locale_cg", ContentGuideManager.getContentGuideLocale())
            // titleScale is written with one decimal, so 1.24 is sent as "1.2".
            newUrlBuilder.addQueryParameter("screensize", Strings.format("%.1f", FlipboardManager.instance.titleScale))
            newUrlBuilder.addQueryParameter("app", app)
            if (VariantFlags.isNgl) {
                newUrlBuilder.addQueryParameter("variant", "ngl")
            }

            val newUrl = newUrlBuilder.build()

            val newRequestBuilder = chain.request().newBuilder()
                                         .url(newUrl)

            // The User-Agent header is set only when the display utility yields a first value;
            // otherwise the header the lower layers set is left alone.
            DisplayUtils.getUserAgentInfo(FlipboardManager.instance.context).first?.let {
                newRequestBuilder.header("User-Agent", SocialUtils.buildUserAgent(it))
            }

            return chain.proceed(newRequestBuilder.build())
        }
    }

    /**
     * One shared instance, so both clients built below use the same interceptor object.
     */
    private val userIdInterceptor = UserIdInterceptor()

    /**
     * Adds the identity parameters: userid only when the caller did not pass one, jobid, udid and
     * tuuid always, and a tracing header when debug tracing is on.
     */
    class UserIdInterceptor : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val originalUrl = chain.request().url
            val givenUid = originalUrl.queryParameter("userid")
            val jobId = FlipboardManager.instance.networkManager.jobId

            val newUrlBuilder = originalUrl.newBuilder()

            val uid = FlipboardManager.instance.user.uid
            if (givenUid == null) {
                newUrlBuilder.addQueryParameter("userid", uid)
            }
            newUrlBuilder.addQueryParameter("jobid", jobId)
            newUrlBuilder.addQueryParameter("udid", FlipboardManager.instance.udid)
            newUrlBuilder.addQueryParameter("tuuid", FlipboardManager.instance.tuuid)

            // Replace the {uid} placeholder path segment with the user id
            if (originalUrl.pathSegments.indexOf("{uid}") > 0) {
                // A userid the caller put in the query wins over the logged-in uid, so a request
                // about another user fills the path with that user's id.
                val newUid = givenUid ?: uid
                // pathSegments holds decoded segments, so the literal "{uid}" is found; a
                // placeholder in the first segment (index 0) fails the check above and stays as
                // written.
                val idx = originalUrl.pathSegments.indexOf("{uid}")
                newUrlBuilder.setPathSegment(idx, newUid)
            }

            val newRequest = chain.request().newBuilder()
                    .url(newUrlBuilder.build())

            val udid = FlipboardManager.instance.udid
            // The tracing header pairs the device id with the job id, for example "abc-7", and is
            // skipped when udid is null.
            if (udid != null && DebugSettings.jaegerTracing.isEnabled) {
                newRequest.addHeader("jaeger-debug-id", "$udid-$jobId")
            }

            return chain.proceed(newRequest.build())
        }
    }

    /**
     * Gets OkHttpClient with added parameters and configured with Jaeger tracing.
     */
    val okHttpClient: OkHttpClient by lazy {
        FlipboardManager.instance.networkManager.httpClient
                .newBuilder()
                .also {
                    // Each add at index 0 pushes the earlier one down, so headerInterceptor ends
                    // up at index 0 and userIdInterceptor at index 1, ahead of every interceptor
                    // the base client already had.
                    it.interceptors().add(0, userIdInterceptor)
                    it.interceptors().add(0, headerInterceptor)
                }
                .build()
    }

    /**
     * Looks at every response body for a reset-user flag; peekBody copies at most 5000 bytes
     * without consuming the body, so the caller can still read the full response.
     */
    private val responseInterceptor = object : Interceptor {
        override fun intercept(chain: Interceptor.Chain): Response {
            val response = chain.proceed(chain.request())
            if (response.body != null) {
                try {
                    // Any failure while reading the peeked bytes is swallowed, so a body that
                    // isn't the expected JSON never turns a good response into an error.
                    processUserResponse(response.peekBody(5000L))
                } catch (e: Exception) {
                    // Ignored
                }

            }
            return response
        }
    }

    /**
     * Same interceptor order as okHttpClient; the reset check is added last, after the base
     * client's interceptors, and only when the app config enables it.
     */
    private val apiClient: FlapApi by lazy {
        val okHttpBuilder = FlipboardManager.instance.networkManager.httpClient.newBuilder()
        okHttpBuilder.interceptors().add(0, userIdInterceptor)
        okHttpBuilder.interceptors().add(0, headerInterceptor)
        if (AppConfig.get().enableResetUserInterceptor) {
            okHttpBuilder.interceptors().add(responseInterceptor)
        }
        // Retrofit builds the FlapApi proxy from the interface, and every method below goes
        // through it.
        val builder = createRetrofitBuilder(okHttpBuilder.build())
        builder.build().create(FlapApi::class.java)
    }

    /**
     * This and the properties below return the same lazily built FlapApi instance or version
     * strings under other names; changing one changes them all.
     */
    val client: FlapApi
        get() = apiClient

    /** The same API, under the names callers of the manager's client use. */
    val api: FlapApi
        get() = apiClient

    fun api(): FlapApi = apiClient

    /** The same API, under the name the screens' calls use. */
    val service: FlapApi
        get() = apiClient

    val versionName: String
        get() = version

    val appVersion: String
        get() = version

    val deviceName: String
        get() = device

    private fun createRetrofitBuilder(client: OkHttpClient): Retrofit.Builder {
        val retrofitBuilder = Retrofit.Builder()
        retrofitBuilder.addCallAdapterFactory(RxJava3CallAdapterFactory.create())
        retrofitBuilder.client(client)

        // Retrofit rejects a base URL that lacks a trailing slash, so one is appended when the
        // override's URL ends without it.
        FlapBaseUrlOverride.getBaseUrl().let {
            retrofitBuilder.baseUrl(if (it.endsWith("/")) it else "$it/")
        }

        // Responses are parsed with the mapper from the JSON stream helper, so models follow that
        // helper's field rules rather than Gson's defaults.
        retrofitBuilder.addConverterFactory(GsonConverterFactory.create(JsonStreams.getMapper()))
        return retrofitBuilder
    }

    /**
     * Reads the first JSON object of the peeked body as a ResetUserResponse; when its reset flag
     * is set, the manager's onUserResetByFlap is called, and an empty body does nothing.
     */
    private fun processUserResponse(responseBody: ResponseBody) {
        val reader = JsonStreams.fromJsonStreaming(responseBody.byteStream(), ResetUserResponse::class.java)
        if (reader.hasNext()) {
            val response = reader.next()
            if (response.isResetUser) {
                FlipboardManager.instance.onUserResetByFlap()
            }
        }
        reader.close()
    }

    private fun rotateBitmap(bitmap: Bitmap, degrees: Float): Bitmap {
        val matrix = Matrix()
        matrix.postRotate(degrees)
        // Passing filter = true smooths the rotated pixels; a 90- or 270-degree turn swaps width
        // and height, so 400x300 becomes 300x400.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    /**
     * Returns a pair of the short link from result and the permalink; a response with success
     * false becomes an error carrying the server's message.
     */
    fun shortenSection(activity: BaseActivity, sectionId: String, accessPolicy: String?, type: String?,
                       isInvite: Boolean, rootTopicId: String?): Observable<Pair<String, String>> {
        val observable = client.shortenSection(sectionId,
                accessPolicy, type,
                if (isInvite) "inviteToContribute" else null, rootTopicId)

        return observable.subscribeOnIo().map {
            if (!it.success) {
                throw RuntimeException(it.errormessage)
            }
            Pair(it.result, it.permalink)
        }
                .observeOnMainThread()
                .doOnError {
                    // doOnError comes after observeOnMainThread, so the dialog is built and shown
                    // on the main thread whether the network call or the success check failed.
                    val dialog = OptionsDialogFragment()
                    dialog.setTitle(R.string.share_error_title)
                    dialog.setMessage(R.string.share_error_message)
                    dialog.show(activity.supportFragmentManager, "error")
                }
                .compose(AutoDisposer.bindTo<Pair<String, String>>(activity))
    }

    /**
     * Requests a short link and gives up after 10 seconds; only timeouts are reported, while other
     * errors still pass on to the subscriber.
     */
    fun shortenUrl(activity: BaseActivity, opts: Bundle?, url: String, socialId: String?): Observable<ShortenURLResponse> {
        val observable = client.shortenUrl(url, socialId).subscribeOnIo()
                .timeout(10L, TimeUnit.SECONDS)
                .doOnError { throwable ->
                    if (throwable is TimeoutException) {
                        ErrorReporter.report(throwable)
                    }
                }
                .doOnNext { shortenURLResponse ->
                    if (shortenURLResponse.success && opts != null) {
                        // Runs on the io thread before the switch to the main thread, so the
                        // bundle already holds the short link when the subscriber sees the
                        // response.
                        opts.putString("flipboard.extra.reference.link", shortenURLResponse.result)
                    }
                }
        return observable.observeOnMainThread().compose(AutoDisposer.bindTo<ShortenURLResponse>(activity))
    }

    /**
     * Makes two shortenUrl calls, the first without a social id and the second with one, and pairs
     * their results; an error in either fails the whole stream.
     */
    fun shortenUrlMultiple(activity: BaseActivity, opts: Bundle?, url: String, socialId: String?):
            Observable<ShortenURLMultipleLinkResponse> =
            Observable.zip(shortenUrl(activity, opts, url, null),
                    shortenUrl(activity, opts, url, socialId),
                    BiFunction { result1: ShortenURLResponse, result2: ShortenURLResponse ->
                        ShortenURLMultipleLinkResponse(result1.result, result2.result)
                    })

    /**
     * Updates the item's liked flag before the request so the UI changes at once; any error,
     * including a non-200 reply, undoes it.
     */
    fun likeFeedItem(contentItem: FeedItem, section: Section, flipboardSocialId: String,
                     doLike: Boolean, navFrom: String, doPromote: Boolean, filter: Filter?): Observable<FlapObjectResult<Any>> {
        contentItem.setLiked(doLike)

        val observable = if (doLike) client.likeItem(flipboardSocialId) else client.unlikeItem(flipboardSocialId)
        return observable.subscribeOnIo()
                .doOnNext {
                    // Both success and code 200 are required; any other reply is thrown as an
                    // IOException, which the doOnError below turns into a rollback.
                    if (it.success && it.code == 200) {
                        AdTracker.createItemEvent(EventCategory.item, if (doLike) EventAction.like else EventAction.unlike, section, contentItem, contentItem.service).run {
                            if (contentItem.isSection) {
                                set(CommonEventData.method, contentItem.section?.remoteid)
                            }
                            if (doLike && doPromote) {
                                set(CommonEventData.promoted, true)
                            }
                            set(CommonEventData.nav_from, navFrom)
                            if (filter != null) {
                                set(CommonEventData.filter, filter)
                            }
                            submit(true)
                        }

                        // Ad like metrics are logged only for a like, not an unlike, and only when
                        // the item carries ad metric values.
                        val ads = contentItem.adMetricValues
                        if (doLike && ads != null) {
                            AdManager.logAdMetricSimple(ads.like, contentItem.flintAd, true, false)
                        }
                        // The user's local like count moves in step with the server, up for a like
                        // and down for an unlike.
                        FlipboardManager.instance.user.updateLocalLikeCount(doLike)
                    } else {
                        throw IOException(it.errormessage)
                    }
                }.doOnError {
                    // Undo local changes
                    contentItem.setLiked(!doLike)
                }
    }

    /**
     * Reserves an upload URL, applies the source's EXIF rotation, writes JPEG bytes and uploads
     * them, emitting the server's result with the rotated bitmap.
     */
    fun uploadImage(context: Context, imageUri: Uri, reqSize: Int): Observable<Pair<String, Bitmap>> {
        return ImageLoader.createBuilder(context).load(imageUri.toString())
                .fetchBitmap(reqSize, reqSize).observeOnComputation()
                .flatMap { bitmap ->
                    client.reserveUrl().map { response ->
                        if (!response.success) {
                            // A failed reservation stops the chain before any image bytes are
                            // encoded or sent.
                            throw RuntimeException(response.errormessage)
                        }
                        Pair(response.result, bitmap)
                    }
                }.observeOnIo()
                .map { (uploadUrl, bitmap) ->
                    var rotated = bitmap
                    // Apply the EXIF orientation of the source image
                    context.contentResolver.openInputStream(imageUri)?.use { stream ->
                        rotated = when (ExifInterface(stream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED)) {
                            // Only these three orientations change the bitmap; any other value, or
                            // a source that can't be opened, leaves it as fetched.
                            ExifInterface.ORIENTATION_ROTATE_180 -> rotateBitmap(rotated, 180.0f)
                            ExifInterface.ORIENTATION_ROTATE_90 -> rotateBitmap(rotated, 90.0f)
                            ExifInterface.ORIENTATION_ROTATE_270 -> rotateBitmap(rotated, 270.0f)
                            else -> rotated
                        }
                    }
                    val byteOutputStream = ByteArrayOutputStream()
                    // Quality 100 keeps the most detail at the cost of size; the whole JPEG is
                    // held in memory for the request body.
                    rotated.compress(Bitmap.CompressFormat.JPEG, 100, byteOutputStream)
                    Triple(uploadUrl, rotated, byteOutputStream.toByteArray())
                }.observeOnComputation()
                .flatMap { (uploadUrl, bitmap, bitmapByteArray) ->
                    val body: RequestBody = bitmapByteArray.toRequestBody("image/jpeg".toMediaType())
                    // The width and height sent are the rotated bitmap's, so a 90-degree photo
                    // fetched as 400x300 is declared as 300x400; a null result becomes an error.
                    client.uploadImage(bitmap.width, bitmap.height, uploadUrl, body).map { response ->
                        val result = response.result ?: throw RuntimeException(response.errormessage)
                        Pair(result, bitmap)
                    }
                }
    }

    /**
     * The pair's first value is the upload URL and its second the local file path; the file goes
     * to the server as it is.
     */
    fun uploadImageFile(imageToUpload: StringPair): Observable<FlapObjectResult<String>> {
        return Observable.just(imageToUpload).subscribeOnIo()
                .flatMap { imageInfo ->
                    val imageFile = File(imageInfo.second)
                    val imagePath: String = imageFile.absolutePath

                    // read the image dimensions without decoding the pixels
                    val options = BitmapFactory.Options()
                            .apply {
                                // With this flag decodeFile returns no bitmap and only fills
                                // outWidth and outHeight, so a large image is measured without
                                // decoding it.
                                inJustDecodeBounds = true
                            }
                    BitmapFactory.decodeFile(imagePath, options)
                    val imageWidth = options.outWidth
                    val imageHeight = options.outHeight
                    // An unreadable or missing file leaves the dimensions non-positive, so the
                    // upload is refused with the existence flag and size in the message.
                    if (!imageFile.exists() || imageWidth <= 0 || imageHeight <= 0) {
                        throw IllegalArgumentException("Image file was invalid: exists=" + imageFile.exists()
                                + ", size = " + imageWidth + " x " + imageHeight)
                    }

                    // Falls back to image/jpeg when no MIME type can be found for the file.
                    val contentType = FileUtil.getMimeTypeForFile(imageFile) ?: "image/jpeg"
                    val requestBody: RequestBody = imageFile.asRequestBody(contentType.toMediaType())

                    client.uploadImage(imageWidth, imageHeight, imageInfo.first, requestBody)
                }
    }

    /**
     * Fetches the static file [name] (config.json, services.json...) from the server on an io
     * thread, sending the validators of the copy on disk so the server can answer 304.
     */
    fun fetchResource(name: String, etag: String?, lastModified: String?): Observable<retrofit2.Response<ResponseBody>> =
        client.fetchStaticFileWithParams(name, etag, lastModified, null, null, emptyMap()).subscribeOnIo()

    /**
     * Downloads a static file with a blocking execute on the io thread and fails when the reply
     * lacks both expected server headers.
     */
    fun downloadFile(fileName: String, userAgent: String?, cookie: String?): Observable<retrofit2.Response<ResponseBody>> {
        // The Call object is created when this method runs, but it is executed only when the
        // stream is subscribed.
        return Observable.just(client.fetchStaticFile(fileName, userAgent, cookie, null, null))
                .subscribeOnIo()
                .map { call ->
                    call.execute()
                }.doOnNext {
                    // if the response lacks our flipboard headers, it probably was captured
                    // by a login screen. Report about this specifically
                    if (!(it.headers().names().contains("X-Flipboard-Server") || it.headers().names().contains("x-amz-meta-flipboard"))) {
                        // Both bodies are closed before throwing so the connection is released
                        // even though no caller will read them.
                        it.body()?.close()
                        it.errorBody()?.close()
                        throw IllegalStateException("Response does not have Flipboard headers, must have been captured by a login screen on the network")
                    }
                }
    }

    /**
     * Reports a comment using the item's own section id for flagging, and falls back to the
     * current section's remote id when that is null.
     */
    fun flagComment(section: Section, item: FeedItem, commentId: String, commentAuthorId: String, type: String): Observable<FlipboardBaseResponse> {
        var itemSectionId = item.sectionIdToReportWhenFlagged
        if (itemSectionId == null) {
            itemSectionId = section.remoteId
        }
        return client.flagItemWithType(item.socialActivityId, itemSectionId,
                item.sourceURL, type,
                commentId, commentAuthorId).subscribeOnIo()
    }

    /**
     * No scheduler is set here, so the request and the section updates run on whatever thread
     * subscribes.
     */
    fun getAllBoards(): Observable<BoardsResponse> {
        return client.allBoards
                .doOnNext { boardInfo ->
                    for (board in boardInfo.results) {
                        // Boards with a usable remoteid and boardId get a local section made or
                        // updated; the rest are reported with their JSON and skipped, so one bad
                        // board doesn't stop the loop.
                        if (board.remoteid.isNotEmpty() && !board.boardId.isNullOrEmpty()) {
                            val section = FlipboardManager.instance.user
                                    .findOrCreateSection(board.remoteid, board.feedType, board.title, board.service, null, false)
                            // A board with no root topic gets a fixed marker string instead, and
                            // saveChanges stores the change at once.
                            section.meta.rootTopic = board.rootTopic?.remoteid ?: "no_root_topic-bag_board"
                            section.saveChanges()
                        } else {
                            ErrorReporter.report(IllegalStateException("board remoteid or boardId should not be null or empty"), JsonStreams.toJson(board))
                        }
                    }
                }
    }

    fun getBoardInfo(section: Section): Observable<BoardsResponse> {
        // Only the first board in the reply sets the section's root topic; an empty results list
        // makes first() throw, and that error reaches the subscriber.
        return client.getBoardsByIds(section.boardId)
                .doOnNext { boardInfo ->
                    section.meta.rootTopic = boardInfo.results.first().rootTopic?.remoteid ?: "no_root_topic-bag_board"
                    section.saveChanges()
                }
    }

    val communityMagazines: Observable<List<Magazine>>
        get() {
            val user = FlipboardManager.instance.user
            // A logged-out user gets an empty list without any request, and a null communities
            // field is also treated as empty.
            return if (!user.isLoggedOut) {
                FlipboardManager.instance.flapClient.client.getCommunityMember(user.uid)
                        .subscribeOnIo()
                        .map { it.communities ?: emptyList() }
            } else
                Observable.just(emptyList())
        }

    fun getUserComms(userCommsId: String): Observable<UserCommsItem> {

        // Invalid entries are dropped first; if none of the rest has the requested id, first()
        // throws NoSuchElementException, which is reported and then passed on.
        return client.getEduUsersByIds(userCommsId)
                .subscribeOnIo()
                .map { response -> response.results.filter { it.isValid }.first { it.id == userCommsId } }
                .doOnError { err -> ErrorReporter.report(err) }
    }

    /**
     * Builds a feed path with both limits in it: magazineCount 5 and topicCount 3 give
     * "...PersonalizeForYouRec:magazineMoreFollow.limit=5:topicMoreFollow.limit=3".
     */
    fun getForYouRecommendations(
        topicCount: Int,
        magazineCount: Int
    ): Observable<FeedItemStream> =
        client.refreshFeed("auth/flipboard/maestra/PersonalizeForYouRec" +
                ":magazineMoreFollow.limit=$magazineCount" +
                ":topicMoreFollow.limit=$topicCount")

    /**
     * Fetches commentary for the items and their cross posts in one request, attaches each result
     * to the matching item, and returns all results as one list.
     */
    fun getCommentary(vararg items: FeedItem): Single<List<CommentaryResult.Item<FeedItem>>> {
        // No items means no request, just an empty list at once.
        if (items.isEmpty()) {
            return Single.just(emptyList())
        }

        // Group by social id, including cross posts
        val socialIdMap = ArrayMap<String, FeedItem>()
        var socialIds = ArrayList<String>()
        for (item in items) {
            val socialId = item.socialActivityId
            if (socialId != null) {
                // When two items share a social id, the map keeps the last one, but the id is
                // still listed twice in the request.
                socialIdMap[socialId] = item
                socialIds.add(socialId)
            }
            // Cross posts get their own entries so their commentary goes onto the cross post, not
            // onto the parent item.
            val crossPosts = item.crossPosts
            if (crossPosts != null) {
                for (crossPost in crossPosts) {
                    val crossPostSocialId = crossPost.socialActivityId
                    if (crossPostSocialId != null) {
                        socialIdMap[crossPostSocialId] = crossPost
                        socialIds.add(crossPostSocialId)
                    }
                }
            }
        }

        // Replies with no items are dropped and the rest are flattened, so the list holds only
        // commentary items; toList yields an empty list when nothing came back.
        return client.getCommentary(socialIds, true)
                .subscribeOnIo()
                .filter { it.items?.isNotEmpty() ?: false }
                .flatMap { Observable.fromIterable(it.items) }
                .doOnNext { socialIdMap[it.id]?.setNewCommentary(it, true) }
                .toList()
    }

    /**
     * Same 10-second limit and timeout reporting as shortenUrl, without the main-thread switch or
     * lifetime binding.
     */
    fun lengthenUrl(url: String): Observable<LengthenURLResponse> {
        return client.lengthenUrl(url)
                .subscribeOnIo()
                .timeout(10L, TimeUnit.SECONDS)
                .doOnError { throwable ->
                    if (throwable is TimeoutException) {
                        ErrorReporter.report(throwable)
                    }
                }
    }

    /**
     * Keeps only categories that have result items; a reply with a null stream gives an empty
     * list.
     */
    fun searchSections(searchQuery: String): Observable<List<SearchResultCategory>> {
        return client.searchSectionsAggregate(searchQuery, null)
                .subscribeOnIo().map {
                    it.stream?.filter { it.searchResultItems.isNonEmpty() } ?: emptyList()
                }
    }

    /**
     * Emits each section search response of the given type that has results
     */
    fun searchSectionsByType(
        searchQuery: String,
        searchType: String
    ): Observable<SectionSearchResponse> {
        // Parses the raw body as a stream of response objects, reads them all into a list, then
        // emits each one that has result items.
        return client.searchSectionsMedium(searchQuery, searchType)
                .subscribeOnIo().map {
                    readAll(JsonStreams.fromJsonStreaming(it.byteStream(), SectionSearchResponse::class.java))
                }.flatMap(IterableToObservable<SectionSearchResponse>()).filter { it.searchResultItems?.isNotEmpty() ?: false }
    }

    /**
     * Same filtering as searchSections, but for a single search type through the other endpoint.
     */
    fun searchSectionsMore(searchQuery: String, searchType: String): Observable<List<SearchResultCategory>> {
        return client.searchSections(searchQuery, searchType)
                .subscribeOnIo().map {
                    it.stream?.filter { it.searchResultItems?.isNotEmpty() ?: false }
                            ?: emptyList()
                }
    }

    /**
     * Keeps only topic and magazine categories, whatever the reply holds besides.
     */
    fun searchSectionsWithCount(searchQuery: String, count: Int): Observable<List<SearchResultCategory>> {
        return client.searchSectionsAggregate(searchQuery, count)
                .subscribeOnIo().map { searchResultStream ->
                    searchResultStream.stream.filter {
                        it.category == SearchResultItem.FEED_TYPE_TOPIC || it.category == SearchResultItem.FEED_TYPE_MAGAZINE
                    }
                }
    }

    /**
     * Sends the state's data as a form body; the user id and revision travel as separate
     * parameters, and the reply is delivered on the io scheduler.
     */
    fun putState(newState: UserState): Observable<UserState> {
        return Observable.just(newState)
                .subscribeOnComputation()
                .flatMap { state ->
                    val mediaType: MediaType = "application/x-www-form-urlencoded;charset=UTF-8".toMediaType()
                    // The body is form-encoded as a single data field holding the state's JSON,
                    // passed through UrlEncoder.encode.
                    val encodedBody = "data=${UrlEncoder.encode(JsonStreams.toJson(state.state.data))}".toByteArray(Charsets.UTF_8)
                    // The form body is wrapped in a RequestBodyWrapper before it goes to
                    // putUserState.
                    val requestBody = encodedBody.toRequestBody(mediaType).let {
                        RequestBodyWrapper(it)
                    }
                    client.putUserState(state.userid, state.revision, requestBody)
                            .observeOn(Schedulers.io())
                }
    }

    fun searchSectionsFull(searchQuery: String): Single<List<SearchResultItem>> {
        // Keeps only items where both categoryList and categoryTitle have text, and collects them
        // into one list.
        return client.searchSectionsSimple(searchQuery)
                .subscribeOnIo()
                .map { readAll(JsonStreams.fromJsonStreaming(it.byteStream(), SearchResultItem::class.java)) }
                .flatMap(IterableToObservable<SearchResultItem>())
                .filter { !it.categoryList.isNullOrBlank() && !it.categoryTitle.isNullOrBlank() }
                .toList()
    }
}

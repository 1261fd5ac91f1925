/*
 * Wraps the Branch SDK as the app's attribution client. setUp starts a session for an activity;
 * once Branch calls back, the client is marked initialized and the link's data goes to the
 * listener. Both the session callback and getLinkData turn Branch's referring JSON into
 * BranchProperties. createLink copies the properties into link metadata and suspends until Branch
 * returns a short URL.
 */
package com.flipboard.branch

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.flipboard.data.models.BranchProperties
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import kotlinx.coroutines.suspendCancellableCoroutine
import org.json.JSONObject
import kotlin.coroutines.resume

/**
 * The client on the Branch SDK. Errors go to [onError]; [inviteIntentFactory] makes the share
 * intent of a link it creates.
 */
class BranchClientImpl(
    context: Context,
    private val onError: (Throwable) -> Unit,
    val inviteIntentFactory: (String, BranchProperties) -> Intent,
) : BranchSdk {
    /**
     * Built from the application context rather than the context passed in.
     */
    private val branch = Branch.getAutoInstance(context.applicationContext)

    /**
     * Set true in the session callback even when that callback carries an error; nothing here sets
     * it back.
     */
    override var initialized: Boolean = false
        private set

    override fun getLinkData(context: Context): BranchProperties? = branch.getLatestReferringParams().toProperties()

    override fun setUp(activity: Activity, branchSetupCompleteListener: (BranchProperties?) -> Unit) {
        Branch.sessionBuilder(activity)
            .withData(activity.intent?.data)
            .withCallback { params, error ->
                initialized = true
                // An error is passed to onError, not thrown, so the listener below is still
                // called; it gets null when Branch gave no params.
                if (error != null) {
                    onError(IllegalStateException("Branch session: ${error.getMessage()}"))
                }
                branchSetupCompleteListener(params?.toProperties())
            }
            .init()
    }

    override suspend fun createLink(context: Context, properties: BranchProperties): String? =
        suspendCancellableCoroutine { continuation ->
            val metadata = ContentMetadata()
            // Only the non-null fields among section, profile, user id, user name and url become
            // custom metadata; the title and image are set on the object itself.
            properties.toMetadata().forEach { (key, value) -> metadata.addCustomMetadata(key, value) }
            BranchUniversalObject()
                .apply { properties.title?.let(::setTitle) }
                .apply { properties.imageUrl?.let(::setContentImageUrl) }
                .setContentMetadata(metadata)
                .generateShortUrl(context, LinkProperties().setChannel(properties.channel).setFeature(FEATURE_SHARE)) { url, error ->
                    if (error != null) {
                        onError(IllegalStateException("Branch link: ${error.getMessage()}"))
                    }
                    // Resumes even on error, so the caller gets whatever url Branch returned,
                    // possibly null, and no exception.
                    continuation.resume(url)
                }
        }

    private fun BranchProperties.toMetadata(): Map<String, String> = listOfNotNull(
        sectionId?.let { KEY_SECTION_ID to it },
        profileId?.let { KEY_PROFILE_ID to it },
        userId?.let { KEY_USER_ID to it },
        userName?.let { KEY_USER_NAME to it },
        url?.let { KEY_URL to it },
    ).toMap()

    private fun JSONObject.toProperties(): BranchProperties? {
        // Params from a session that no clicked link opened give null instead of empty properties.
        if (!optBoolean(KEY_CLICKED_LINK, false)) return null
        // A missing key and an empty value both become null.
        fun text(key: String) = optString(key).takeIf { it.isNotEmpty() }
        return BranchProperties(
            sectionId = text(KEY_SECTION_ID),
            profileId = text(KEY_PROFILE_ID),
            userId = text(KEY_USER_ID),
            userName = text(KEY_USER_NAME),
            title = text(KEY_TITLE),
            imageUrl = text(KEY_IMAGE_URL),
            channel = text(KEY_CHANNEL),
            url = text(KEY_URL),
        )
    }

    private companion object {
        const val FEATURE_SHARE = "share"
        const val KEY_CLICKED_LINK = "+clicked_branch_link"
        const val KEY_SECTION_ID = "section_id"
        const val KEY_PROFILE_ID = "profile_id"
        const val KEY_USER_ID = "user_id"
        const val KEY_USER_NAME = "user_name"
        const val KEY_URL = "url"
        /**
         * The dollar sign is escaped so the key holds it literally instead of starting a string
         * template.
         */
        const val KEY_TITLE = "\$og_title"
        const val KEY_IMAGE_URL = "\$og_image_url"
        const val KEY_CHANNEL = "~channel"
    }
}

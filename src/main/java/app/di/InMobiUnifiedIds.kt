/*
 * Initializes the InMobi SDK and, once it reports success, pushes hashes of the normalized email
 * of the flipboard account to InMobi's unified ID service. It then fetches unified IDs and caches
 * them as one semicolon-joined string. Two persisted preferences hold the shared state:
 * lastEmailPushedToInMobi stops the same email being pushed again, and unifiedIdsStringForFlint
 * holds the fetched IDs until reset clears both. The in-memory sdkInitialized flag gates
 * pushEmailToInMobi, so calls made before the init callback succeeds do nothing.
 */
package app.di

import ads.ErrorReporter
import ads.md5
import ads.sha1
import ads.sha256
import android.annotation.SuppressLint
import android.content.Context
import json.ItemDebugger
import app.util.stringPref
import com.inmobi.ads.exceptions.SdkNotInitializedException
import com.inmobi.sdk.InMobiSdk
import com.inmobi.unifiedId.InMobiUnifiedIdService
import com.inmobi.unifiedId.InMobiUserDataModel
import com.inmobi.unifiedId.InMobiUserDataTypes
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import flipboard.service.GlobalPrefs
import org.json.JSONObject

object InMobiUnifiedIds {
    private var sdkInitialized = false

    // Captures the username before any "+" alias and the Gmail/Google domain
    private val EMAIL_PATTERN = Regex("""\s*([^+@]+)\+*.*(@(?:gmail|google)\.com)\s*""")

    /**
     * Builds a consent object marking GDPR consent unavailable with gdpr "0"; the init callback
     * hands any error to onSdkInitialized.
     */
    fun initSdk(context: Context) {
        val consent = JSONObject().apply {
            put("InMobiSdk.IM_GDPR_CONSENT_AVAILABLE", false)
            put("gdpr", "0")
        }
        InMobiSdk.init(context, "YOUR_INMOBI_ACCOUNT_ID", consent) { error ->
            onSdkInitialized(error)
        }
    }

    /**
     * On error, sdkInitialized stays false and nothing is pushed. On success, the current user's
     * flipboard account email is pushed, and a null email is ignored by pushEmailToInMobi.
     */
    private fun onSdkInitialized(error: Error?) {
        if (error == null) {
            sdkInitialized = true
            val account = FlipboardManager.instance.user.getAccount("flipboard")
            val email = account?.userService?.email
            pushEmailToInMobi(email)
        }
    }

    @JvmStatic
    fun reset() {
        // Both preferences are cleared before the SDK reset. If InMobi throws
        // SdkNotInitializedException, the local state is already cleared and the exception is
        // swallowed.
        try {
            InMobiUnifiedIds::lastEmailPushedToInMobi.set(null)
            InMobiUnifiedIds::unifiedIdsStringForFlint.set(null)
            InMobiUnifiedIdService.reset()
        } catch (ignored: SdkNotInitializedException) {
        }
    }

    @JvmStatic
    fun pushEmailToInMobi(email: String?) {
        // Runs only if init succeeded, the remote config does not disable the feature, and an
        // email is given.
        if (sdkInitialized && !ConfigSettingStore.getConfig().disableInMobiUnifiedId && email != null) {
            // Compares the raw email, not the normalized one, so a change in case or alias counts
            // as a new email and triggers a fresh push.
            if (email != InMobiUnifiedIds::lastEmailPushedToInMobi.get()) {
                // Clear the previous user
                reset()

                // Normalize the email for GMail and push it up.
                val normalizedGmail = normalizeEmail(email)
                // Sends the MD5, SHA-1 and SHA-256 of the normalized address rather than the
                // address itself.
                InMobiUnifiedIdService.push(
                    InMobiUserDataModel.Builder().emailId(
                        InMobiUserDataTypes.Builder()
                            .md5(normalizedGmail.md5())
                            .sha1(normalizedGmail.sha1())
                            .sha256(normalizedGmail.sha256())
                            .build()
                    ).build()
                )

                // Save the email so we can check if it's the same next time we try to push
                InMobiUnifiedIds::lastEmailPushedToInMobi.set(email)
            }

            // If the unifiedIdsStringForFlint value is null, try pulling those values from InMobi.
            if (InMobiUnifiedIds::unifiedIdsStringForFlint.get() == null && InMobiUnifiedIds::lastEmailPushedToInMobi.get() != null) {
                // The fetch is asynchronous, and the cached string is written only inside this
                // callback; a failed or empty response leaves it null, so a later push tries
                // again.
                InMobiUnifiedIdService.fetchUnifiedIds { unifiedIdResponseJSONObject, error ->
                    if (error == null && unifiedIdResponseJSONObject != null) {
                        try {
                            // Example: ufids [{src "a", envelope "x"}, {src "b", envelope "y"}]
                            // becomes "a,x;b,y", while a null ufids list stores null.
                            val fetchResponse: InMobiFetchResponse? = ItemDebugger.fromJson(
                                unifiedIdResponseJSONObject.toString(),
                                InMobiFetchResponse::class.java
                            )

                            // Turn into a string to be used as a param
                            InMobiUnifiedIds::unifiedIdsStringForFlint.set(fetchResponse?.ufids?.joinToString(separator = ";") { "${it.src},${it.envelope}" })
                        } catch (ex: Throwable) {
                            // Something went wrong. Take note and set the unified ID's to null
                            InMobiUnifiedIds::unifiedIdsStringForFlint.set(null)
                            ErrorReporter.report(ex, "There was an error unwrapping InMobi unified ID's $unifiedIdResponseJSONObject")
                        }
                    }
                }
            }
        }
    }

    @SuppressLint("DefaultLocale")
    fun normalizeEmail(email: String): String {
        val cleanEmail = email.lowercase()
        // If either capture is blank, the code falls through to the plain lowercase-and-trim
        // result.
        EMAIL_PATTERN.matchEntire(cleanEmail)?.destructured?.let { (sanitizedUsername, emailAliasDomain) ->
            if (!sanitizedUsername.isBlank() && !emailAliasDomain.isBlank()) {
                return sanitizedUsername.replace(".", "") + emailAliasDomain
            }
        }
        return cleanEmail.trim()
    }

    /**
     * Stored in the global user shared prefs, so the value survives restarts until reset sets it
     * to null.
     */
    var unifiedIdsStringForFlint: String? by GlobalPrefs.globalUserSharedPrefs.stringPref("unified_ids_string")
    private var lastEmailPushedToInMobi: String? by GlobalPrefs.globalUserSharedPrefs.stringPref("last_email_pushed_to_inmobi")

    // region JSON wrappers
    private data class InMobiFetchResponse(val ufids: List<InMobiIds>?)
    /**
     * expiry is parsed but left out of the joined string.
     */
    internal data class InMobiIds(val src: String, val envelope: String, val expiry: String)
    // endregion
}

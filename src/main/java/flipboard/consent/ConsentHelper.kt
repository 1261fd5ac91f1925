package flipboard.consent

import android.app.Activity
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import flipboard.service.FlipboardManager
import rx.Subject

/**
 * The user's answers about ad consent, as the consent platform stores them in the app's default
 * preferences under the IAB keys: the US privacy string (CCPA) and the TCF consent string (GDPR).
 * Ads wait for an answer where GDPR applies and none has been given yet.
 */
object ConsentHelper {

    private const val KEY_US_PRIVACY = "IABUSPrivacy_String"
    private const val KEY_TC_STRING = "IABTCF_TCString"
    private const val KEY_GDPR_APPLIES = "IABTCF_gdprApplies"

    /** Emits once an answer arrives that ads were waiting for. */
    @JvmStatic
    val consentReadyBus: Subject<Boolean> = Subject()

    private val prefs: SharedPreferences
        get() = PreferenceManager.getDefaultSharedPreferences(FlipboardManager.instance.context)

    private var watching = false

    private val answerListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == KEY_TC_STRING && !prefs.getString(KEY_TC_STRING, null).isNullOrEmpty()) {
            consentReadyBus.emit(true)
        }
    }

    /** The US privacy string (CCPA), or null when the user has not been asked. */
    @JvmStatic
    val ccpaConsent: String?
        get() = prefs.getString(KEY_US_PRIVACY, null)?.takeIf { it.isNotEmpty() }

    /** The TCF consent string (GDPR), or null when the user has not answered. */
    @JvmStatic
    val gdprConsent: String?
        get() = prefs.getString(KEY_TC_STRING, null)?.takeIf { it.isNotEmpty() }

    /** GDPR applies to this user and they have not answered yet. */
    @JvmStatic
    fun shouldWaitForConsentAnswer(): Boolean = prefs.getInt(KEY_GDPR_APPLIES, 0) == 1 && gdprConsent == null

    /**
     * When an answer is still needed, waits for the consent platform's form to store it (the
     * form itself is the platform's); [consentReadyBus] then tells the screens waiting for it.
     */
    @JvmStatic
    fun showConsentIfNeeded(activity: Activity) {
        if (shouldWaitForConsentAnswer() && !watching) {
            watching = true
            PreferenceManager.getDefaultSharedPreferences(activity.applicationContext).registerOnSharedPreferenceChangeListener(answerListener)
        }
    }
}

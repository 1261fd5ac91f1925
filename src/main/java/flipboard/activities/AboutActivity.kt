/*
 * Shows the app's about screen: version, build number, device id and links to the terms, privacy
 * policy and credits. `dispatchTouchEvent` counts touches across gestures in `tapCount`, `startX`
 * and `startY`, and consumes touches while a sequence is under way. `onCreate` fills the text
 * views from `FlipboardManager` and `appManager`, and wires each link row to a private click
 * handler. Internal builds also get a long-press on the logo.
 */
package flipboard.activities

import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import config.BuildConfig
import flipboard.preference.PartnerAdsPreferenceActivity
import flipboard.service.ConfigSettingStore
import flipboard.service.FlipboardManager
import ads.IntentFactory
import ads.SocialUtils
import app.push.PushRegistrar
import res.Layouts
import res.ResIds
import res.StringRes
import app.util.Strings
import kotlin.math.abs

class AboutActivity : BaseActivity() {
    override fun getScreenName(): String {
        return "about"
    }

    /**
     * Number of `ACTION_DOWN`s in the current sequence. It is only kept across gestures when each
     * step matches, and is reset to 0 otherwise.
     */
    private var tapCount = 0
    private var startX = 0f
    private var startY = 0f

    // Hidden multi-tap gestures: a third tap followed by a swipe to the right opens the about link.
    override fun dispatchTouchEvent(me: MotionEvent): Boolean {
        when (me.action and MotionEvent.ACTION_MASK) {
            MotionEvent.ACTION_DOWN -> {
                tapCount++
                startX = me.x
                startY = me.y
            }
            MotionEvent.ACTION_UP -> {
                // First step: a downward swipe (under 50 px sideways, over 400 px down). It
                // returns without resetting, so the next touch-down makes the count 2.
                if (tapCount == 1 && abs(me.x - startX) < 50 &&
                        me.y > startY + 400) {
                    return super.dispatchTouchEvent(me)
                } else if (tapCount == 2 && abs(me.y - startY) < 50 && me.x > startX + 100) {
                    return true
                } else if (tapCount == 3 && abs(me.y - startY) < 50 && me.x > startX + 100) {
                    SocialUtils.openDetailUrl(this, "https://shortlinks.example/about-android", null)
                }
                // Any other ending of a multi-touch sequence, including a completed third step,
                // resets the count and swallows the up event. A lone tap just resets and falls
                // through to normal dispatch.
                if (tapCount > 1) {
                    tapCount = 0
                    return true
                } else {
                    tapCount = 0
                }
            }
        }
        // While two or more touches are counted, every event is consumed here, so child views see
        // none of the sequence.
        return tapCount > 1 || super.dispatchTouchEvent(me)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The base `onCreate` may already have finished the activity; building the views would
        // then be wasted.
        if (isFinishing) {
            return
        }

        setContentView(Layouts.activity_about)

        val versionTextView = findViewById<TextView>(ResIds.about_version)
        val compilationTimeTextView = findViewById<TextView>(ResIds.about_compilation_time)
        val buildTypeTextView = findViewById<TextView>(ResIds.about_build_type)
        val deviceIdTextView = findViewById<TextView>(ResIds.about_device_id)
        val xiaomiPushNotificationTextView = findViewById<TextView>(ResIds.about_xiaomi_push)
        val postNotificationTextView = findViewById<TextView>(ResIds.about_post_notification)
        val onboardingTrackerState = findViewById<TextView>(ResIds.about_onboarding_tracker_state)
        val logoImageView = findViewById<View>(ResIds.about_logo)

        if (BuildConfig.isInternalBuild()) {
            logoImageView.setOnLongClickListener { onLogoLongClick(logoImageView, it) }
        }

        versionTextView.text = Strings.format("%s %s", getString(StringRes.about_version_label), FlipboardManager.getInstance().appVersion)
        compilationTimeTextView.text = Strings.format("%s", getString(StringRes.about_compilation_time))
        buildTypeTextView.text = FlipboardManager.getInstance().buildNumber + ", store"
        deviceIdTextView.text = appManager.udid

        // The push-token row is hidden from within the `fetchToken` callback, so it stays visible
        // until that callback runs.
        PushRegistrar.fetchToken { xiaomiPushNotificationTextView.visibility = View.GONE }

        val uid = appManager.user.uid

        // These two rows are always hidden on this screen.
        postNotificationTextView.visibility = View.GONE
        onboardingTrackerState.visibility = View.GONE

        val termsOfUse = findViewById<View>(ResIds.about_terms_of_use)
        termsOfUse.setOnClickListener { onTermsOfUseClick(it) }

        val privacyPolicy = findViewById<View>(ResIds.about_privacy_policy)
        privacyPolicy.setOnClickListener { onPrivacyPolicyClick(it) }

        val credits = findViewById<View>(ResIds.about_credits)
        credits.setOnClickListener { onCreditsClick(it) }
    }

    private fun onTermsOfUseClick(view: View) {
        IntentFactory.openUrlFragment(this, getString(StringRes.terms_of_use),
                ConfigSettingStore.getConfig().termsOfUseURLString, "about")
    }

    private fun onPrivacyPolicyClick(view: View) {
        IntentFactory.openUrlFragment(this, getString(StringRes.privacy_policy),
                ConfigSettingStore.getConfig().privacyPolicyURLString, "about")
    }

    private fun onCreditsClick(view: View) {
        IntentFactory.openGenericWithTitle(this, "about")
    }

    private fun onLogoLongClick(view: View, view1: View): Boolean {
        // Returning true marks the long press as handled.
        PartnerAdsPreferenceActivity.start(view.context)
        return true
    }
}

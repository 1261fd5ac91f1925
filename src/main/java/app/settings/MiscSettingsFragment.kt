/*
 * Builds the account settings screen: an untitled account section and, below it, an untitled
 * sign-out section. The account section holds two vendor settings rows, a privacy settings row and
 * a privacy switch. Sign-out goes through a confirmation dialog, and its positive button logs out
 * and restarts through FlipboardManager. The privacy switch does not save its own state. Instead,
 * its click passes the new value to a service dialog, along with callbacks that disable the
 * switch, enable it again, or set it back to its old state.
 */
package app.settings

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import androidx.preference.Preference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.PreferenceScreen
import androidx.preference.SwitchPreferenceCompat
import flipboard.activities.GenericActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.preference.FLPreferenceCategory
import flipboard.service.FlipboardManager
import flipboard.service.ServiceDialogs
import ads.setUpperTitle
import resources.StringRes
import com.google.android.material.dialog.MaterialAlertDialogBuilder

class MiscSettingsFragment : PreferenceFragmentCompat() {

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        val context = requireContext()
        val preferenceScreen = preferenceManager.createPreferenceScreen(context)
        // Sections are added in this order, so the account rows appear above sign-out.
        addAccountSection(context, preferenceScreen)
        addSignOutSection(context, preferenceScreen)
        setPreferenceScreen(preferenceScreen)
    }

    private fun addSignOutSection(
        context: Context,
        preferenceScreen: PreferenceScreen
    ) {
        // The title is hidden, so the category only groups the rows.
        val signOutSection = FLPreferenceCategory(context).apply {
            setHideTitle(true)
            setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(signOutSection)

        Preference(context).apply {
            setTitle(StringRes.sign_out)
            setOnPreferenceClickListener { onSignOutClicked(context, it) }
            setIconSpaceReserved(false)
        }.also {
            signOutSection.addPreference(it)
        }
    }

    private fun onSignOutClicked(context: Context, it: Preference): Boolean {
        // Clicking sign out only opens this dialog. Logging out happens in signOut when the
        // positive button is pressed, and the negative button just closes the dialog.
        MaterialAlertDialogBuilder(context)
            .setUpperTitle(getString(StringRes.confirm_sign_out_title, getString(StringRes.flipboard_app_title)))
            .setMessage(StringRes.confirm_sign_out_message)
            .setPositiveButton(StringRes.sign_out, ::signOut)
            .setNegativeButton(StringRes.cancel, null)
            .show()
        return true
    }

    private fun signOut(di: DialogInterface, i: Int) {
        // Runs from the dialog's positive button; the dialog arguments are not used.
        FlipboardManager.instance.logoutAndRestart(activity)
    }

    private fun addAccountSection(context: Context, preferenceScreen: PreferenceScreen) {
        val accountSection = FLPreferenceCategory(context).apply {
            setHideTitle(true)
            setIconSpaceReserved(false)
        }
        preferenceScreen.addPreference(accountSection)

        Preference(context).apply {
            setTitle(StringRes.vendor_settings_primary)
            setOnPreferenceClickListener { openVendorSettingsPrimary(context, it) }
            setIconSpaceReserved(false)
        }.also {
            accountSection.addPreference(it)
        }

        Preference(context).apply {
            setTitle(StringRes.vendor_settings_secondary)
            setOnPreferenceClickListener { openVendorSettingsSecondary(context, it) }
            setIconSpaceReserved(false)
        }.also {
            accountSection.addPreference(it)
        }

        Preference(context).apply {
            setTitle(StringRes.privacy_settings_title)
            // This row has an intent and no click listener, so clicking it starts the privacy
            // settings screen directly.
            setIntent(
                GenericFragmentActivity.createIntentWithToolbarStyle(
                    context,
                    getString(StringRes.privacy_settings_title),
                    2,
                    "settings",
                    1
                )
            )
            setIconSpaceReserved(false)
        }.also {
            accountSection.addPreference(it)
        }

        SwitchPreferenceCompat(context).apply {
            // The starting state is read from the user object each time the screen is built.
            setChecked(FlipboardManager.instance.user.privacyToggleEnabled)
            setTitle(StringRes.privacy_toggle_title)
            // This uses a click listener rather than a change listener, so the flip is never
            // vetoed, and the switch has already toggled when the listener runs.
            setOnPreferenceClickListener { onSwitchToggled(this, context, it) }
            setIconSpaceReserved(false)
        }.also {
            accountSection.addPreference(it)
        }
    }

    private fun openVendorSettingsPrimary(context: Context, it: Preference): Boolean {
        GenericActivity.openVendorSettings(context, 1)
        return true
    }

    private fun openVendorSettingsSecondary(context: Context, it: Preference): Boolean {
        GenericActivity.openVendorSettings(context, 0)
        return true
    }

    private fun onSwitchToggled(
        preference: SwitchPreferenceCompat,
        context: Context,
        it: Preference
    ): Boolean {
        // The state is read after the click's toggle, so this is the value the user asked for. The
        // last callback sets the opposite value, which restores the state from before the click.
        val newValue = preference.isChecked
        ServiceDialogs.showPrivacyChangeDialog(
            context,
            newValue,
            { preference.setEnabled(false) },
            { preference.setEnabled(true) },
            { preference.setChecked(!newValue) }
        )
        return true
    }
}

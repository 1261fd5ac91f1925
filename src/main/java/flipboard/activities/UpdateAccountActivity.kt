/*
 * Builds a padded form prefilled from the "flipboard" account. On save it sends the trimmed
 * fields, with the existing profile image, to the server on an IO thread. A successful reply
 * replaces the user's accounts and closes with RESULT_OK; a failed reply or an error re-enables
 * the button and shows a message.
 */
package flipboard.activities

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.LinearLayout
import app.util.subscribeOnIo
import flipboard.app.R
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.disposables.Disposable

/** Edits the profile of the user's account: name, user name and description. */
class UpdateAccountActivity : BaseActivity() {
    /**
     * The pending save, disposed in onDestroy so a reply arriving after the screen is gone is not
     * delivered.
     */
    private var request: Disposable? = null

    override fun getScreenName(): String = "update_account"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.update_account_title)
        val account = appManager.user.getAccountById("flipboard")
        // 16 dp in pixels: at density 2.0 this is 32 px, and toInt truncates any fraction.
        val padding = (16 * resources.displayMetrics.density).toInt()
        val form = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            setPadding(padding, padding, padding, padding)
        }
        // With no such account the fields start empty, since setText(null) shows nothing.
        val nameInput = EditText(this).apply { setHint(R.string.account_login_name); setText(account?.name) }
        val usernameInput = EditText(this).apply { setHint(R.string.username); setText(account?.screenName) }
        val descriptionInput = EditText(this).apply { setHint(R.string.update_account_description); setText(account?.description) }
        val saveButton = Button(this).apply { setText(R.string.update_account_save) }
        listOf(nameInput, usernameInput, descriptionInput, saveButton).forEach(form::addView)
        setContentView(form)

        saveButton.setOnClickListener {
            // Disabled until the request ends, so repeated taps send only one save at a time.
            saveButton.isEnabled = false
            request = appManager.flapClient.api.updateAccountDetails(
                nameInput.text.toString().trim(),
                account?.profileImage,
                descriptionInput.text.toString().trim(),
                usernameInput.text.toString().trim(),
                false
            )
                .subscribeOnIo()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({ reply ->
                    if (reply.success) {
                        // Stores the accounts from the reply before closing, then returns
                        // RESULT_OK to the opener.
                        appManager.user.updateAccounts(reply.get().myServices)
                        setResult(Activity.RESULT_OK)
                        finish()
                    } else {
                        saveButton.isEnabled = true
                        // The server's own error message is preferred; the generic one covers a
                        // reply without a message.
                        messageHelper.showError(reply.errormessage ?: getString(R.string.account_settings_update_failed_message))
                    }
                }, {
                    saveButton.isEnabled = true
                    messageHelper.showError(getString(R.string.account_settings_update_failed_message))
                })
        }
    }

    override fun onDestroy() {
        request?.dispose()
        super.onDestroy()
    }
}

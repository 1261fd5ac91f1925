package login

import android.app.Activity

/**
 * How a login screen ended: its activity result code, and whether an existing account signed in
 * (false when a new account was created).
 */
class LoginResult(val resultCode: Int, val isExistingAccount: Boolean) {
    val isSuccessful: Boolean
        get() = resultCode == Activity.RESULT_OK
}

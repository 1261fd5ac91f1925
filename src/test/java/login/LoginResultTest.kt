package login

import android.app.Activity
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class LoginResultTest {
    @Test
    fun onlyAnOkResultIsASuccessfulLogin() {
        assertTrue(LoginResult(Activity.RESULT_OK, true).isSuccessful)
        assertFalse(LoginResult(Activity.RESULT_CANCELED, false).isSuccessful)
        assertFalse(LoginResult(3, true).isSuccessful)
    }
}

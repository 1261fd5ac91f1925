package flipboard.activities

/** The app component's key of the login screen's view model: its binary class name. */
object AccountLoginViewModelKey {
    @JvmStatic
    fun provide(): String = "flipboard.activities.AccountLoginActivity\$AccountLoginViewModel"
}

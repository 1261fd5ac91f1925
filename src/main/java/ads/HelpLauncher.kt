package ads

import android.app.Activity

/** The app's help pages. */
object HelpLauncher {

    private const val HELP_URL = "https://newsreader.example/help"

    /** Opens the help pages in the app's web view. */
    @JvmStatic
    fun launch(activity: Activity) {
        SocialUtils.openDetailUrl(activity, HELP_URL, "help")
    }
}

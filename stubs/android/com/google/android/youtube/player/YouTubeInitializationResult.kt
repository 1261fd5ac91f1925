// Stand-in for the YouTube Android Player API: why a player could not be made. The stand-in
// answers as a device without the YouTube service, which the user cannot mend from here, so
// there is no recovery dialog.
package com.google.android.youtube.player

import android.app.Activity
import android.app.Dialog

enum class YouTubeInitializationResult {
	SERVICE_MISSING;

	fun isUserRecoverableError(): Boolean = false

	/** The dialog that lets the user recover from this error; null when there is none. */
	fun getErrorDialog(activity: Activity, requestCode: Int): Dialog? = null
}

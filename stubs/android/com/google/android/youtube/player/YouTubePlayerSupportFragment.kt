// Stand-in for the YouTube Android Player API: the fragment that hosts a player. The device has
// no YouTube service, so once the fragment is added every initialize() is answered, on the main
// thread, with onInitializationFailure(SERVICE_MISSING).
package com.google.android.youtube.player

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment

class YouTubePlayerSupportFragment : Fragment(), YouTubePlayer.Provider {
	private var pendingListener: YouTubePlayer.OnInitializedListener? = null

	override fun initialize(developerKey: String, listener: YouTubePlayer.OnInitializedListener) {
		pendingListener = listener
		if (isAdded) {
			answerPendingListener()
		}
	}

	override fun onStart() {
		super.onStart()
		answerPendingListener()
	}

	private fun answerPendingListener() {
		val listener = pendingListener ?: return
		pendingListener = null
		Handler(Looper.getMainLooper()).post {
			listener.onInitializationFailure(this, YouTubeInitializationResult.SERVICE_MISSING)
		}
	}
}

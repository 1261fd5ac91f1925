// Stand-in for the YouTube Android Player API: a player of YouTube videos and its listeners. No
// player is ever made by this stand-in (see YouTubePlayerSupportFragment), so this is the type
// and listener set its callers name.
package com.google.android.youtube.player

interface YouTubePlayer {
	fun addFullscreenControlFlag(controlFlag: Int)

	fun setOnFullscreenListener(listener: OnFullscreenListener)

	fun setPlaybackEventListener(listener: PlaybackEventListener)

	fun loadVideo(videoId: String)

	fun isPlaying(): Boolean

	fun pause()

	fun release()

	/** What a player is asked for: the player fragment. */
	interface Provider {
		fun initialize(developerKey: String, listener: OnInitializedListener)
	}

	interface OnInitializedListener {
		fun onInitializationSuccess(provider: Provider, player: YouTubePlayer, wasRestored: Boolean)

		fun onInitializationFailure(provider: Provider, result: YouTubeInitializationResult)
	}

	interface OnFullscreenListener {
		fun onFullscreen(fullscreen: Boolean)
	}

	interface PlaybackEventListener {
		fun onBuffering(isBuffering: Boolean)

		fun onPaused()

		fun onStopped()

		fun onPlaying()

		fun onSeekTo(newPositionMillis: Int)
	}
}

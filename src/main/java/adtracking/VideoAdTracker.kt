package adtracking

/**
 * Told of the playback events of a video ad as the player reaches them; [onStart] gets the time
 * played so far (seconds) and the device's media volume as a fraction.
 */
interface VideoAdTracker {
    fun onStart(elapsedVideoTime: Float, volume: Float)

    fun onImpression()

    fun onFirstQuartile()

    fun onMidpoint()

    fun onThirdQuartile()

    fun onComplete()

    fun onFullscreen()
}

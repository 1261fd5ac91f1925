package adtracking

import android.content.Context
import android.media.AudioManager

object VideoTrackingUtil {

    /** The media stream's volume as a fraction from 0 to 1; 0 when it can't be read. */
    @JvmStatic
    fun getVolume(context: Context): Float {
        val audioManager = context.getSystemService(Context.AUDIO_SERVICE) as? AudioManager ?: return 0f
        val max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        if (max <= 0) return 0f
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC).toFloat() / max
    }
}

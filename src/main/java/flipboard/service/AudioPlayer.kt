package flipboard.service

import android.media.AudioAttributes
import android.media.MediaPlayer
import com.flipboard.data.models.ContentItem
import flipboard.model.FeedItem
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.Logger
import java.io.IOException
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Plays the audio items of the feeds, one at a time. Listeners hear (item id, playing) whenever
 * an item starts or stops.
 */
class AudioPlayer {

    private val log = Logger.create("audio")
    private val listeners = CopyOnWriteArrayList<(String, Boolean) -> Unit>()
    private var player: MediaPlayer? = null
    private var currentId: String? = null

    fun addPlaybackStateListener(listener: (String, Boolean) -> Unit) {
        listeners.add(listener)
    }

    fun removePlaybackStateListener(listener: (String, Boolean) -> Unit) {
        listeners.remove(listener)
    }

    /** [item] is the one playing (or getting ready to). */
    fun isPlaying(item: ContentItem<FeedItem>): Boolean = currentId == item.id

    /** Stops what plays and plays [item] of [section]: its media URL, else the page it links to. */
    fun play(item: ContentItem<FeedItem>, section: Section, filter: UsageEvent.Filter?) {
        stop()
        val url = item.feedItem.videoUrl ?: item.feedItem.sourceURL ?: return
        val mediaPlayer = MediaPlayer()
        player = mediaPlayer
        currentId = item.id
        try {
            mediaPlayer.setAudioAttributes(AudioAttributes.Builder().setContentType(AudioAttributes.CONTENT_TYPE_SPEECH).build())
            mediaPlayer.setDataSource(url)
            mediaPlayer.setOnPreparedListener { it.start() }
            mediaPlayer.setOnCompletionListener { stop() }
            mediaPlayer.setOnErrorListener { _, what, extra ->
                log.warning("playing %s failed: %s/%s", url, what, extra)
                stop()
                true
            }
            mediaPlayer.prepareAsync()
        } catch (e: IOException) {
            log.warning("can't play %s: %s", url, e.message)
            stop()
            return
        }
        notify(item.id, true)
        UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.item).apply {
            set(UsageEvent.CommonEventData.section_id, section.remoteId)
            set(UsageEvent.CommonEventData.target_id, item.id)
            set(UsageEvent.CommonEventData.type, "audio_play")
            if (filter != null) {
                set(UsageEvent.CommonEventData.filter, filter)
            }
        }.submit()
    }

    /** Stops the item playing, if any. */
    fun stop() {
        val id = currentId
        player?.release()
        player = null
        currentId = null
        if (id != null) {
            notify(id, false)
        }
    }

    private fun notify(id: String, playing: Boolean) {
        for (listener in listeners) {
            listener(id, playing)
        }
    }
}

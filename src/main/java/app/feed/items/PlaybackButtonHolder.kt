/*
 * Drives a play/pause icon and a duration label for one feed entry. bind stores the entry and
 * resets the icon. An attach-state listener registers with the shared audio player only while the
 * view is attached and the stored entry is an AudioItem. Playback updates then switch the icon
 * between pause and play by comparing the item id in the update.
 */
package app.feed.items

import ads.SectionActions
import android.text.format.DateUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.view.isVisible
import app.res.Drawables
import app.res.ResIds
import app.util.setTextOrHide
import com.flipboard.data.models.AudioItem
import com.flipboard.data.models.FeedEntry
import com.flipboard.data.models.FeedItemWrapper
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

class PlaybackButtonHolder(itemView: View, private val actionHandler: SectionActions) {
    private val playPauseIcon: ImageView = itemView.findViewById(ResIds.playback_play_pause_icon)
    private val durationText: TextView? = itemView.findViewById(ResIds.playback_duration)
    /**
     * Last entry passed to bind. The attach listener and the playback callback both read it.
     */
    private var pendingItem: FeedEntry<FeedItem>? = null
    /**
     * Records whether a playback listener was registered, so detaching only removes one that was
     * actually added.
     */
    private var isListening = false

    init {
        itemView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                // Checked only at attach time. Binding an AudioItem while the view is already
                // attached does not register a listener until the next attach.
                if (pendingItem is AudioItem<*>) {
                    FlipboardManager.instance.audioPlayer.addPlaybackStateListener(::onPlaybackStateChanged)
                    isListening = true
                }
            }

            override fun onViewDetachedFromWindow(v: View) {
                if (isListening) {
                    // Removal relies on Kotlin bound function references to the same method on the
                    // same receiver comparing equal.
                    FlipboardManager.instance.audioPlayer.removePlaybackStateListener(::onPlaybackStateChanged)
                    isListening = false
                }
            }
        })
    }

    private fun onPlaybackStateChanged(forItem: String, isPlaying: Boolean) {
        // Shows pause only when the update is for this entry's id and is playing. An update for
        // any other id sets the icon back to play.
        val isForThis = (pendingItem as? AudioItem<FeedItem>)?.id == forItem
        playPauseIcon.setImageResource(if (isForThis && isPlaying) Drawables.playback_pause else Drawables.playback_play)
    }

    fun bind(item: FeedEntry<FeedItem>?) {
        pendingItem = item
        // Reset on every bind, so a recycled view does not carry over the previous entry's pause
        // state.
        playPauseIcon.setImageResource(Drawables.playback_play)
        // Also visible for FeedItemWrapper entries, but only AudioItem gets a click action; other
        // entries have their listener cleared and are made unclickable.
        playPauseIcon.isVisible = item is AudioItem<*> || item is FeedItemWrapper<*>
        if (item is AudioItem) {
            playPauseIcon.setOnClickListener { actionHandler.toggleAudio(item) }
        } else {
            playPauseIcon.setOnClickListener(null)
            playPauseIcon.isClickable = false
        }

        // Duration is in seconds and is formatted as elapsed time. For example, 125 becomes
        // "02:05". It is null for non-wrapper entries and for wrappers without a duration.
        val duration = (item as? FeedItemWrapper<FeedItem>)?.duration?.let { DateUtils.formatElapsedTime(it.toLong()) }
        durationText?.setTextOrHide(duration)

    }

    /**
     * Hides both views but leaves the stored entry and any registered playback listener as they
     * are.
     */
    fun hide() {
        playPauseIcon.isVisible = false
        durationText?.isVisible = false
    }
}

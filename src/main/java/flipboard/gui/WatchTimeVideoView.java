/*
 * A VideoView that fixes its size from the video's aspect ratio and accumulates watch time.
 * playStartTime marks an open watch interval, with 0 meaning none. start opens an interval, and
 * pause, seeking and a stop seen by the progress poll close it, adding the elapsed time to
 * totalWatchedMillis. While playing, a Handler loop calls the progress and buffering listeners
 * every 400 ms. setVideoURI resets the totals.
 */
package flipboard.gui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.VideoView;

import flipboard.service.FlipboardManager;

/**
 * {@link VideoView} that keeps track of time spent watching the media.
 */
public class WatchTimeVideoView extends VideoView {

    public interface TouchListener {
        void onTouch();
    }

    public interface BufferingUpdateCallback {
        void onBufferingUpdate(int percent);
    }

    public interface PlaybackProgressListener {
        void onProgress(int percent);
    }


    private TouchListener touchListener;
    private PlaybackProgressListener progressListener;
    private BufferingUpdateCallback bufferingCallback;

    /**
     * These are the measured size until setAspectSize computes a real one.
     */
    private int videoWidth = 480;
    private int videoHeight = 360;
    /**
     * This stays -1 until start() reads the real duration, which happens only when a progress
     * listener is set.
     */
    private int duration = -1;

    /**
     * The time playback began (for watch time tracking). Set to
     * 0 when playback is paused.
     */
    long playStartTime;

    /**
     * Total watch time in milliseconds
     */
    private long totalWatchedMillis;

    private final Handler handler = new Handler();
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            notifyProgress();
        }
    };

    public WatchTimeVideoView(Context context, TouchListener touchListener, PlaybackProgressListener progressListener) {
        super(context);
        this.touchListener = touchListener;
        this.progressListener = progressListener;
    }

    /**
     * Nothing changes if either intrinsic dimension is 0. A rotateDegrees value of 2 fits the
     * video inside the screen in landscape. For example, 1920x1080 video on a 1080x2340 screen:
     * 1920*1080 < 1080*2340, so the width is 2073600/1080 = 1920 and the height is 1080. Any other
     * value uses the short screen side as the width, giving 1080*1080/1920 = 607.
     */
    public void setAspectSize(int intrinsicWidth, int intrinsicHeight, int rotateDegrees) {
        if (intrinsicWidth != 0 && intrinsicHeight != 0) {
            if (rotateDegrees == 2) {
                int shortSide = Math.min(FlipboardManager.getInstance().getScreenWidth(), FlipboardManager.getInstance().getScreenHeight());
                int longSide = Math.max(FlipboardManager.getInstance().getScreenWidth(), FlipboardManager.getInstance().getScreenHeight());
                int widthByHeight = intrinsicWidth * shortSide;
                int heightByWidth = intrinsicHeight * longSide;
                if (widthByHeight > heightByWidth) {
                    videoWidth = longSide;
                    videoHeight = heightByWidth / intrinsicWidth;
                } else {
                    videoWidth = widthByHeight / intrinsicHeight;
                    videoHeight = shortSide;
                }
            } else {
                videoWidth = Math.min(FlipboardManager.getInstance().getScreenWidth(), FlipboardManager.getInstance().getScreenHeight());
                videoHeight = videoWidth * intrinsicHeight / intrinsicWidth;
            }

            // The fixed surface size plus requestLayout make onMeasure report the new dimensions.
            getHolder().setFixedSize(videoWidth, videoHeight);
            requestLayout();
            invalidate();
        }
    }

    /**
     * While playing, the progress percentage is position*100/duration; for example, 30000 of
     * 120000 ms gives 25. The poll then reschedules itself after 400 ms. Once playback stops,
     * polling ends and the open watch interval is closed. If playing with neither listener set,
     * nothing runs and the loop stops.
     */
    void notifyProgress() {
        if (isPlaying() && (progressListener != null || bufferingCallback != null)) {
            if (progressListener != null) {
                progressListener.onProgress(getCurrentPosition() * 100 / duration);
            }
            if (bufferingCallback != null) {
                bufferingCallback.onBufferingUpdate(getBufferPercentage());
            }
            handler.postDelayed(progressRunnable, 400);
        } else if (!isPlaying()) {
            updateWatchedTime();
        }
    }

    /**
     * Resetting playStartTime to 0 makes repeated calls safe from double counting, because a
     * closed interval adds nothing.
     */
    void updateWatchedTime() {
        if (playStartTime != 0)
            totalWatchedMillis += SystemClock.elapsedRealtime() - playStartTime;
        playStartTime = 0;
    }

    /**
     * Get the total watched time in milliseconds, updating the current
     * watch time if we are currently playing.
     */
    public long getTotalWatchedTime() {
        // The interval is closed to bring the total up to date, then reopened if playback
        // continues, so the current session keeps counting.
        boolean open = playStartTime != 0;
        updateWatchedTime();
        if (open && isPlaying())
            playStartTime = SystemClock.elapsedRealtime();
        return totalWatchedMillis;
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The measure specs are ignored; the view always reports the computed video size.
        setMeasuredDimension(videoWidth, videoHeight);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // touchListener is called without a null check, so it must be supplied. Returning false
        // leaves the event unconsumed.
        touchListener.onTouch();
        return false;
    }

    @Override
    public void pause() {
        super.pause();
        // Pausing closes the open watch interval.
        updateWatchedTime();
    }

    public void setBufferingUpdateCallback(BufferingUpdateCallback bufferingCallback) {
        this.bufferingCallback = bufferingCallback;
    }

    @Override
    public void setMediaController(final MediaController controller) {
        super.setMediaController(controller);

        // Finds the platform MediaController's seek bar by its android resource id and replaces
        // that bar's listener.
        final SeekBar seekBar = (SeekBar) controller.findViewById(getResources().getIdentifier("mediacontroller_progress", "id", "android"));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // This listener takes the controller's place, so it seeks and refreshes the controller.
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // The long cast avoids int overflow. For example, a 3,600,000 ms duration
                    // times progress 1000 exceeds Integer.MAX_VALUE.
                    seekTo((int) ((long) getDuration() * progress / seekBar.getMax()));
                    controller.show();
                }
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                // Closing the interval at the start of a drag keeps drag time out of the total.
                // onStopTrackingTouch reopens it if playback continues.
                updateWatchedTime();
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                if (isPlaying())
                    playStartTime = SystemClock.elapsedRealtime();
            }
        });
    }

    @Override
    public void setVideoURI(Uri uri) {
        super.setVideoURI(uri);
        // A new source starts with no open interval and a zero total.
        playStartTime = 0;
        totalWatchedMillis = 0;
    }

    @Override
    public void start() {
        // Calling start while already playing does nothing. Duration, polling and the watch-time
        // interval are set up only when a progress listener exists.
        if (!isPlaying()) {
            super.start();
            if (progressListener != null) {
                duration = getDuration();
                // Clearing any pending poll before starting a new one prevents two loops from
                // running at once.
                handler.removeCallbacks(progressRunnable);
                notifyProgress();
                playStartTime = SystemClock.elapsedRealtime();
            }
        }
    }

}

/*
 * Animatable drawable that plays a Movie by drawing each frame into an offscreen bitmap and then
 * drawing that bitmap scaled to fill its bounds. While it runs, each draw schedules another
 * invalidation 44 ms later, so the animation keeps going only as long as it is drawn.
 */
package flipboard.gui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Movie;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.SystemClock;

import flipboard.service.FlipboardManager;

public class GifDrawable extends Drawable implements Animatable {
    private final Movie movie;
    private final int duration;
    private final Canvas frameCanvas;
    private final Bitmap frameBitmap;
    private Rect bounds;
    private long lastFrameTime;
    private int frameTime;
    private boolean playing;

    public GifDrawable(Movie movie) {
        this.movie = movie;

        // The offscreen frame is an RGB_565 bitmap at the movie's own size, so it has no alpha
        // channel.
        frameBitmap = Bitmap.createBitmap(movie.width(), movie.height(), Bitmap.Config.RGB_565);
        frameCanvas = new Canvas(frameBitmap);
        duration = movie.duration();
        bounds = getBounds();
    }

    @Override
    public void draw(Canvas canvas) {
        long currentTime = SystemClock.elapsedRealtime();
        // Playback time advances by the real time since the last draw and wraps at the duration.
        // For example, with duration 1000, frameTime 980 and 44 ms elapsed, the result is 1024 %
        // 1000 = 24. The first draw and any zero-duration movie stay on time 0.
        if (duration > 0 && lastFrameTime > 0) {
            long frameTimeDiff = currentTime - lastFrameTime;
            frameTime += frameTimeDiff;
            frameTime %= duration;
            movie.setTime(frameTime);
        }

        movie.draw(frameCanvas, 0, 0);

        canvas.save();
        int w = bounds.width();
        int h = bounds.height();
        float scaleX = (w / (float) movie.width());
        float scaleY = (h / (float) movie.height());
        // Taking the larger scale fills the bounds and crops the overflow equally on both sides.
        // For example, 200x100 bounds and a 100x100 movie give scale 2, a 200x200 image, left 0
        // and top -50.
        float scale = Math.max(scaleX, scaleY);
        int scaledWidth = (int) (movie.width() * scale);
        int scaledHeight = (int) (movie.height() * scale);
        int left = (w - scaledWidth) / 2;
        int top = (h - scaledHeight) / 2;
        canvas.translate(left, top);
        canvas.scale(scale, scale);
        canvas.drawBitmap(frameBitmap, 0, 0, null);
        canvas.restore();
        lastFrameTime = currentTime;

        // Redraws repeat only while the drawable is running; after stop, the next draw schedules
        // nothing.
        if (isRunning()) {
            FlipboardManager.getInstance2().postDelayed(new Runnable() {
                @Override
                public void run() {
                    invalidateSelf();
                }
            }, 44L);
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return movie.height();
    }

    @Override
    public int getIntrinsicWidth() {
        return movie.width();
    }

    @Override
    public void setAlpha(int alpha) {

    }

    @Override
    public void setColorFilter(ColorFilter cf) {

    }

    @Override
    public int getOpacity() {
        return PixelFormat.UNKNOWN;
    }

    /**
     * Starts playing and invalidates, so the next draw begins the delayed redraw cycle.
     */
    @Override
    public void start() {
        playing = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        playing = false;
    }

    @Override
    public boolean isRunning() {
        // A movie with no duration never counts as running, even after start.
        return movie.duration() > 0 && playing;
    }
}

/*
 * Each touch sequence gets a handler built from its down event, and the handler registers itself
 * as the manager's current touch. handleMove is then fed each move event and returns true once it
 * sees a fast enough horizontal fling in the layout's reading direction. Thresholds derived from
 * the system touch slop and screen density are static, shared by all instances.
 */
package ads;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import flipboard.service.FlipboardManager;

/**
 * Tracks a horizontal swipe or fling from raw touch coordinates.
 */

public class SwipeGestureHandler {
    private final boolean swipeEnabled;
    public boolean flingEnabled;

    private final long startTime;
    private float startX;
    private float lastX, lastY;
    private float totalDx, totalDy;
    private boolean cancelled;

    public boolean flung;
    public int pointerId;

    private static float density;
    private static int touchSlop;
    private static int minSwipeDistance;
    private static int maxDrift;
    private static int edgeSizePx;

    public SwipeGestureHandler(MotionEvent ev, boolean swipeEnabled, boolean flingEnabled) {
        this.swipeEnabled = swipeEnabled;
        this.flingEnabled = flingEnabled;
        startTime = ev.getEventTime();
        Context context = FlipboardManager.getInstance2().getAppContext();
        startX = ev.getRawX();
        lastX = ev.getRawX();
        lastY = ev.getRawY();
        FlipboardManager.getInstance2().setCurrentTouch(this);


        // A zero minSwipeDistance marks the static thresholds as not yet computed; a slop of 8 px
        // gives a minimum swipe of 40 px and a drift limit of 24 px.
        if (minSwipeDistance == 0) {
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            minSwipeDistance = touchSlop * 5;
            maxDrift = touchSlop * 3;

            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            density = dm.density;
            edgeSizePx = (int) (40 * density);
        }
    }

    public boolean handleMove(MotionEvent ev) {
        if (cancelled) {
            return false;
        }

        float prevX = lastX, prevY = lastY;
        lastX = ev.getRawX();
        lastY = ev.getRawY();
        totalDy += (lastY - prevY);
        // In right-to-left layouts leftward motion counts as positive, so totalDx grows in the
        // reading direction in both layouts.
        if (SocialUtils.isRtlLayoutEnabled()) {
            totalDx += prevX - lastX;
        } else {
            totalDx += lastX - prevX;
        }

        // With swiping off, moves are only accumulated for hasMoved.
        if (swipeEnabled) {
            if (ev.getPointerCount() > 1) {
                // Will not detect swipes with more than one pointer
                return false;
            }

            // Vertical drift that reaches maxDrift cancels for good, and later calls return false
            // at once.
            if (Math.abs(totalDy) >= maxDrift) {
                cancelled = true;
                return false;
            }

            long duration = ev.getEventTime() - startTime;
            if (totalDx < minSwipeDistance) {
                // Not a swipe yet
                return false;
            }

            // compute density-scaled velocity per second
            float velocity = totalDx / density;
            // Example: totalDx 400, density 2 and 200 ms give 200 / 200 * 1000 = 1000, above 850,
            // so it counts as a fling. A duration of 0 divides to infinity, which casts to
            // Integer.MAX_VALUE.
            int velocityInDpPerSecond = (int) (Math.abs(((int) (velocity + 0.5)) / (float) duration) * 1000);
            if (flingEnabled && velocityInDpPerSecond >= 850) {
                flung = true;
                return true;
            }
            // This is reached only once totalDx passes minSwipeDistance; a swipe that has not
            // become a fling within 500 ms is cancelled.
            if (duration >= 500) {
                cancelled = true;
            }
        }

        return false;
    }

    /**
     * True once either accumulated delta exceeds maxDrift in magnitude, whether or not swiping is
     * enabled.
     */
    public boolean hasMoved() {
        return Math.abs(totalDx) > maxDrift || Math.abs(totalDy) > maxDrift;
    }
}

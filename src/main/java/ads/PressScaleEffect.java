/*
 * Scales a view down to targetScale when a touch starts, then back to full size when it ends or is
 * cancelled, each over the given duration. The animating and releasePending flags pass state
 * between touch events and the animation listener, so a quick release waits for the scale-down to
 * finish.
 */
package ads;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.MotionEvent;
import android.view.View;

public class PressScaleEffect {
    private final View view;
    private final float targetScale;
    private final long duration;
    boolean animating = false;
    boolean releasePending = false;

    public PressScaleEffect(View view, float targetScale, long duration) {
        this.view = view;
        this.targetScale = targetScale;
        this.duration = duration;
    }

    private void scaleDown() {
        animating = true;
        view.animate()
                .scaleX(targetScale)
                .scaleY(targetScale)
                .setDuration(duration)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        animating = false;
                        if (releasePending) {
                            releasePending = false;
                            scaleUp();
                        }
                    }
                });
    }

    void scaleUp() {
        view.animate()
                .scaleX(1.0f)
                .scaleY(1.0f)
                .setDuration(duration);
    }

    public void onTouchEvent(MotionEvent event) {
        // Only down, up and cancel matter; other actions, such as moves, leave the scale alone.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                scaleDown();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A release during the scale-down only sets releasePending; onAnimationEnd then
                // clears both flags and starts scaleUp, so the view reaches targetScale before
                // growing back.
                if(animating) {
                    releasePending = true;
                } else {
                    scaleUp();
                }
                break;
        }
    }
}

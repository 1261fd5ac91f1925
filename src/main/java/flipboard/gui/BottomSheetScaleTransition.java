/*
 * Scales the content behind a bottom sheet down as the sheet opens, and dims the sheet background
 * and uses a hardware layer only while the sheet is between its end positions.
 */
package flipboard.gui;

import android.graphics.Color;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.flipboard.bottomsheet.BottomSheetLayout;

import flipboard.service.FlipboardManager;

import com.flipboard.bottomsheet.BaseViewTransformer;

import res.Dimens;

import app.util.DisplayUtils;

public class BottomSheetScaleTransition extends BaseViewTransformer {
    /**
     * Scaling animation for bottom sheet transitions
     */
    @Override
    public void transformView(float offset, float prevOffset, float maxOffset, BottomSheetLayout bottomSheet, View bottomSheet2) {
        // On TV devices no transformation is applied.
        if (FlipboardManager.getInstance2().isTv()) return;

        // Progress is the offset as a share of maxOffset, capped at 1. Scale then runs from 1 down
        // to 0.9; for example, half the max offset gives progress 0.5 and scale 0.95.
        float process = Math.min(offset / maxOffset, 1);
        float scale = (1f - process) + (0.9f * process);

        bottomSheet2.setScaleX(scale);
        bottomSheet2.setScaleY(scale);

        // At rest, fully closed or at full height, the dim is cleared and the hardware layer
        // released.
        if (offset == 0 || offset == bottomSheet.getHeight()) {
            bottomSheet.setBackgroundColor(Color.TRANSPARENT);
            DisplayUtils.setLayerType(bottomSheet2, View.LAYER_TYPE_NONE);
        } else {
            bottomSheet.setBackgroundColor(ContextCompat.getColor(bottomSheet2.getContext(), Dimens.bottom_sheet_dim));
            DisplayUtils.setLayerType(bottomSheet2, View.LAYER_TYPE_HARDWARE);
        }

        //Compensate translation
        float translationY = (-(bottomSheet2.getHeight() * (1f - scale)) / 2f);
        // This adds up to 20 dp of downward shift. For example, a 1000 px view at scale 0.9 first
        // moves up 50 px to stay centred, then at full progress moves back down by 20 dp.
        translationY += process * 20 * bottomSheet2.getContext().getResources().getDisplayMetrics().density;
        bottomSheet2.setTranslationY(translationY);
    }
}

/*
 * Static helpers that send the current user's magazine changes through the accounts holder with a
 * FlapClient callback: deleting a magazine, adding or removing an item and following a magazine,
 * plus downscaling an image before sharing. Each call reads the singleton manager and user when it
 * runs. Only deletion handles the result itself, updating the local user and posting an event; the
 * others hand the result to the caller's callback.
 */
package ads;

import android.app.Activity;

import flipboard.activities.BaseActivity;
import flipboard.gui.board.BoardDialogs;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.FlapClient;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.UserOnlyTaskQ;
import flipboard.service.UserSession2;
import flipboard.util.Logger;

import java.io.IOException;
import java.util.Map;

public class MagazineActions {
    public static final Logger log = BaseActivity.log;

    public static void deleteMagazine(final BaseActivity activity, final String magazineKey) {
        final FlipboardManager flipboardManager = FlipboardManager.getInstance2();
        flipboardManager.getAccountsHolder().deleteMagazine(flipboardManager.getUser(), magazineKey, new FlapClient.ResponseCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                log.debug("magazine deleted %s", map);
                flipboardManager.getUser().removeMagazine(magazineKey);
                // Posting after removeMagazine lets event-bus listeners see the user without the
                // deleted magazine.
                UserSession2.eventBus.post(new UserOnlyTaskQ(FlipboardManager.getInstance2().getUser()));
            }

            @Override
            public void onError(String errorMessage) {
                // The dialog is deferred through runWhenReady rather than shown at once; the
                // failure is only logged, with no retry.
                FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                    @Override
                    public void run() {
                        BoardDialogs.showErrorDialog(activity);
                    }
                });
                log.debug("deleting magazine failed %s", errorMessage);
            }
        });
    }

    public static void addItemToMagazine(Section magazine, FeedItem item, FlapClient.ResponseCallback<Map<String, Object>> callback) {
        FlipboardManager flipboardManager = FlipboardManager.getInstance2();
        String magazineTarget = magazine.getMeta().getMagazineTarget();
        // Adding goes through promoteToCover with the target taken from the magazine section's
        // metadata.
        flipboardManager.getAccountsHolder().promoteToCover(flipboardManager.getUser(), magazineTarget, item, callback);
    }

    public static void removeItemFromMagazine(Section magazine, FeedItem item, FlapClient.ResponseCallback<Map<String, Object>> callback) {
        FlipboardManager flipboardManager = FlipboardManager.getInstance2();
        String target = SocialUtils.resolveMagazineTarget(magazine, item);
        // Removal needs a resolved target, and the user must own the magazine or be the item's
        // author; otherwise only a warning is logged and the callback is never called.
        if (target == null || (!magazine.isOwnedBy(flipboardManager.getUser()) && !item.isAuthor(flipboardManager.getUser()))) {
            Logger.main.warn("can't remove item %s from magazine %s", item.getTitle(), target);
        } else {
            flipboardManager.getAccountsHolder().removeItemFromMagazine(flipboardManager.getUser(), target, item, callback);
        }
    }

    public static void followMagazine(Magazine magazine, FlapClient.ResponseCallback<Map<String, Object>> callback) {
        // Following reuses promoteToCover with a null item, targeting the magazine itself.
        FlipboardManager.getInstance2().getAccountsHolder().promoteToCover(FlipboardManager.getInstance2().getUser(), magazine.magazineTarget, null, callback);
    }

    public static String downscaledImagePath(Activity context, String imagePath) {
        int maxPixels;
        // A device low on memory gets the smaller pixel cap.
        if (FlipboardManager.getInstance2().getNetworkManager().isLowMemory()) {
            maxPixels = 589824;
        } else {
            maxPixels = 2097152;
        }
        // Returns the path from downscaleImageForShare, or null when it throws IOException, which
        // is logged.
        try {
            return SocialUtils.downscaleImageForShare(context, imagePath, maxPixels);
        } catch (IOException e) {
            Logger.main.logException(e);
            return null;
        }
    }
}

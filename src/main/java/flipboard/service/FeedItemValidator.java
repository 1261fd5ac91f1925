/*
 * Decides whether a FeedItem can be shown, using type-specific checks that log a warning and
 * usually send the item's JSON to ErrorReporter when they fail. isValidItem is the entry point.
 * validateItem calls back into it for a status's original, a native ad's or activity's referenced
 * item, and each child of a group, so a nested failure is also reported at its own level. The
 * class also holds four static counters that ArticleWebViewClient bumps whenever it serves a web
 * request from cached or fetched bytes, and reportPreloadUsage drains them into usage events.
 */
package flipboard.service;

import flipboard.model.FeedItem;
import flipboard.toolbox.usage.UsageEvent;

import ads.ErrorReporter;

import app.util.CollectionUtils;

import flipboard.util.Logger;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import json.ItemDebugger;

public class FeedItemValidator {
    public static final List<String> itemTypes = CollectionUtils.listOf(
            "post", "status", "image", "video", "album", "audio", "section", "sectionCover"
    );
    public static final List<String> pageboxTypes = CollectionUtils.listOf(
            "pageboxList",
            "pageboxGrid",
            "pageboxAddService",
            "pageboxCreateAccount",
            "pageboxFindFriends",
            "pageboxCarousel",
            "pageboxCompleteProfile"
    );

    /**
     * Uses and byte totals for non-image and image responses served by
     * ArticleWebViewClient.buildCachedResponse. They are atomic so the request callbacks that add
     * to them and reportAndReset, which zeroes them, don't lose updates.
     */
    public static final AtomicInteger preloadedDataUses = new AtomicInteger();
    public static final AtomicLong preloadedDataItems = new AtomicLong();
    public static final AtomicInteger imageDataShares = new AtomicInteger();
    public static final AtomicLong imageDataBytes = new AtomicLong();

    /**
     * Unwraps only one level: an activity item becomes the item it refers to, which may be null,
     * and any other item or null is returned unchanged.
     */
    public static FeedItem resolveActivity(FeedItem item){
        if(item!=null && item.isActivityItem()){
            item = item.getRefersTo();
        }
        return item;
    }

    /**
     * The identity check matters: when findOriginal returns the item itself there is no separate
     * original, and validating it would recurse back here without end.
     */
    private static boolean hasValidOriginal(FeedItem item){
        FeedItem original = item.findOriginal();
        return original != item && isValidItem(original);
    }

    /**
     * Always validates with reporting on, so every failed check, including nested ones, reaches
     * ErrorReporter where its branch reports.
     */
    public static boolean isValidItem(FeedItem item) {
        return validateItem(item, true);
    }

    /**
     * Each branch pairs a type test with a failure test, so an item of that type that passes falls
     * through to the later generic checks. For example, a post with a title but a null among its
     * sub items still fails the null_child_item branch.
     */
    private static boolean validateItem(FeedItem item, boolean report) {
        if (item == null) {
            return false;
        }

        // A status fails only when all of these hold: it has no plain text, no URLs, and no
        // separate valid original.
        if (item.isStatus() && item.getPlainText() == null && (item.getUrls() == null || item.getUrls().isEmpty()) && !hasValidOriginal(item)) {
            Logger.main.warning("Got empty status update");
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("empty_status"), ItemDebugger.toJson(item));
            }
            return false;
        } else if (item.isPost() && (item.getStrippedTitle() == null || item.getStrippedTitle().isEmpty()) && (item.getStrippedExcerptText() == null || item.getStrippedExcerptText().isEmpty())) {
            Logger.main.warning("Got invalid post item");
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_post_item"), ItemDebugger.toJson(item));
            }
            return false;
        } else if (item.isImage() && item.getAvailableImage() == null) {
            Logger.main.warning("Got empty image");
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("empty_image"), ItemDebugger.toJson(item));
            }
            return false;
        } else if (item.isVideo() && (item.getCustomizerVideoUrl() == null && item.getAvailableImage() == null)) {
            Logger.main.warning("Got invalid video");
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_video"), ItemDebugger.toJson(item));
            }
            return false;
        } else if (item.isSection() && item.getDetailSectionLink() == null) {
            Logger.main.warning("Got invalid section link");
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("empty_section_link"), ItemDebugger.toJson(item));
            }
            return false;
        } else if (item.isNativeAd() && !isValidItem(item.getRefersTo())) {
            Logger.main.warning("Got invalid native ad");
            return false;
        } else if (item.isSectionCover() && !isValidSectionCover(item)) {
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_section_cover_item"), ItemDebugger.toJson(item));
            }
            Logger.main.warning("Got invalid section cover item");
            return false;
        } else if (item.isActivityItem() && !isValidItem(item.getRefersTo())) {
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_activity_item"), ItemDebugger.toJson(item));
            }
            Logger.main.warning("Got invalid section cover item");
            return false;
        } else if (item.isAlbum() && (item.getItems() == null || item.getItems().isEmpty())) {
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_album_item"), ItemDebugger.toJson(item));
            }
            Logger.main.warning("Got invalid album item");
            return false;
        } else if (item.isGroup()) {
            // Don't allow embedded groups or empty groups
            boolean valid = item.getItems() != null && !item.getItems().isEmpty();
            if (valid) {
                for (FeedItem child : item.getItems()) {
                    if (child == null) {
                        Logger.main.warning("Got item with sub items containing null");
                        valid = false;
                        break;
                    }
                    if (child.isGroup()) {
                        // Embedded group
                        Logger.main.warning("Got group item within group item");
                        valid = false;
                        break;
                    }
                    // Using &= instead of breaking keeps validating the remaining children, so
                    // each invalid child is logged and reported on its own.
                    valid &= isValidItem(child);
                }
            }
            if (!valid && report) {
                ErrorReporter.report(new IllegalArgumentException("invalid_franchise_item"), ItemDebugger.toJson(item));
                Logger.main.warning("Got invalid franchise item");
            }
            return valid;
        } else if (item.getItems() != null && item.getItems().contains(null)) {
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("null_child_item"), ItemDebugger.toJson(item));
            }
            Logger.main.warning("Got item with sub items containing null");
            return false;
        } else if (item.isActivityItem() && item.getRefersTo() == null) {
            if (report) {
                ErrorReporter.report(new IllegalArgumentException("activity_item_null_refersTo"), ItemDebugger.toJson(item));
            }
            return false;
        } else {
            return true;
        }
    }

    private static boolean isValidSectionCover(FeedItem item){
        // Requires the item's section and that section's remoteid to be non-null.
        return item.isSectionCover() & (item.getSection()!=null && item.getSection().remoteid!=null);
    }

    /**
     * The counters are read and zeroed with getAndSet. When no uses were counted, no event is sent
     * and the byte counter is left as is. Example: 3 uses totalling 12000 bytes yield one event
     * with view_count 3 and number_items 12000, and both counters go back to zero.
     */
    private static void reportAndReset(UsageEvent.EventAction action, AtomicInteger count, AtomicLong items, String displayStyle) {
        int c = count.getAndSet(0);
        if (c > 0) {
            UsageEvent event = UsageEvent.create(action, UsageEvent.EventCategory.general);
            event.set(UsageEvent.CommonEventData.display_style, displayStyle);
            event.set(UsageEvent.CommonEventData.number_items, items.getAndSet(0L));
            event.set(UsageEvent.CommonEventData.view_count, c);
            event.submit();
        }
    }

    /**
     * Sends at most two events, one for preloaded page data and one for shared image data, each
     * without a display style.
     */
    public static void reportPreloadUsage() {
        reportAndReset(UsageEvent.EventAction.use_preloaded_data, preloadedDataUses, preloadedDataItems, null);
        reportAndReset(UsageEvent.EventAction.share_image_data, imageDataShares, imageDataBytes, null);
    }
}

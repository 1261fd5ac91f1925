/*
 * Paces ads in a paged section feed: it counts new pages landed on since the last ad, decides when
 * to request the next ad, holds the received ad until enough pages have gone by, and then queues
 * it at a page index. Requests go to Flint, whose ad list is resolved through DfpAdHelper, or
 * straight to DFP on phones when a preference is set. Every result passes through createAdCallback
 * into pendingAd or, for native ads, unseenAd, and on to the callback given to create.
 * onPageLanded drives the cycle: it reports ads flipped past as skipped and the landed-on ad as
 * seen, and it triggers the next fetch. reinit must run first, because adsEnabled stays false and
 * adQueue null until it does; the counters are shared between methods under the instance lock.
 * Static helpers open ad links and report clicks, impressions and metrics to Flint, tracking URLs
 * and Firebase.
 */
package flipboard.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import app.dialog.DialogListenerAdapter;
import app.dialog.OptionsDialogFragment;
import app.usage.AdTracker;
import app.util.CollectionUtils;
import app.util.DisplayUtils;
import app.util.Strings;

import ads.DfpAdHelper;
import ads.ErrorReporter;
import ads.IntentFactory;

import res.Dimens2;
import res.StringRes;

import ads.AdQueryConfig;

import rx.NoOpObserver;
import rx.Subject;

import flipboard.activities.BaseActivity;
import flipboard.gui.AdViewHolder;
import flipboard.gui.MessageToast;
import flipboard.gui.board.AdHelper;
import flipboard.gui.board.BoardRenderContext;
import flipboard.gui.section.Group;
import flipboard.gui.section.SectionLauncher;
import flipboard.model.Ad;
import flipboard.model.AdHints;
import flipboard.model.AdUnit;
import flipboard.model.BrandSafetyKeys;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.util.ImageLoader;
import flipboard.util.Logger;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import androidx.fragment.app.DialogFragment;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Decides when ads are fetched and on which pages they are placed while flipping through a section.
 */
public class AdManager {
    public static final Logger LOG = Logger.create("admanager");

    /**
     * Fallback pacing in pages, returned when there is no section id or the config has no pacing
     * list for the section's key.
     */
    private static int defaultAdPacing = 7;
    /**
     * Static, so the accessibility state is read once per process by the first reinit and shared
     * by every instance; when touch exploration is on, reinit turns ads off.
     */
    private static Boolean cachedTouchExploration;
    /**
     *  adRequestParams is passed along with every ad request.
     */
    private final AdQueryConfig adRequestParams;
    /**
     * Used to pick the pacing key and to look up the Section whose meta supplies the root topic
     * and ad hints for a request.
     */
    private final String sectionId;
    /**
     * create passes null here, so instances built by create use the non-reading pacing key and
     * send no partner id.
     */
    private final FeedItem feedItem;
    /**
     * The received ad that has not been placed yet.
     */
    volatile PendingAd pendingAd;
    /**
     * Number of ads placed since the last reinit; used to pick the ad pacing.
     */
    private int pagesShown;
    /**
     * The on-going request, or null if there isn't one
     */
    volatile Disposable pendingRequest;
    /**
     * Counts distinct new pages landed on since the last ad; getNextAdToPlace and isNextAdReady
     * compare it with the ad's min_pages_before_shown.
     */
    private volatile int pagesShownSinceLastAd;
    /**
     * Adds up the item counts of those pages; in this class it is only reset and logged.
     */
    private volatile int itemsShownSinceLastAd;
    /**
     * Highest page index counted so far, or -1 after reinit when nothing has been counted;
     * flipping back to a lower index does not change it.
     */
    private volatile int lastPageIndexShown;
    /**
     * The page index of the last placed ad
     */
    volatile int lastAdPageIndex;
    /**
     * The page index of the page that is currently in view
     */
    private volatile int currentPageIndex;
    /**
     * The most recently placed or received ad.
     */
    volatile Ad lastAd;
    /**
     * The native ad that has been handed to the callback but has not been landed on yet.
     */
    public Ad unseenAd;
    /**
     * While true, onPageLanded updates its counters but does not start a fetch.
     */
    public Boolean flipInProgress = false;
    /**
     * While set, getNextAdToPlace returns null; it is set when a chosen ad still carries brand
     * safety keys and is cleared only through setAdsPaused.
     */
    private boolean adsPaused = false;
    /**
     * Never reassigned in this class, so every request and DFP load gets true for inline display.
     */
    private boolean showAdsInline = true;

    /**
     * Ads already assigned to pages, keyed by page
     */
    private AdQueue adQueue;
    /**
     * Set when a fetch was due but fewer than minPagesShownToFetchAd pages have been counted;
     * onPageLanded fetches once the counter catches up, and reinit clears it.
     */
    private boolean pendingFetchAd = false;
    /**
     * Emits ads that were clicked or had a metric logged.
     */
    public static final Subject<Ad> clickedAds = new Subject<>();
    /**
     * Stays false until reinit, which sets it from the enable-ads preference and the touch
     * exploration state; the public entry points return early while it is false.
     */
    private boolean adsEnabled;
    /**
     * Supplies the current screen size, used to pick an ad asset and to size requests.
     */
    private SizeProvider sizeProvider;
    /**
     * Receives each ad that createAdCallback accepts, native or not.
     */
    private Function1<PendingAd, Object> adCallback;

    public interface SizeProvider {

        /**
         * A zero width or height makes createAdCallback fall back to the full display size.
         */
        Point getScreenSize();
    }

    /**
     * Picks the page for the pending ad, one past the further of the current page and the last
     * page counted, and moves the ad into adQueue at that page. It returns null when ads are off
     * or paused, nothing is ready, or the ad is pinned to a later page. An expired ad is dropped
     * instead, and its replacement fetch reports it as unplaced. The method is synchronized with
     * the other state changes, and the nested fetchAdForPage call re-enters the same lock.
     */
    public synchronized PendingAd getNextAdToPlace(int currentPageIndex, List<String> flintbackupAdImpressionTrackingUrls, List<Group> groupedItems) {
        if (!adsEnabled || adsPaused) {
            return null;
        }
        LOG.debug("next ad %s, currentPageIndex=%s", pendingAd != null, currentPageIndex);
        // isNextAdReady is also true for an expired ad, which is what makes the discard branch
        // below reachable.
        if (isNextAdReady()) {
            PendingAd nextAdToPlace = pendingAd;
            Ad nextAdToDiscard = null;
            // Example: currentPageIndex 4 and lastPageIndexShown 6 give target page 7; if nothing
            // has been counted (-1), page 4 gives 5.
            int targetPageIndex = Math.max(currentPageIndex, lastPageIndexShown) + 1;
            if (nextAdToPlace != null) {
                Ad ad = nextAdToPlace.ad;
                long now = System.currentTimeMillis();
                if (ad.isExpired(now)) {
                    pendingAd = null;
                    LOG.info("nextAdToPlace: discarding expired ad, %s ms ago", now - ad.getTime());
                    nextAdToDiscard = ad;
                } else if (pagesShownSinceLastAd >= ad.min_pages_before_shown) {
                    // An ad whose page is already set beyond the target stays pending for a later
                    // call.
                    if (ad.getPage() > targetPageIndex) {
                        return null;
                    }
                    LOG.info("next ad at page index=%s lastPageIndexShown=%s pagesShownSinceLastAd=%s itemsShownSinceLastAd=%s", targetPageIndex, lastPageIndexShown, pagesShownSinceLastAd, itemsShownSinceLastAd);
                    // The page must be set before enqueue, because adQueue keys the ad by it and
                    // onPageLanded later compares against it through lastAd.
                    ad.setPage(targetPageIndex);
                    // In the brand safety case the ad stays in pendingAd and out of the queue, but
                    // it is still returned so the caller can act on it.
                    if (nextAdToPlace.brandSafetyKeys != null) {
                        // The ad still has brand safety keys, so pause ads
                        setAdsPaused(true);
                    } else {
                        // Move the ad into the queue
                        pendingAd = null;
                        lastAd = ad;
                        // From here onPageLanded reports the ad as skipped if the user flips past
                        // its page without landing on it.
                        adQueue.enqueue(targetPageIndex, nextAdToPlace);
                    }
                    return nextAdToPlace;
                }
            }
            // Set only in the expired branch above.
            if (nextAdToDiscard != null) {
                LOG.debug("No unplaced ad, trying to get a new one");
                // report the expired ad as unplaced and fetch a new one
                fetchAdForPage(false, currentPageIndex, nextAdToDiscard, pagesShownSinceLastAd, ImpressionType.UNPLACED, flintbackupAdImpressionTrackingUrls, groupedItems);
            }
        }
        return null;
    }

    /**
     * Drops the pending ad, or cancels the in-flight request, with no replacement; the -1 page is
     * never used because replace is false.
     */
    public void discardPendingAd() {
        discardUnplacedAd(-1, false, null);
    }

    /**
     * Discards the unplaced ad, or cancels the in-progress request, and fetches a replacement when asked to.
     */
    public void discardUnplacedAd(int pageIndex, boolean replace, List<String> flintbackupAdImpressionTrackingUrls) {
        if (!adsEnabled) {
            return;
        }
        PendingAd unplacedAd;
        boolean cancelledRequest;
        // Only the swap happens under the lock; the reporting and fetching below work on the local
        // copy.
        synchronized (this) {
            unplacedAd = null;
            if (pendingAd != null) {
                unplacedAd = pendingAd;
                pendingAd = null;
                cancelledRequest = false;
            } else if (pendingRequest != null) {
                // Disposing runs the doFinally step of the request chain, which clears
                // pendingRequest, so the replacement fetch below is not refused as a duplicate.
                pendingRequest.dispose();
                cancelledRequest = true;
            } else {
                cancelledRequest = false;
            }
        }
        if (unplacedAd != null) {
            LOG.debug("Discarding unplaced ad, replacing: " + replace);
            if (replace) {
                // The unplaced ad rides along as the landed-on ad, so its UNPLACED impression goes
                // out with the new request; the null grouped items give empty brand safety data.
                fetchAdForPage(false, pageIndex, unplacedAd.ad, pagesShownSinceLastAd, ImpressionType.UNPLACED, flintbackupAdImpressionTrackingUrls, null);
            } else {
                // Without a replacement the unplaced impression is reported on its own.
                recordImpression(unplacedAd.ad.getImpressionValue(), ImpressionType.UNPLACED, unplacedAd.ad.impression_tracking_urls, false, unplacedAd.ad, null);
            }
        } else if (replace && cancelledRequest) {
            LOG.info("discarding in progress ad");
            // The cancelled request had no ad yet, so the new fetch carries no impression.
            fetchAdForPage(false, pageIndex, null, pagesShownSinceLastAd, ImpressionType.UNPLACED, flintbackupAdImpressionTrackingUrls, null);
        } else {
            LOG.debug("no ad to discard");
        }
    }

    /**
     * Resets the ad state, for example after switching contexts. The pending ad is discarded first.
     */
    public void reinit(int currentPageIndex, int pagesShown, int itemsShown, List<String> flintbackupAdImpressionTrackingUrls, List<Group> groupedItems) {
        discardPendingAd();
        LOG.debug("Reinit ad manager");
        pendingAd = null;
        unseenAd = null;
        pendingFetchAd = false;
        pagesShownSinceLastAd = pagesShown;
        itemsShownSinceLastAd = itemsShown;
        // -1 marks that no page has been counted and no ad placed; getAdInsertionRange and
        // placeAdAtPage both rely on it.
        lastPageIndexShown = -1;
        lastAd = null;
        lastAdPageIndex = -1;
        pendingRequest = null;
        this.currentPageIndex = -1;
        this.pagesShown = 0;
        // Starts with an empty queue; ads queued before this call are not reported here.
        adQueue = new AdQueue();
        adsEnabled = FlipboardManager.getInstance2().getPrefs().getBoolean("pref_key_enable_ads", true);
        if (cachedTouchExploration == null) {
            AccessibilityManager am = (AccessibilityManager) FlipboardManager.getInstance2().getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            // Once cached, later changes to the accessibility setting do not affect this check.
            cachedTouchExploration = am.isTouchExplorationEnabled();
        }
        adsEnabled = adsEnabled && !cachedTouchExploration;

        // With this config flag the first ad is requested at startup with landedAtStartupPage set;
        // without it onPageLanded fetches the first ad on the first non-ad page.
        if (adsEnabled && ConfigAccess.getConfig().getDisableRenderRateFlipBeforeFirstAd()) {
            // Request the first ad right away
            fetchAdForPage(true, currentPageIndex, null, pagesShown, null, flintbackupAdImpressionTrackingUrls, groupedItems);
        }

    }


    public synchronized void setAdsPaused(boolean isPaused) {
        adsPaused = isPaused;
    }

    /**
     * Whether the pending ad has expired or enough pages have been shown since the last ad to place it.
     */
    public boolean isNextAdReady() {
        if (!adsEnabled) {
            return false;
        }
        boolean ready = false;
        PendingAd nextAd = pendingAd;
        if (nextAd != null) {
            long now = System.currentTimeMillis();
            if (nextAd.ad.isExpired(now) || pagesShownSinceLastAd >= nextAd.ad.min_pages_before_shown) {
                ready = true;
            }
        }
        return ready;
    }

    /**
     * Creates an AdManager for a section.
     */
    public static AdManager create(String sectionId, SizeProvider sizeProvider, Function1<PendingAd, Object> adCallback) {
        AdQueryConfig adRequestParams = new AdQueryConfig(true, true, true, true, true);
        return new AdManager(sectionId, null, adRequestParams, sizeProvider, adCallback);
    }

    /**
     * Only stores its arguments; counters, the queue and the enabled flag are set up by reinit.
     */
    private AdManager(String sectionId, FeedItem feedItem, AdQueryConfig adRequestParams, SizeProvider sizeProvider, Function1<PendingAd, Object> adCallback) {
        this.sectionId = sectionId;
        this.feedItem = feedItem;
        this.adRequestParams = adRequestParams;
        this.sizeProvider = sizeProvider;
        this.adCallback = adCallback;
    }

    /**
     * Called when a page is landed on. Ads that were skipped over are reported, the page counters are updated and
     * the next ad is fetched when enough pages have been shown.
     *
     * @param page         the page index
     * @param currentItems the number of items on the page
     */
    public void onPageLanded(int page, Ad pageAd, int currentItems, BaseActivity b, List<String> landedOnFlipbackupAdImpressionTrackingUrls, List<Group> groupedItems, Function1<Ad, Unit> headlineAd) {
        if (!adsEnabled) {
            return;
        }

        // Ads that were skipped over are placed and reported as skipped
        for (PendingAd skippedAd : adQueue.getAdsBetween(currentPageIndex, page)) {
            placeAdAtPage(skippedAd.ad, page, headlineAd);

            recordImpression(skippedAd.ad.getImpressionValue(), ImpressionType.SKIPPED, skippedAd.ad.impression_tracking_urls, false, skippedAd.ad, null);
            // pagesShown counts placed ads and is the index into the pacing list, so each
            // placement can move to the next pacing value.
            pagesShown++;
        }

        // Place the landed-on ad
        if (headlineAd != null && pageAd != null) {
            placeAdAtPage(pageAd, page, headlineAd);
            pagesShown++;
        }
        int adPacing = getAdPacing();
        int adPrepFlipping = AdHelper.getAdPrep();
        // The ad prep value brings the fetch forward: pacing 7 with prep 3 means fetching after 4
        // new pages, so the ad can arrive before it is due. A prep of -1 means fetch at once (0).
        int minPagesShownToFetchAd = adPrepFlipping != -1 ? CollectionUtils.clamp(adPacing - adPrepFlipping, 0, adPacing) : 0;
        boolean fetchNextAd;
        // -1 means the page count was not reset in this call; the fetch step then sends
        // pagesShownSinceLastAd.
        int pagesShownSinceAdForFetch = -1;
        Ad nextAdToDiscard = null;
        synchronized (this) {
            this.currentPageIndex = page;
            if (pageAd != null) {
                // Landing on the native ad that was handed out clears unseenAd, which unblocks new
                // requests.
                if (pageAd == unseenAd) {
                    unseenAd = null;
                    LOG.debug("landed on ad, making it no longer unseen: %s", pageAd);
                }
                // True when an ad has been received and either no page has been counted yet or
                // counting has reached that ad's page.
                boolean alreadyGotAd = lastAd != null && (lastPageIndexShown == -1 || lastPageIndexShown >= lastAd.getPage());
                // landed on the last ad with nothing pending: restart the counters
                if (pendingAd == null && pendingRequest == null && alreadyGotAd && unseenAd == null && !pendingFetchAd) {
                    fetchNextAd = minPagesShownToFetchAd == 0;
                    if (!fetchNextAd) {
                        pendingFetchAd = true;
                    }
                    pagesShownSinceLastAd = 0;
                    itemsShownSinceLastAd = 0;
                    lastPageIndexShown = page;
                    LOG.info("landed last ad at index %s, minPagesShownToFetchAd %s", page, minPagesShownToFetchAd);
                } else {
                    fetchNextAd = false;
                }
            } else {
                // count the page if it has not been shown before
                if (lastPageIndexShown < 0 || page > lastPageIndexShown) {
                    pagesShownSinceLastAd++;
                    itemsShownSinceLastAd += currentItems;
                    lastPageIndexShown = page;
                }
                // A fetch is considered only when no ad is pending, no request is running and no
                // native ad is waiting to be seen.
                if (pendingAd == null && pendingRequest == null && unseenAd == null) {
                    if (lastAd == null && !ConfigAccess.getConfig().getDisableRenderRateFlipBeforeFirstAd()) {
                        // get the first ad
                        fetchNextAd = true;
                        LOG.info("landed on first flip");
                    } else if (!pendingFetchAd) {
                        // Landing on a non-ad page at or beyond the last ad's page means that ad
                        // was passed without landing on it.
                        if (lastAd != null && page >= lastAd.getPage()) {
                            // we skipped past the last ad, so counting restarts at this page
                            pagesShownSinceLastAd = 1;
                            itemsShownSinceLastAd = currentItems;
                            lastPageIndexShown = page;
                            // Zero makes the request send no minimum pages value, since
                            // requestAdFromFlint sends it only when positive.
                            pagesShownSinceAdForFetch = 0;
                            LOG.info("resetting page counting because we skipped past last ad, page index %s, minPagesShownToFetchAd=%s", page, minPagesShownToFetchAd);
                            // This page already counts as 1, so a threshold of 0 or 1 is met at
                            // once.
                            if (minPagesShownToFetchAd <= 1) {
                                fetchNextAd = true;
                            } else {
                                // wait for more pages before fetching
                                fetchNextAd = false;
                                pendingFetchAd = true;
                            }
                        } else {
                            fetchNextAd = false;
                        }
                    } else if (pagesShownSinceLastAd >= minPagesShownToFetchAd) {
                        // we have a pending fetch, and we've shown enough pages, time to get the ad so it is (hopefully) ready by the next flip
                        fetchNextAd = true;
                    } else {
                        fetchNextAd = false;
                    }
                } else {
                    fetchNextAd = false;
                }
            }
            // A fetch is also held back while a flip is in progress, and is subject to the
            // insertion range check.
            fetchNextAd = fetchNextAd && !flipInProgress && isInsertionRangeValid(groupedItems);
        }
        LOG.info("landed on page index=%s landedOnAd=%s, fetchNextAd=%s, pendingFetchAd=%s, pagesShownSinceLastAd=%s lastPageIndexShown=%s, groupedItems %s, itemsShownSinceLastAd=%s unseenNativeAd=%s nextAdToPlace=%s",
                page,
                pageAd != null,
                fetchNextAd,
                pendingFetchAd,
                pagesShownSinceLastAd,
                lastPageIndexShown,
                groupedItems != null ? groupedItems.size() : 0,
                itemsShownSinceLastAd,
                unseenAd != null ? "true" : "false",
                pendingAd != null ? pendingAd.ad : nextAdToDiscard
        );

        ImpressionType impressionType = ImpressionType.IMPRESSION;
        // impressions for VAST, MRAID and DFP native ads are not recorded here
        boolean showLandedOnAd = !(pageAd != null && pageAd.item != null &&
                (pageAd.item.getVAST() != null
                        || pageAd.item.isMraidAd() || pageAd.item.isMraidAdx()
                        || pageAd.item.getDfpNativeCustomTemplateAd() != null)
        );
        if (fetchNextAd) {
            // Reset our pending fetch
            pendingFetchAd = false;
            if (pagesShownSinceAdForFetch < 0) {
                // If we did not reset the page count we use the current value
                pagesShownSinceAdForFetch = pagesShownSinceLastAd;
            }
            // When fetching, the landed ad's impression travels with the request instead of being
            // recorded separately; the Firebase event is logged here.
            if (pageAd != null && showLandedOnAd) {
                // the landed-on ad's impression is sent with the request for the next ad
                fetchAdForPage(false, page, pageAd, pagesShownSinceAdForFetch, impressionType, landedOnFlipbackupAdImpressionTrackingUrls, groupedItems);
                logImpressionEvent(pageAd, impressionType);
            } else {
                fetchAdForPage(false, page, null, pagesShownSinceAdForFetch, impressionType, landedOnFlipbackupAdImpressionTrackingUrls, groupedItems);
            }
            // Debug preference that shows a toast with the counters behind each fetch.
            if (FlipboardManager.getInstance2().getPrefs().getBoolean("pref_key_enable_ad_fetch_toast", false)) {
                MessageToast.showMessageOnActivity(b, "Fetching next ad after " + pagesShownSinceLastAd + " pages since last ad, Ad Prep=" + adPrepFlipping + " Ad Pacing=" + adPacing);
            }
        } else if (pageAd != null && showLandedOnAd) {
            recordImpression(pageAd.getImpressionValue(), impressionType, pageAd.impression_tracking_urls, false, pageAd, null);
        }
    }

    /**
     * Returns the inclusive page range where the next ad may go, clipped to pageCount, or null
     * when content is not brand safe or the range is empty. Example: last ad at 3, pacing 7, last
     * page counted 5 and range 4 give (11, 14); with pageCount 12 that becomes (11, 12); with
     * pageCount 8 it becomes (4, 8). A range of 1 gives start equal to end, and so null.
     */
    private Pair<Integer, Integer> getAdInsertionRange(int pageCount) {
        if (!AdHelper.isBrandSafe(false)) {
            return null;
        }
        int range = AdHelper.getAdInsertionRangeFlipping();

        // the range starts after the last ad plus the pacing, or after the last page shown
        int indexStart = 1 + Math.max(lastAdPageIndex + getAdPacing(), lastPageIndexShown);
        int indexEnd = indexStart + range - 1;

        if (indexStart > pageCount) {
            LOG.debug("[Get Ad Insertion Range] ad insertion range start was beyond set of grouped items");
            indexStart = Math.max(pageCount - range, 0);
        }
        if (indexEnd > pageCount) {
            LOG.debug("[Get Ad Insertion Range] ad insertion range end was beyond set of grouped items");
            indexEnd = pageCount;
        }
        if (indexEnd - indexStart > 0) {
            return new Pair<>(indexStart, indexEnd);
        } else {
            return null;
        }
    }

    /**
     * The number of ads placed so far selects the entry of the section's pacing list; the native
     * launcher table is not used here.
     */
    private int getAdPacing() {
        return getPacingForSection(sectionId, pagesShown, false, feedItem != null);
    }

    /**
     * Returns the ad pacing for a given section.
     * If not set this is the default
     */
    public static int getPacingForSection(String sectionId, int pagesShownSinceLastAd, boolean isNativeLauncher, boolean isReading) {
        if (sectionId == null) {
            return defaultAdPacing;
        }

        String uri = getPacingKey(sectionId, isReading);
        Map<String, List<Integer>> pacing = isNativeLauncher ? ConfigAccess.getConfig().getAdPacingNGL() : ConfigAccess.getConfig().getAdPacing();
        List<Integer> sectionPacing = pacing.get(uri);
        if (sectionPacing == null) {
            return defaultAdPacing;
        } else {
            // Past the end of the list, use its last value
            return sectionPacing.get(pagesShownSinceLastAd >= sectionPacing.size() ? sectionPacing.size() - 1 : pagesShownSinceLastAd);
        }
    }

    /**
     * The cover stories section uses the home feed key; other sections use the article key when
     * reading and the feed key otherwise.
     */
    private static String getPacingKey(String sectionId, boolean isReading) {
        return "auth/flipboard/coverstories".equals(sectionId) ? "homefeed" : isReading ? "article" : "feed";
    }

    /**
     * Routes an ad click by its target; a null click value does nothing, and a value that matches
     * no branch is ignored.
     */
    public static void openAdLink(final BaseActivity baseActivity, Section section, final Ad ad, String originalClickValue) {
        if (originalClickValue == null) {
            return;
        }

        // Deep-link ads and store links open through a plain VIEW intent, tagged with the origin
        // section when one is known.
        if (ad.deeplink_clicks || originalClickValue.startsWith("market:")) {
            final Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(originalClickValue));
            if (section != null) {
                intent.putExtra("extra_origin_section_id", section.getSectionId());
            }
            intent.putExtra("flipboard_nav_from", "advertisement");
            baseActivity.startActivity(intent);
        } else if (originalClickValue.startsWith("flipboard:")) {
            final Uri uri = Uri.parse(originalClickValue);
            final String lastPathSegment = uri.getLastPathSegment();
            // A showSection link without a last path segment does nothing; the referrer falls back
            // to advertisement when the query has none.
            if ("showSection".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty(lastPathSegment)) {
                    final String sectionTitle = uri.getQueryParameter("title");
                    final String imageUrl = uri.getQueryParameter("imageURL");
                    final String sectionRefer = "advertisement";
                    String referer = uri.getQueryParameter("referrer");
                    referer = TextUtils.isEmpty(referer) ? sectionRefer : referer;

                    SectionLauncher.createFromSectionDetailsWithAd(lastPathSegment, null, sectionTitle,
                            "flipboard", imageUrl, ad, section).open(baseActivity, referer);
                }
            } else if ("addsection".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty(lastPathSegment)) {
                    final OptionsDialogFragment optionsDialogFragment = new OptionsDialogFragment();
                    optionsDialogFragment.setTitle(baseActivity.getString(StringRes.follow_section_title));
                    final String sectionTitle = uri.getQueryParameter("title");
                    if (TextUtils.isEmpty(sectionTitle)) {
                        optionsDialogFragment.setMessage(baseActivity.getString(StringRes.follow_section_message));
                    } else {
                        optionsDialogFragment.setMessage(Strings.format(baseActivity.getString(StringRes.follow_section_message_format), sectionTitle));
                    }
                    optionsDialogFragment.setPositiveButtonText(StringRes.follow);
                    optionsDialogFragment.setNegativeButtonText(StringRes.cancel);
                    optionsDialogFragment.setListener(new DialogListenerAdapter() {
                        @Override
                        public void onPositiveClick(DialogFragment dialog) {
                            FlipboardUrlHandler.addSectionFromUrl(baseActivity, uri);
                        }
                    });
                    optionsDialogFragment.showIfAlive(baseActivity, "ad_follow_section");
                }
            } else if (!FlipboardUrlHandler.handleUrl(baseActivity, uri, "advertisement", null)) {
                IntentFactory.openAdDetail(baseActivity, originalClickValue, ad, section);
            }
        } else if (Patterns.WEB_URL.matcher(originalClickValue).matches()) {
            IntentFactory.openAdDetail(baseActivity, originalClickValue, ad, section);
        }
    }

    /**
     * An ad together with its display state: the chosen asset, the rendered view, a backup ad used
     * by replaceUnsafeAd, and brand safety keys, which pause placement while set.
     */
    public static class PendingAd {
        public final Ad ad;
        public Ad.Asset asset;
        public AdViewHolder<? extends View> viewHolder;
        public View view;
        public Ad backupAd;
        // Brand safety keys attached to this ad
        public BrandSafetyKeys brandSafetyKeys;

        public PendingAd(Ad ad, Ad.Asset asset) {
            this.ad = ad;
            this.asset = asset;
        }

        /**
         * Recomputes the asset for a new screen size; the true flag differs from the false passed
         * when the ad is first received.
         */
        public void updateBestAsset(int screenWide, int screenHigh) {
            asset = ad.getBestAssetToDisplay(screenWide, screenHigh, true);
        }

        /**
         * Leaves asset null, so AdQueue files this ad in the slot just before its page.
         */
        public PendingAd(Ad ad) {
            this.ad = ad;
        }
    }

    /**
     * The kinds of impressions that are reported for an ad.
     */
    public enum ImpressionType {
        IMPRESSION("impression"),
        SKIPPED("skipped"),
        UNPLACED("unplaced");

        /**
         * Sent to Flint as the impression type of a request or event; Firebase event names are
         * mapped separately in logImpressionEvent.
         */
        public final String key;

        ImpressionType(String key) {
            this.key = key;
        }
    }

    /**
     * The native format's own click handling runs on the UI thread, and the shared click reporting
     * runs on the calling thread.
     */
    public static void handleNativeAdClick(final String originalClickValue, final List<String> clickTrackingUrls, Ad ad, final NativeCustomFormatAd nativeCustomTemplateAd, final String assetName, boolean isMiniature) {
        if (nativeCustomTemplateAd != null) {
            // Need to run this on the UI thread
            DisplayUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    nativeCustomTemplateAd.performClick(assetName);
                }
            });
        }
        logAdClick(originalClickValue, clickTrackingUrls, ad, isMiniature);
    }

    /**
     * Reports a click to the ad tracker, Flint (when enabled by config and a click value exists),
     * the click tracking URLs and Firebase. It also emits the ad to clickedAds so displayed views
     * can refresh. A Flint failure is only logged.
     */
    public static void logAdClick(final String originalClickValue, final List<String> clickTrackingUrls, final Ad ad, boolean isMiniature) {
        LOG.info("logging ad click");
        AdTracker.trackClick(ad);

        if (ConfigAccess.getConfig().getSendAdUsageEventsToFlint() && !TextUtils.isEmpty(originalClickValue)) {
            FlintApi.fetchFlintObject(originalClickValue, System.currentTimeMillis(), isMiniature)
                    .subscribeOn(Schedulers.io())
                    .subscribe(new NoOpObserver<FlintObject>() {
                        @Override
                        public void onError(Throwable e) {
                            LOG.warn("ad click request failed with error: %s", e.getMessage());
                        }
                    });
        }
        if (clickTrackingUrls != null && !clickTrackingUrls.isEmpty()) {
            fireTrackingUrls(clickTrackingUrls);
        }

        if (ad != null) {
            // this will cause the ad view to update for this clicked ad if it is being displayed
            clickedAds.emit(ad);
        }

        // log click event on Firebase
        Bundle eventData = new Bundle();
        if (ad != null) {
            eventData.putString("content_type", ad.ad_type);
        }
        FlipboardManager.getInstance2().getFirebaseAnalytics().logEvent("click_ad", eventData);
    }

    /**
     * Reports an impression at most once per ad, guarded by impressionLogged. A DFP native ad seen
     * as IMPRESSION records through the DFP SDK once the manager is ready and starts Open
     * Measurement on the view; an impression value goes to the tracker, Flint and, for IMPRESSION
     * only, the tracking URLs. When neither path applies, the flag stays false and a later call
     * can still report.
     */
    private static void logImpression(final String originalImpressionValue, final long impressionTime, final ImpressionType impressionType, final List<String> impressionTracking, final boolean isMiniature, final Ad ad, View view) {
        if (ad.impressionLogged) {
            // don't log impression more than one time for the Ad
            return;
        }
        // try and send out an impression for the native ad if we have one
        if (ad.item != null && ad.item.getDfpNativeCustomTemplateAd() != null && impressionType == ImpressionType.IMPRESSION) {
            // The flag is set before the deferred recording, so a second call in the meantime
            // returns early.
            ad.impressionLogged = true;
            final NativeCustomFormatAd nativeCustomTemplateAd = ad.item.getDfpNativeCustomTemplateAd();
            FlipboardManager.getInstance2().runWhenReady(new Runnable() {
                @Override
                public void run() {
                    ad.item.getDfpNativeCustomTemplateAd().recordImpression();
                }
            });
            // Open Measurement is skipped for the one custom format id listed here.
            if (nativeCustomTemplateAd != null && !"11863818".equals(nativeCustomTemplateAd.getCustomFormatId())) {
                NativeCustomFormatAd.DisplayOpenMeasurement measurement = null;
                try {
                    measurement = nativeCustomTemplateAd.getDisplayOpenMeasurement();
                } catch (Exception e) {
                    // The error report is labelled with each asset name and its text, joined by
                    // dashes, plus the format id.
                    String labelForAsset = nativeCustomTemplateAd.getAvailableAssetNames().stream().map(assetName -> formatAssetLabel(nativeCustomTemplateAd, assetName)).collect(Collectors.joining("-"));
                    ErrorReporter.report(e, String.format("%s - %s", labelForAsset, nativeCustomTemplateAd.getCustomFormatId()));
                }
                // Measurement starts only when a view is given; impressions recorded without a
                // view get no measurement.
                if (measurement != null && view != null) {
                    // Display measurement
                    measurement.setView(view);
                    measurement.start();
                }
            }
        }
        if (originalImpressionValue != null) {
            ad.impressionLogged = true;
            // Without a view, the application context is used for tracking.
            AdTracker.trackImpression(ad, originalImpressionValue, impressionType, view != null ? view.getContext() : FlipboardManager.getInstance2().getContext());
            if (ConfigAccess.getConfig().getSendAdUsageEventsToFlint()) {
                FlintApi.fetchFlintEvent(originalImpressionValue, impressionType != null ? impressionType.key : null, impressionTime, isMiniature, ad.impressionReason)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new NoOpObserver<FlintObject>() {
                            @Override
                            public void onError(Throwable throwable) {
                                LOG.error("IMPRESSION FAIL %s", throwable.getMessage());
                            }
                        });
            }
            if (impressionType == ImpressionType.IMPRESSION && impressionTracking != null && !impressionTracking.isEmpty()) {
                fireTrackingUrls(impressionTracking);
            }
        }
        // The Firebase event follows either path, since both set the flag.
        if (ad.impressionLogged) {
            // log impression event on Firebase
            logImpressionEvent(ad, impressionType);
        }
    }

    /**
     * Maps the impression type to its Firebase event name and logs it with the ad type.
     */
    private static void logImpressionEvent(Ad ad, ImpressionType impressionType) {
        String eventName = null;

        switch (impressionType) {
            case IMPRESSION:
                eventName = "see_ad";
                break;
            case SKIPPED:
                eventName = "skipped_ad";
                break;
            case UNPLACED:
                eventName = "unplaced_ad";
                break;
        }
        // log impression event on Firebase
        Bundle eventData = new Bundle();
        eventData.putString("content_type", ad.ad_type);
        FlipboardManager.getInstance2().getFirebaseAnalytics().logEvent(eventName, eventData);
    }

    private static String formatAssetLabel(NativeCustomFormatAd nativeCustomTemplateAd, String asset) {
        return String.format("%s : %s", asset, nativeCustomTemplateAd.getText(asset));
    }

    /**
     * Null or empty entries are skipped; each URL is loaded on behalf of the current user.
     */
    public static void fireTrackingUrls(List<String> impressionTracking) {
        for (String url : impressionTracking) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            FlipboardManager.getInstance2().getAccountsHolder().loadUrl(FlipboardManager.getInstance2().getUser(), url);
        }
    }

    /**
     * Stamps the impression with the current time before reporting it.
     */
    public static void recordImpression(String originalImpressionValue, ImpressionType impressionType, List<String> impressionTracking, boolean isMiniature, Ad ad, View view) {
        logImpression(originalImpressionValue, System.currentTimeMillis(), impressionType, impressionTracking,
                isMiniature, ad, view);
    }

    /**
     * Posts a metric for a non-empty ad value to Flint; itemIndex is sent as the duration, and
     * viewable becomes 1, 0 or null. A video ad is also emitted to clickedAds so its view can
     * update. Failures are only logged.
     */
    private static void logAdMetric(String originalAdValue, final long metricTime, long loadTime, Integer itemIndex, Ad ad, boolean isVideoAd, Integer videoAdPlayTime, Boolean viewable, final boolean isMiniature) {
        if (TextUtils.isEmpty(originalAdValue)) {
            return;
        }
        LOG.info("logging ad metric: " + originalAdValue);
        Integer duration = itemIndex;
        FlintApi.postMetric(originalAdValue, loadTime, metricTime, duration, videoAdPlayTime,
                viewable != null ? (viewable ? 1 : 0) : null, isMiniature)
                        .subscribeOn(Schedulers.io()).subscribe(new NoOpObserver<FlintObject>() {
            @Override
            public void onError(Throwable throwable) {
                LOG.error("IMPRESSION FAIL %s", throwable.getMessage());
            }
        });
        if (isVideoAd && ad != null) {
            // notify observers that this ad was updated
            clickedAds.emit(ad);
        }
    }

    /**
     * Logs an ad metric together with its load time.
     */
    public static void logTimedAdMetric(String originalAdValue, long loadTime, Ad sentAd, boolean isVideoAd, Boolean viewable, boolean isMiniature) {
        logAdMetric(originalAdValue, System.currentTimeMillis(), loadTime, null, sentAd, isVideoAd, null, viewable, isMiniature);
    }

    /**
     * Sends a load time of 0 along with the metric.
     */
    public static void logAdMetricNow(String originalAdValue, Ad sentAd, boolean isVideoAd, Boolean viewable, final boolean isMiniature) {
        logAdMetric(originalAdValue, System.currentTimeMillis(), 0, null, sentAd, isVideoAd, null, viewable, isMiniature);
    }

    /**
     * Leaves viewability unset, so Flint receives null for it.
     */
    public static void logAdMetricSimple(String originalAdValue, Ad sentAd, boolean isVideoAd, final boolean isMiniature) {
        logAdMetricNow(originalAdValue, sentAd, isVideoAd, null, isMiniature);
    }

    /**
     * The values go into different slots of logAdMetric: videoAdPlayTime as the load time,
     * viewTime as the duration, and visibleDuration as the play time.
     */
    public static void logAdMetricWithValues(String originalAdValue, long videoAdPlayTime, Integer viewTime, Integer visibleDuration, final boolean isMiniature) {
        logAdMetric(originalAdValue, System.currentTimeMillis(), videoAdPlayTime, viewTime, null, false, visibleDuration, null, isMiniature);
    }

    /**
     * Observer for requested ads. The received ad is kept if no other ad is pending, otherwise it is reported as
     * unplaced.
     */
    private NoOpObserver<AdManager.PendingAd> createAdCallback() {
        return new NoOpObserver<AdManager.PendingAd>() {

            @Override public void onValue(PendingAd receivedAd) {
                // the pacing is set once the ad has been resolved
                int pagingIncrement = getAdPacing();
                final Ad ad = receivedAd.ad;
                ad.min_items_before_shown = pagingIncrement;
                ad.min_pages_before_shown = pagingIncrement;
                boolean storedPendingAd = false;
                Ad.Asset assetToPreFetch = null;
                synchronized (AdManager.this) {
                    if (receivedAd.ad != null && pendingAd == null) {
                        // The receive time is what isExpired later measures against.
                        receivedAd.ad.setTime(System.currentTimeMillis());
                        // native ads are not kept as the pending ad
                        if (!receivedAd.ad.isNative()) {
                            // Get the screen size when the Ad was rendered.
                            Point adDisplaySize = sizeProvider.getScreenSize();
                            // We don't have the size yet so use the display size instead
                            if (adDisplaySize.x == 0 || adDisplaySize.y == 0) {
                                adDisplaySize.set(DisplayUtils.getScreenWidth(), DisplayUtils.getScreenHeight());
                            }
                            receivedAd.asset = receivedAd.ad.getBestAssetToDisplay(adDisplaySize.x, adDisplaySize.y, false);
                            assetToPreFetch = receivedAd.asset;
                            pendingAd = receivedAd;
                        }
                        // Set for native ads too, even though pendingAd stays empty for them.
                        storedPendingAd = true;
                    }
                }
                LOG.info("[AD-RECEIVED] Got an Ad: ad type=" + ad.ad_type + ", min_pages_before_shown=" + ad.min_pages_before_shown);
                if (storedPendingAd) {
                    // The unseenAd check runs outside the lock.
                    if (ad.isNative()) {
                        if (unseenAd == null) {
                            lastAd = ad;
                            unseenAd = ad;
                            adCallback.invoke(receivedAd);
                        } else {
                            // Another native ad is still unseen, so this one is reported as unplaced.
                            recordImpression(receivedAd.ad.getImpressionValue(), ImpressionType.UNPLACED, receivedAd.ad.impression_tracking_urls, false, receivedAd.ad, null);
                        }
                    } else {
                        adCallback.invoke(receivedAd);
                    }
                } else {
                    // mark that Ad was unplaced as we got one but are discarding it immediately
                    if (receivedAd.ad != null) {
                        recordImpression(receivedAd.ad.getImpressionValue(), ImpressionType.UNPLACED, receivedAd.ad.impression_tracking_urls, false, receivedAd.ad, null);
                    }
                }

                // Prefetch the image asset
                if (assetToPreFetch != null) {
                    ImageLoader.createBuilder(FlipboardManager.getInstance2().getContext()).load(assetToPreFetch.url).prefetch();
                }
            }

            @Override
            public void onError(Throwable exception) {
                LOG.error("QUERY FAIL %s", exception.getMessage());
            }
        };
    }

    /**
     * Returns the screen size in dp with the title bar height taken off the height, as used for ad
     * requests.
     */
    private Pair<Integer, Integer> getAdSizePixels() {
        // determine which type of image to set
        Point adDisplaySize = sizeProvider.getScreenSize();
        Context context = FlipboardManager.getInstance2().getContext();
        int titleBarHeight = FlipboardManager.getInstance2().getResources().getDimensionPixelSize(Dimens2.title_bar_height);
        int screenWide = DisplayUtils.pixelsToDp(adDisplaySize.x, context);
        int screenHigh = DisplayUtils.pixelsToDp(adDisplaySize.y - titleBarHeight, context);
        return new Pair<>(screenWide, screenHigh);
    }

    /**
     * Builds brand safety data and neighboring source URLs from the pages around the insertion
     * range, then requests the ad. It goes straight to DFP on phones with the direct-request
     * preference, and to Flint otherwise. On the Flint path the landed-on ad's impression, if not
     * logged yet, is attached and the ad is marked logged first, so logImpression will not report
     * it again.
     */
    private synchronized void fetchAdForPage(boolean landedAtStartupPage, int page, Ad landedOnAd, int minimumPagesShown, AdManager.ImpressionType impressionType, List<String> flintbackupAdImpressionTrackingUrls, List<Group> groupedItems) {
        BoardRenderContext brandSafetyInfo = buildBrandSafetyInfo(groupedItems);
        Collection<String> tags = brandSafetyInfo.getBrandSafetyTags();
        LOG.debug("Brand Safety Tags " + tags.toString() + " Keywords:" + brandSafetyInfo.getKeywords().toString() + " Adjacent topics:" + brandSafetyInfo.getAdjacentTopics().toString());
        List<String> neighboringUrls = getNeighboringUrls(groupedItems);
        LOG.debug("[Neighboring URLs] " + neighboringUrls);
        boolean isDfpDirectEnabled = FlipboardManager.getInstance2().getPrefs().getBoolean("pref_key_enable_dfp_direct_request", false);
        if (FlipboardManager.getInstance2().isPhone() && isDfpDirectEnabled) {
            requestDfpAd(brandSafetyInfo, neighboringUrls);
        } else {
            String impressionKey = null;
            List<String> impressionTracking = null;
            AdManager.ImpressionType impressionTypeToReport = null;
            // send previous ad impression before we request a new one
            if (landedOnAd != null && !landedOnAd.impressionLogged) {
                impressionKey = landedOnAd.getImpressionValue();
                impressionTracking = landedOnAd.impression_tracking_urls;
                impressionTypeToReport = impressionType;
                landedOnAd.impressionLogged = true;
            }
            requestAdFromFlint(landedAtStartupPage, page, impressionKey, minimumPagesShown, impressionTypeToReport, impressionTracking, flintbackupAdImpressionTrackingUrls, brandSafetyInfo, neighboringUrls);
        }
    }

    /**
     * Requests an ad directly from DFP through a placeholder redirect ad.
     */
    private synchronized void requestDfpAd(BoardRenderContext brandSafetyInfo, List<String> neighboringUrls) {
        if (pendingRequest == null && unseenAd == null) {
            LOG.info("[AD-REQUEST-START] Requesting Ad from DFP...");
            Section section = FlipboardManager.getInstance2().getUser().getSectionById(sectionId);
            Pair<Integer, Integer> adSizePixels = getAdSizePixels();
            int screenWidth = adSizePixels.first;
            int screenHeight = adSizePixels.second;
            // placeholder ad that redirects to DFP
            List<Ad> ads = new ArrayList<>();
            Ad ad = new Ad();
            ad.ad_type = "native";
            ad.sub_type = "dfp_redirect";
            FeedItem feedItem = new FeedItem();
            feedItem.setType("dfp-redirect");
            ad.item = feedItem;
            ads.add(ad);
            pendingRequest = (Disposable) DfpAdHelper.loadDfpAdSequence(ads, screenWidth, screenHeight, false,
                    showAdsInline, false, adRequestParams, neighboringUrls, section, this.feedItem,
                            pagesShown + 1, brandSafetyInfo)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.io())
                    .doFinally(() -> AdManager.this.clearRequest())
                    .subscribeWith(createAdCallback());
        } else {
            Throwable exception = new RuntimeException("Tried to get an ad when there was already a request in progress or there is an unseen ads");
            exception.printStackTrace();
            ErrorReporter.report(exception, null);
        }
    }

    /**
     * Collects tags, keywords, adjacent topics and source URLs from the page before the insertion
     * range through its end, and marks each of those groups as checked. Example: range (11, 14)
     * reads pages 10 to 14. The range is computed against size - 1, so the last index read stays
     * inside the list. With no grouped items or no range, every set is empty and the URL and safe
     * flag are null.
     */
    private BoardRenderContext buildBrandSafetyInfo(List<Group> groupedItems) {
        Set<String> brandSafetyTags = new HashSet<>();
        Set<String> brandSafetyKeywords = new HashSet<>();
        Set<String> brandSafetyAdjacentTopics = new HashSet<>();
        Set<String> sourceUrls = new HashSet<>();
        Boolean safeContent = null;
        String insertionPointSourceURL = null;
        Pair<Integer, Integer> adInsertionRange = (groupedItems == null || groupedItems.isEmpty()) ? null : getAdInsertionRange(groupedItems.size() - 1);

        LOG.debug("[REQUEST-PREPARE] Gathering Brand Safety Tags, groupedItems " + (groupedItems != null ? groupedItems.size() : 0));

        if (isInsertionRangeValid(groupedItems) && adInsertionRange != null) {
            LOG.debug("Brand Safety Ad insertion range {" + adInsertionRange.first + " , " + adInsertionRange.second + "}");
            // collect the brand safety data from the page before the range through its end
            for (int pageIndex = adInsertionRange.first > 0 ? adInsertionRange.first - 1 : 0; pageIndex <= adInsertionRange.second; pageIndex++) {
                Group group = groupedItems.get(pageIndex);
                group.isBrandSafetyOk = true;
                for (final FeedItem item : group.getItems()) {
                    brandSafetyTags.addAll(item.getBrandSafetyTags());
                    brandSafetyKeywords.addAll(item.getBrandSafetyKeywords());
                    brandSafetyAdjacentTopics.addAll(item.getBrandSafetyAdjacentTopics());
                    sourceUrls.add(item.getSourceURL());
                    // Items are checked until one has a non-null source URL; that URL becomes the
                    // insertion point, and safeContent comes from the tags of the items checked so
                    // far.
                    if (insertionPointSourceURL == null) {
                        insertionPointSourceURL = item.getSourceURL();
                        // b:clean marks brand safe content
                        if (!item.getBrandSafetyTags().isEmpty()) {
                            // Stays null when the item has no tags, so unknown content is not
                            // reported as unsafe.
                            safeContent = item.getBrandSafetyTags().contains("b:clean");
                        }
                    }
                    // Dump out the items used for building brand safety keywords
                    LOG.debug(">>> Brand Safety page index " + pageIndex + " item: " + item.getStrippedTitle());
                }
            }
        }

        return new BoardRenderContext(brandSafetyTags, brandSafetyKeywords, brandSafetyAdjacentTopics,
                sourceUrls.stream().filter(Objects::nonNull).collect(Collectors.toSet()), insertionPointSourceURL, safeContent);
    }


    // Only false when there is an insertion range but no grouped items
    private boolean isInsertionRangeValid(List<Group> groupedItems) {
        Pair<Integer, Integer> adInsertionRange = (groupedItems == null || groupedItems.isEmpty()) ? null : getAdInsertionRange(groupedItems.size());
        return adInsertionRange == null || groupedItems != null;
    }

    /**
     * Returns the non-null source URLs of items from one page before the insertion range up to,
     * but not including, its end page. Example: range (11, 14) with 20 pages reads pages 10 to 13.
     * With no groups or no range, the list is empty.
     */
    private List<String> getNeighboringUrls(List<Group> groupedItems) {
        if (groupedItems != null && !groupedItems.isEmpty()) {
            Pair<Integer, Integer> adInsertionRange = getAdInsertionRange(groupedItems.size());
            if (adInsertionRange == null) {
                return Collections.emptyList();
            }
            int indexStart = adInsertionRange.first > 0 ? adInsertionRange.first - 1 : 0;
            // The end is clipped to the list size because subList takes an exclusive end index.
            int indexEnd = groupedItems.size() < adInsertionRange.second ? groupedItems.size() : adInsertionRange.second;

            LOG.debug(String.format("[Neighboring Urls] (Start Range: %d) (End Range: %d) (Grouped Items Size: %d)", indexStart, indexEnd, groupedItems.size()));
            return groupedItems.subList(indexStart, indexEnd).stream().limit(indexEnd - indexStart).flatMap(AdManager::streamItems).map(FeedItem::getSourceURL)
                    .filter(AdManager::isNonNull).collect(Collectors.toList());
        } else {
            return Collections.emptyList();
        }
    }

    private static boolean isNonNull(String url) {
        return url != null;
    }

    private static Stream<FeedItem> streamItems(Group group) {
        return group.getItems().stream();
    }

    /**
     * Runs from doFinally in both request chains.
     */
    private void clearRequest() {
        pendingRequest = null;
    }

    /**
     * Requests the next ad from Flint. The impression of the landed-on ad, if any, is sent with the request.
     */
    private synchronized void requestAdFromFlint(boolean landedOnStartPage, int page, String originalAdValue, int minimumPagesShown, AdManager.ImpressionType impressionType, List<String> landedOnAdImpressionTrackingUrls, List<String> landedOnFlipbackupAdImpressionTrackingUrls, BoardRenderContext brandSafetyInfo, List<String> neighboringUrls) {
        // pending request, skip it
        if (pendingRequest != null) {
            Throwable exception = new RuntimeException("Tried to get an ad when there was already a request in progress");
            exception.printStackTrace();
            ErrorReporter.report(exception, null);
            return;
        }
        final long startFetchedTime = System.currentTimeMillis();
        LOG.info("[AD-REQUEST-START] Requesting ad from Flint...");
        String partnerId = feedItem != null ? feedItem.getPartnerID() : null;
        Section section = FlipboardManager.getInstance2().getUser().getSectionById(sectionId);
        String contentRootTopic = section != null && section.hasTopic() && !section.isRootTopicHidden() ? section.getMeta().getRootTopic() : null;
        // An impression type without a value still sends the type and a timestamp, with a null
        // value.
        boolean hasImpression = originalAdValue != null || impressionType != null;
        Pair<Integer, Integer> adSizePixels = getAdSizePixels();
        int screenWide = adSizePixels.first.intValue();
        int screenHigh = adSizePixels.second.intValue();
        // build ad params here for flint
        AdHints hints = section != null ? section.getMeta().getAdHints() : null;
        AdUnit dfpAdUnit = hints != null ? DfpAdHelper.findDfpAdUnit(hints) : null;
        // pagesShown + 1 is the position of the ad being requested, as in the DFP path.
        Map<String, Object> adParams = AdHelper.buildAdParams(false, false, pagesShown + 1, showAdsInline, dfpAdUnit, brandSafetyInfo, null, null);
        pendingRequest = FlintApi.requestSectionAd(sectionId, partnerId, landedOnFlipbackupAdImpressionTrackingUrls,
                page,
                hasImpression ? originalAdValue : null,
                hasImpression && impressionType != null ? impressionType.key : null,
                hasImpression ? System.currentTimeMillis() : null,
                minimumPagesShown > 0 ? minimumPagesShown : null,
                contentRootTopic,
                landedOnStartPage ? landedOnStartPage : null,
                false,
                false, adParams, showAdsInline, null)
                .subscribeOn(Schedulers.io())
                .doOnNext(new Consumer<FlintObject>() {
                    @Override
                    public void accept(FlintObject adresult) {
                        List<Ad> ads = adresult.ads;
                        if (ads == null || ads.isEmpty()) {
                            // Throwing here turns an empty result into an error, which
                            // createAdCallback's onError only logs.
                            throw new RuntimeException("No ad key in result object:");
                        }
                    }
                })
                .flatMap(new Function<FlintObject, Observable<PendingAd>>() {
                    @Override
                    public Observable<PendingAd> apply(FlintObject result) {
                        final List<Ad> ads = result.ads;
                        Ad firstDfpAd = null;
                        for (Ad curAd : ads) {
                            // Example: ads [redirect, A, B] make A the first DFP ad.
                            if (firstDfpAd == null && !"dfp_redirect".equals(curAd.sub_type)) {
                                firstDfpAd = curAd;
                            }
                            // measure the time since the request was started
                            long flintReceivedTime = System.currentTimeMillis();
                            long flintQueryTime = flintReceivedTime - startFetchedTime;
                            // Every ad gets the time elapsed since the request started.
                            curAd.setLoadingTime(flintQueryTime);
                        }
                        boolean foundDfpAd = firstDfpAd != null && firstDfpAd.flcpm != null;
                        // When the first non-redirect ad has an flcpm value, only that ad is
                        // loaded; otherwise the whole list is tried in sequence.
                        if (foundDfpAd) {
                            return DfpAdHelper.loadFirstDfpAd(ads, screenWide, screenHigh, false,
                                    showAdsInline, false, adRequestParams, neighboringUrls, section, feedItem,
                                    pagesShown + 1, brandSafetyInfo);
                        } else {
                            return DfpAdHelper.loadDfpAdSequence(ads, screenWide, screenHigh, false,
                                    showAdsInline, false, adRequestParams, neighboringUrls, section, feedItem,
                                    pagesShown + 1, brandSafetyInfo);
                        }

                    }
                })
                .doFinally(this::clearRequest)
                .subscribeWith(createAdCallback());
        // The landed-on ad's tracking URLs fire once the request is subscribed, and only for an
        // IMPRESSION.
        if (impressionType == ImpressionType.IMPRESSION && landedOnAdImpressionTrackingUrls != null && !landedOnAdImpressionTrackingUrls.isEmpty()) {
            fireTrackingUrls(landedOnAdImpressionTrackingUrls);
        }
    }


    /**
     * Page index of the last placed ad
     */
    public int getLastAdPageIndex() {
        return lastAdPageIndex;
    }

    /**
     * -1 until a new page has been counted after reinit.
     */
    public int getLastPageIndexShown() {
        return lastPageIndexShown;
    }

    /**
     * Takes the ad out of the pending slot and queues it at its page.
     */
    public void placePendingAd(PendingAd placedAd) {
        pendingAd = null;
        lastAd = placedAd.ad;
        adQueue.enqueue(lastAd.getPage(), placedAd);
    }

    /**
     * Replaces an ad that failed the brand safety check with its Flint backup ad, or with a no-ad.
     */
    @SuppressLint("CheckResult")
    public void replaceUnsafeAd(PendingAd unsafeAd, int pageIndex, List<Group> groupedItems) {
        unseenAd = null;
        pendingAd = null;
        if (unsafeAd.backupAd != null) {
            LOG.debug("> Replacing it with the Flint backup Ad");
            unsafeAd.backupAd.impressionReason = "brand_safety_flint_ad";
            List<Ad> ads = new ArrayList<>();
            ads.add(unsafeAd.backupAd);
            DfpAdHelper.loadDfpAdSequence(ads, 0, 0, false, showAdsInline, false, adRequestParams, Collections.emptyList(), null, feedItem, pagesShown + 1, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createAdCallback());
        } else {
            LOG.debug("> Replacing it with a no-ad");
            List<Ad> ads = new ArrayList<>();
            Ad ad = unsafeAd.ad;
            ad.ad_type = "no-ad";
            ad.item = null;
            ad.impressionReason = "brand_safety_dropped";
            ads.add(ad);
            DfpAdHelper.loadDfpAdSequence(ads, 0, 0, false, showAdsInline, false, adRequestParams, Collections.emptyList(), null, feedItem, pagesShown + 1, null)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(createAdCallback());
        }
    }

    private void placeAdAtPage(Ad ad, int page, Function1<Ad, Unit> headlineAdCallback) {
        // native ads are placed on the landed page
        int adPage = ad.isNative() ? page : ad.getPage();
        // Only a page past the one right after the last ad counts: with the last ad at 5, page 7
        // is placed but page 6 is not.
        if (adPage > lastAdPageIndex + 1) {
            if (headlineAdCallback != null) {
                headlineAdCallback.invoke(ad);
            }
            // A no-ad records one page earlier, so the insertion range starts one page sooner
            // after it.
            lastAdPageIndex = ad.isNoAd() ? adPage - 1 : adPage;
        }
    }

    /**
     * Ads keyed by page. Ads without an asset are stored in the slot just before their page's slot.
     */
    static class AdQueue {

        private TreeMap<Integer, PendingAd> adsByPosition = new TreeMap<Integer, AdManager.PendingAd>();

        public Collection<PendingAd> getAdsBetween(int from, int to) {
            if (to > from) {
                // The map's sub-view is returned, so the result reflects later changes to the
                // queue.
                return adsByPosition.subMap(from * 2, false, to * 2, false).values();
            } else {
                return adsByPosition.subMap(to * 2, false, from * 2, false).values();
            }
        }

        public void enqueue(int page, PendingAd ad) {
            if (ad.asset == null) {
                adsByPosition.put(page * 2 - 1, ad);
            } else {
                adsByPosition.put(page * 2, ad);
            }
        }
    }
}

package flipboard.model;

import android.net.Uri;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeCustomFormatAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import flipboard.gui.section.item.DiscoModStyle;
import flipboard.model.ads.AdSize;
import flipboard.service.AdManager;
import flipboard.service.UserSession2;
import json.SerializableModel;

/**
 * One item of a feed as the server sends it (post, status, image, video, album, section link,
 * group of items, ad...). The fields carry the server's JSON names; the predicates are read from
 * the "type" field and the other data. The ad fields further down are set on the client while an
 * ad is prepared.
 */
public class FeedItem extends ItemFromServer {

    /** Told when an item's commentary (likes, comments, shares) changes. */
    public interface CommentaryChangedObserver {
        void onCommentaryChanged(FeedItem item);
    }

    /** Commentary older than this is fetched again. */
    private static final long COMMENTARY_MAX_AGE_MS = 5 * 60 * 1000L;

    public String id;
    /** The id of the section a group (franchise) stands for. */
    public String remoteid;
    public String type;
    public String feedType;
    public String service;
    public String title;
    public String description;
    public String subtitle;
    public String caption;
    public String strippedExcerptText;
    public String captionText;
    public String plainText;
    /** The text of a comment entry of an item's commentary. */
    public String text;
    public String topicName;
    public String sourceAMPURL;
    public String sourceDomain;
    public String webUrl;
    public List<String> urls;
    public String partnerID;
    public String sectionID;
    public long dateCreated;
    /**
     * Set on the "metadata" entry that ends a section in a streamed feed: the key of the next page
     * (null at the end) and whether the feed can't be loaded further.
     */
    public String pageKey;
    public boolean neverLoadMore;
    public String errormessage;
    /**
     * Also on the metadata entry: the user's state revision on the server, the action the server
     * asks for ("relogin" to the section's service), and the section's sidebar groups (its counts).
     */
    public Integer revision;
    public String action;
    public List<SidebarGroup> sidebarGroups;

    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public FeedSectionLink authorSectionLink;
    /** The magazine the item was flipped into, for items shown as added to a magazine. */
    public FeedSectionLink magazineSectionLink;
    public FeedSectionLink topicSectionLink;
    public String verifiedType;

    public Image image;
    public FeedSectionLink section;
    public List<FeedSectionLink> sectionLinks;
    public List<FeedSectionLink> relatedTopics = new ArrayList<>();
    public FeedSectionLink optOutSectionLink;
    /** The id to send when the user opts out of a group (franchise). */
    public String optOutId;
    public FeedReason reason;
    public Map<String, Object> additionalUsage;
    public Customizer customizer;
    public FeedItemRenderHints itemRenderHints;
    public FeedItemRenderHints groupRenderHints;

    public FeedItem refersTo;
    public List<FeedItem> items;
    public List<FeedItem> referredByItems;
    public List<FeedItem> crossPosts;

    /** How the item shows who added it: "add" (flipped in), "like" or "tweet". */
    public String attributionType;
    public boolean isRetweetText;
    public boolean isFromMastodon;
    /** For a reply (a Mastodon status), the id of the status it answers. */
    public String inReplyToID;
    public boolean isFromThirdPartyService;

    public boolean canReply;
    public boolean canRead;
    public boolean canUnread;
    public boolean isRead;
    public boolean canMute;
    public boolean canLike;
    public boolean canUnlike;
    public boolean canShare;
    public boolean canShareLink;
    public boolean canSaveImage;
    public boolean isLiked;
    public boolean isBookmarked;
    public boolean pinned;
    public boolean paywall;
    public boolean preselected;
    /** The price of a product item, as shown. */
    public String itemPrice;
    public int nsfw;

    public String videoUrl;
    public String h264URL;
    public String mimeType;
    public int duration;
    public DiscoModStyle discoModStyle;

    public CommentaryResult.Item<FeedItem> commentary;
    public AdMetricValues metricValues;
    public String sectionIdToReportWhenFlagged;
    /** Where the server put this group into the feed. */
    public Integer itemInsertIndex;

    // Ad content, from the ad server or filled in from a GAM template.
    public String VAST;
    public String script;
    public AdSize size;
    public List<DfpAdSize> dfp_ad_sizes;
    public String dfp_unit_id;
    public String clickValue;
    public List<String> clickTrackingUrls;
    public String impressionValue;
    public List<String> impression;
    public AdHints adhints;
    public String callToActionText;
    public String advertiserName;
    public String presentedBy;
    public String sponsoredBy;
    public String sponsorUrl;
    public boolean isSponsoredByBrand;
    public boolean isSponsoredUrlClickout;
    public boolean isSponsoredStoryboard;
    public boolean brandSafetyAd;
    public List<String> brandSafetyTags = new ArrayList<>();
    public List<String> brandSafetyKeywords = new ArrayList<>();
    public List<String> brandSafetyAdjacentTopics = new ArrayList<>();
    public boolean hideCaretIcon;

    // Set on the client while an ad is prepared; never sent or stored.
    public transient AdManager.PendingAd adHolder;
    public transient NativeCustomFormatAd dfpNativeCustomTemplateAd;
    public transient NativeAd dfpUnifiedNativeAd;
    public transient Uri sponsoredItemLogoImageUrlDarkMode;
    public transient Uri sponsoredItemLogoImageUrlLightMode;

    private transient List<CommentaryChangedObserver> observers;
    private transient long commentaryFetchedAt;

    public FeedItem() {
    }

    public FeedItem(String type) {
        this.type = type;
    }

    // --- type predicates ---

    public boolean isType(String type) {
        return type != null && type.equals(this.type);
    }

    public boolean isPost() {
        return isType("post");
    }

    public boolean isStatus() {
        return isType("status");
    }

    public boolean isImage() {
        return isType("image");
    }

    public boolean isVideo() {
        return isType("video");
    }

    public boolean isAudio() {
        return isType("audio");
    }

    public boolean isAlbum() {
        return isType("album");
    }

    /** The entry that ends a section's items in a streamed feed, carrying its paging data. */
    public boolean isMetadata() {
        return isType("metadata");
    }

    public boolean isSection() {
        return isType("section");
    }

    public boolean isSectionCover() {
        return isType("sectionCover");
    }

    public boolean isGroup() {
        return isType("group");
    }

    public boolean isActivityItem() {
        return isType("activity");
    }

    public boolean isDiscoMod() {
        return isType("discoMod");
    }

    public boolean isCinemaLoop() {
        return isType("cinemaLoop");
    }

    public boolean isNativeAd() {
        return isType("native-ad");
    }

    public boolean isNativeAdx() {
        return isType("native-adx");
    }

    public boolean isMraidAd() {
        return isType("mraid");
    }

    public boolean isMraidAdx() {
        return isType("mraid-adx");
    }

    public boolean isDfpRedirect() {
        return isType("dfp-redirect");
    }

    public boolean isVast() {
        return VAST != null;
    }

    public boolean isVideoAd() {
        return isVideo() || isVast();
    }

    /** A 1x1 MRAID ad is sized by its view and covers the whole page. */
    public boolean isMraidFullBleed() {
        return isMraidAd() && size != null && size.width == 1 && size.height == 1;
    }

    public boolean isDfpCustomTemplateAd() {
        return dfpNativeCustomTemplateAd != null;
    }

    public boolean isSponsoredByBrand() {
        return isSponsoredByBrand;
    }

    public boolean isAMP() {
        return sourceAMPURL != null;
    }

    public boolean isAttributionAdd() {
        return "add".equals(attributionType);
    }

    public boolean isAttributionLike() {
        return "like".equals(attributionType);
    }

    public boolean isAttributionTweet() {
        return "tweet".equals(attributionType);
    }

    public boolean isGoogleReaderItem() {
        return "googlereader".equals(service);
    }

    public boolean hasSocialContext() {
        return socialActivityId != null;
    }

    // --- wrapped items ---

    /**
     * The item the social actions act on: the item an activity or a native ad wraps, else the
     * item itself.
     */
    public FeedItem getPrimaryItem() {
        if ((isActivityItem() || isNativeAd()) && refersTo != null) {
            return refersTo.getPrimaryItem();
        }
        return this;
    }

    /**
     * The original a status refers to (a retweet or an added item), followed down to the end.
     * Gives the item itself when it refers to nothing.
     */
    public FeedItem findOriginal() {
        FeedItem item = this;
        while (item.refersTo != null && item.refersTo != item) {
            item = item.refersTo;
        }
        return item;
    }

    public FeedItem getFirstAttributionItem() {
        return referredByItems != null && !referredByItems.isEmpty() ? referredByItems.get(0) : null;
    }

    /** The first of the items that refer to this one that flipped it into a magazine. */
    public FeedItem getFlipAttributionItem() {
        if (referredByItems != null) {
            for (FeedItem item : referredByItems) {
                if (item != null && item.isAttributionAdd()) {
                    return item;
                }
            }
        }
        return null;
    }

    public Ad getFlintAd() {
        return adHolder != null ? adHolder.ad : null;
    }

    /** The item's own metric URLs, else those of the ad that delivered it. */
    public AdMetricValues getAdMetricValues() {
        if (metricValues != null) {
            return metricValues;
        }
        Ad ad = getFlintAd();
        return ad != null ? ad.metricValues : null;
    }

    // --- plain accessors ---

    public String getId() {
        return id;
    }

    public String getIdString() {
        return id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    /** The title without markup. */
    public String getStrippedTitle() {
        return title != null ? title.replaceAll("<[^>]*>", "").trim() : null;
    }

    public String getStrippedExcerptText() {
        return strippedExcerptText;
    }

    public String getPlainText() {
        return plainText;
    }

    public List<String> getUrls() {
        return urls;
    }

    public String getSourceAMPURL() {
        return sourceAMPURL;
    }

    public String getSourceDomain() {
        return sourceDomain;
    }

    public String getService() {
        return service;
    }

    public String getUserid() {
        return userid;
    }

    public String getAuthorUsername() {
        return authorUsername;
    }

    public String getAuthorDisplayName() {
        return authorDisplayName;
    }

    public Image getAuthorImage() {
        return authorImage;
    }

    public FeedSectionLink getAuthorSectionLink() {
        return authorSectionLink;
    }

    public long getDateCreated() {
        return dateCreated;
    }

    public String getSectionID() {
        return sectionID;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public FeedSectionLink getSection() {
        return section;
    }

    public List<FeedSectionLink> getSectionLinks() {
        return sectionLinks;
    }

    /** The section a section item leads to. */
    public FeedSectionLink getDetailSectionLink() {
        if (section != null) {
            return section;
        }
        return sectionLinks != null && !sectionLinks.isEmpty() ? sectionLinks.get(0) : null;
    }

    public FeedItem getRefersTo() {
        return refersTo;
    }

    public List<FeedItem> getItems() {
        return items;
    }

    /** The item's image, else the image of the item it refers to. */
    public Image getAvailableImage() {
        if (image != null) {
            return image;
        }
        return refersTo != null && refersTo != this ? refersTo.getAvailableImage() : null;
    }

    public String getImageUrl() {
        Image available = getAvailableImage();
        return available != null ? available.getLargestAvailableUrl() : null;
    }

    public String getCustomizerVideoUrl() {
        return customizer != null && customizer.customizations != null ? customizer.customizations.videoUrl : null;
    }

    public String getH264URL() {
        return h264URL;
    }

    public String getVAST() {
        return VAST;
    }

    public String getScript() {
        return script;
    }

    public AdSize getSize() {
        return size;
    }

    public String getClickValue() {
        return clickValue;
    }

    public List<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    public AdMetricValues getMetricValues() {
        return metricValues;
    }

    public NativeCustomFormatAd getDfpNativeCustomTemplateAd() {
        return dfpNativeCustomTemplateAd;
    }

    public List<String> getBrandSafetyTags() {
        return brandSafetyTags;
    }

    public List<String> getBrandSafetyKeywords() {
        return brandSafetyKeywords;
    }

    public List<String> getBrandSafetyAdjacentTopics() {
        return brandSafetyAdjacentTopics;
    }

    public CommentaryResult.Item<FeedItem> getCommentary() {
        return commentary;
    }

    // --- social state ---

    public boolean getCanReply() {
        return canReply;
    }

    public boolean isLikeable() {
        return canLike;
    }

    public boolean isLiked() {
        return isLiked;
    }

    /** Sets the local like state; the commentary's like count follows and the observers are told. */
    public void setLiked(boolean liked) {
        if (liked == isLiked) {
            return;
        }
        isLiked = liked;
        if (commentary != null) {
            commentary.likeCount = Math.max(0, commentary.likeCount + (liked ? 1 : -1));
        }
        notifyObservers();
    }

    /** Unliking needs both the item and its service to allow it. */
    public boolean canUnlike(ConfigService service) {
        return canUnlike && service != null && service.canUnlike;
    }

    /** Sharing to a service needs the item to allow it and the service to support sharing. */
    public boolean canShare(ConfigService service) {
        return canShare && service != null && service.canShare;
    }

    public boolean canShareUrl() {
        return canShareLink && sourceURL != null;
    }

    /** The service whose social actions (like, reply) apply to this item. */
    public String socialServiceName() {
        return service != null ? service : "flipboard";
    }

    public boolean isAuthor(UserSession2 user) {
        return user != null && userid != null && userid.equals(user.uid);
    }

    public void setNewCommentary(CommentaryResult.Item<FeedItem> commentary, boolean notify) {
        this.commentary = commentary;
        commentaryFetchedAt = System.currentTimeMillis();
        if (notify) {
            notifyObservers();
        }
    }

    /** True when the commentary was never fetched or is older than the allowed age at [now]. */
    public boolean shouldFetchActivity(long now) {
        return commentaryFetchedAt == 0 || now - commentaryFetchedAt > COMMENTARY_MAX_AGE_MS;
    }

    public synchronized void addObserver(CommentaryChangedObserver observer) {
        if (observers == null) {
            observers = new CopyOnWriteArrayList<>();
        }
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void removeObserver(CommentaryChangedObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    private void notifyObservers() {
        List<CommentaryChangedObserver> current = observers;
        if (current != null) {
            for (CommentaryChangedObserver observer : current) {
                observer.onCommentaryChanged(this);
            }
        }
    }

    /** The server's customization of a franchise or video item. */
    public static class Customizer extends SerializableModel {
        public Customizations customizations;
    }

    public static class Customizations extends SerializableModel {
        public String title;
        public String text;
        public String videoUrl;
    }
}

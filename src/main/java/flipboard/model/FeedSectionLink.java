package flipboard.model;

import json.SerializableModel;

/** A link to a section (a topic, a magazine, a profile...) as items and results carry it. */
public class FeedSectionLink extends SerializableModel {
    public String remoteid;
    public String title;
    public String description;
    public String feedType;
    public String service;
    public String userID;
    public String username;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    /** On the links of a reply: this link is the author replied to. */
    public boolean inReplyToAuthor;
    public String shortSummary;
    /** The hashtag of a topic. */
    public String topicTag;
    public String sourceURL;
    /** Fired when the section is opened through this link (sponsored links). */
    public String metricUrl;
    public String socialId;
    public Image image;
    public Image tileImage;
    public int followers;
    public boolean isFollowingAuthor;
    /** Of a magazine: the target its posts go to, and the user who owns it. */
    public String magazineTarget;
    public String ownerid;

    /** This link as an entry of a table of contents, or null when it names no section. */
    public TocSection toTocSection() {
        if (remoteid == null) {
            return null;
        }
        TocSection toc = new TocSection();
        toc.remoteid = remoteid;
        toc.title = title;
        toc.service = service;
        toc.feedType = feedType;
        toc.imageURL = image != null ? image.getLargestAvailableUrl() : null;
        toc.userid = userID;
        return toc;
    }
}

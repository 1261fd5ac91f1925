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
    public String shortSummary;
    public String socialId;
    public Image image;
    public Image tileImage;
    public int followers;
    public boolean isFollowingAuthor;
}

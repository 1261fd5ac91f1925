package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** One comment, like or share on an item. */
public class Commentary extends SerializableModel {

    /** A vote on a comment; the name is sent to the server. */
    public enum CommentVote {
        up,
        down,
        none
    }

    public String id;
    public String type;
    public String text;
    public String service;
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public String parentCommentId;
    public long dateCreated;
    /** The author's profile and, for a flip, the magazine it went into. */
    public List<FeedSectionLink> sectionLinks;
}

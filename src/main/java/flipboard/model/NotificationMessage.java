package flipboard.model;

import json.SerializableModel;

/** A push notification as it arrives. Times are epoch seconds. */
public class NotificationMessage extends SerializableModel {
    public String uid;
    public String title;
    public String alert;
    public String actionURL;
    public String ignoreUid;
    public String smallImage;
    public String largeImage;
    public long dateSent;
    public long expireAt;
    public String usage_event_type;
    public String flab_cell_id;
    public String flab_experiment_id;
    public Group group;

    /** Notifications of one group are shown together. */
    public static class Group extends SerializableModel {
        public String id;
        public String title;
    }
}

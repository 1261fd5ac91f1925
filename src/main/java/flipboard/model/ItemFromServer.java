package flipboard.model;

import json.SerializableModel;

/** The server's copy of an item a comment is posted on. */
public class ItemFromServer extends SerializableModel {
    public String socialActivityId;
    public String sourceURL;

    public String getSocialActivityId() {
        return socialActivityId;
    }
}

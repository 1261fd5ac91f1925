package flipboard.model;

import json.SerializableModel;

/** An item as the server knows it: where it comes from and the id social actions use. */
public class ItemFromServer extends SerializableModel {
    public String sourceURL;
    public String socialActivityId;

    public String getSourceURL() {
        return sourceURL;
    }

    public String getSocialActivityId() {
        return socialActivityId;
    }
}

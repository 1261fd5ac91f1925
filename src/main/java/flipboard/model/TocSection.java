package flipboard.model;

import json.SerializableModel;

/** A section of the user's table of contents, as the user state stores it. */
public class TocSection extends SerializableModel {
    public String remoteid;
    public String title;
    public String service;
    public String feedType;
    public String imageURL;
    public String userid;

    public String getRemoteid() {
        return remoteid;
    }
}

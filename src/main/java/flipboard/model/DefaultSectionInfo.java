package flipboard.model;

import json.SerializableModel;

/** A section every user of a locale starts with. */
public class DefaultSectionInfo extends SerializableModel {
    public String remoteid;
    public String title;
    public String imageURL;
}

package flipboard.model;

import json.SerializableModel;

/** How a section's feed is laid out in the new layout, and the header it shows. */
public class NglFeedConfig extends SerializableModel {
    public boolean numberFirst10Items;
    public String headerDescription;
    public String headerAuthorName;
    public String headerAuthorRemoteId;
    public String headerImageURL;
    public String headerAuthorAvatarURL;
}

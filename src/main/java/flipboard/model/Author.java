package flipboard.model;

import json.SerializableModel;

/** The author of a magazine. */
public class Author extends SerializableModel {
    public String userid;
    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
}

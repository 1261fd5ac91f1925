package flipboard.model;

import json.SerializableModel;

/** A user mentioned in a text, sent along with it. */
public class MentionLink extends SerializableModel {
    public String type;
    public String userid;
    public String username;
    public int start;
    public int length;
}

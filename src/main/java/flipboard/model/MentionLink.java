package flipboard.model;

import json.ItemDebugger;
import json.SerializableModel;

/** A user mentioned in a text, sent along with it. */
public class MentionLink extends SerializableModel {
    public String type;
    public String userid;
    public String username;
    public int start;
    public int length;

    /** The link as a form field sends it: its JSON. */
    @Override
    public String toString() {
        return ItemDebugger.toJson(this);
    }
}

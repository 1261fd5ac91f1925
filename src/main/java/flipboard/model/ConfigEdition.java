package flipboard.model;

import json.SerializableModel;

/** A content edition (a language and country's content guide). */
public class ConfigEdition extends SerializableModel {
    public String displayName;
    public String language;
    public String locale;
    public boolean currentEdition;
}

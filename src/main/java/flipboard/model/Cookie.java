package flipboard.model;

import json.SerializableModel;

/** A cookie a signed-in service needs on its web pages. */
public class Cookie extends SerializableModel {
    public String name;
    public String value;
    public String domain;
    public String path;
}

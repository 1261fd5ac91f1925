package flipboard.model;

import json.SerializableModel;

/** A section found by a search. */
public class SearchResultItem extends SerializableModel {
    public static final String FEED_TYPE_TOPIC = "topic";
    public static final String FEED_TYPE_MAGAZINE = "magazine";

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String imageURL;
    public String category;
    public String categoryList;
    public String categoryTitle;
    /** For a person: their user id and user name, as mentions of them carry. */
    public String userid;
    public String username;
}

package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** Why an item or a section is shown to the user: a text and the sections it names. */
public class FeedReason extends SerializableModel {
    public String text;
    public List<FeedSectionLink> sectionLinks;
}

package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import json.SerializableModel;

/** What an ad must not be shown next to: content tags, keywords and topics. */
public class BrandSafetyKeys extends SerializableModel {
    public List<String> tags = new ArrayList<>();
    public List<String> keywords = new ArrayList<>();
    public List<String> adjacentTopics = new ArrayList<>();
}

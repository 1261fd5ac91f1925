package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** A group of a section's sidebar (its counts, related sections...). */
public class SidebarGroup extends SerializableModel {
    public String title;
    public List<Metric> metrics;
    public List<FeedItem> items;
}

package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** The search results of one kind (topics, magazines, people...). */
public class SearchResultCategory extends SerializableModel {
    public String category;
    public String categoryTitle;
    public List<SearchResultItem> searchResultItems;
}

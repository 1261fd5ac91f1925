package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.CommentaryStats;
import flipboard.model.flapresponse.FlipboardBaseResponse;
import json.SerializableModel;

/** The commentary of one or more items, one [Item] per item id. */
public class CommentaryResult<T> extends FlipboardBaseResponse {
    public List<Item<T>> items;

    /** The profile metrics of the first item (the one asked about), or null. */
    public List<Metric> getProfileMetrics() {
        return items == null || items.isEmpty() ? null : items.get(0).profileMetrics;
    }

    /** The commentary of one item: its counts and its entries. */
    public static class Item<T> extends SerializableModel {
        public String id;
        public int likeCount;
        public int commentCount;
        public int shareCount;
        /** The counts over all the places the item was posted to. */
        public CommentaryStats global;
        public List<Metric> profileMetrics;
        public List<T> commentary;

        /** In the user's own section the item's own count, elsewhere the count over all posts. */
        public int likeCount(boolean ownSection) {
            return !ownSection && global != null ? global.likeCount : likeCount;
        }

        public int commentCount() {
            return commentCount;
        }

        public int shareCount(boolean ownSection) {
            return !ownSection && global != null ? global.shareCount : shareCount;
        }

        public CommentaryStats getGlobal() {
            return global;
        }

        public List<Metric> getProfileMetrics() {
            return profileMetrics;
        }
    }
}

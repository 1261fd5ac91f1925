/*
 * Holds the like, comment and share counts of an item's commentary. areEqual compares two
 * instances field by field: the same reference (including two nulls) is equal, and exactly one
 * null is unequal.
 */
package flipboard.model.flapresponse;

import json.SerializableModel;

public class CommentaryStats extends SerializableModel {
    public int likeCount;
    public int commentCount;
    public int shareCount;

    public static boolean areEqual(CommentaryStats cs1, CommentaryStats cs2) {
        if (cs1 == cs2) {
            return true;
        }

        if (cs1 == null || cs2 == null) {
            return false;
        }

        return cs1.likeCount == cs2.likeCount && cs1.commentCount == cs2.commentCount && cs1.shareCount == cs2.shareCount;
    }
}

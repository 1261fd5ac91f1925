package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** Lists offered to the user (local lists by distance...). */
public class MyListResult extends FlipboardBaseResponse {
    public List<ListItem> items = new ArrayList<>();

    /** A listed section; rank 1 is the nearest. */
    public static class ListItem extends FeedSectionLink {
        public int proximityRank;
    }
}

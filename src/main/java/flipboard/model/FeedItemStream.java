package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A list of feed items read in one reply rather than as a stream. */
public class FeedItemStream extends FlipboardBaseResponse {
    public List<FeedItem> stream;
}

package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A whole search reply, read at once. */
public class SearchResultStream extends FlipboardBaseResponse {
    public List<SearchResultCategory> stream;
}

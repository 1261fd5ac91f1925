package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.SearchResultItem;

/** One part of a streamed section search reply. */
public class SectionSearchResponse extends FlipboardBaseResponse {
    public String type;
    public String title;
    public List<SearchResultItem> searchResultItems;
}

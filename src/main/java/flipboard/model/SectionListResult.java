package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A page of a service's sub-sections (lists, folders...). */
public class SectionListResult extends FlipboardBaseResponse {
    public List<FeedSectionLink> items;
    public String pageKey;
    /** "relogin" when the service's sign-in has expired. */
    public String action;
}

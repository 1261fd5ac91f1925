/*
 * Each storyboard arrives as a section link, listed under the packages field.
 */
package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** The user's storyboards. */
public class ListStoryboardsResponse extends FlipboardBaseResponse {
    public List<FeedSectionLink> packages;
}

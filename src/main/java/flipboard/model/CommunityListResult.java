package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** The group magazines (communities) of a user. */
public class CommunityListResult extends FlipboardBaseResponse {
    public List<Magazine> communities;
}

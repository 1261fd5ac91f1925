package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.FeedSectionLink;

/** Boards the server suggests to the user. */
public class RecommendedBoards extends FlipboardBaseResponse {
    public List<FeedSectionLink> boards;

    /** A successful reply that holds boards. */
    public boolean isValid() {
        return success && boards != null && !boards.isEmpty();
    }
}

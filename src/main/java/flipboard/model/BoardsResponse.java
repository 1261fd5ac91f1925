package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** The user's boards (sections built from topics). */
public class BoardsResponse extends FlipboardBaseResponse {
    public List<Board> results = new ArrayList<>();

    public static class Board extends FeedSectionLink {
        public String boardId;
        public FeedSectionLink rootTopic;
    }
}

package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** The user's boards (sections built from topics). */
public class BoardsResponse extends FlipboardBaseResponse {
    public List<Board> results = new ArrayList<>();

    public static class Board extends TocSection {
        public String boardId;
        public FeedSectionLink rootTopic;
        /** The board's revision; every change to the board names the revision it was made on. */
        public int version;
        /** The sections (topics and sources) the board is made of. */
        public List<FeedSectionLink> sections;
    }
}

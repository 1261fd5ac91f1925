package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.Commentary;

/** The server's reply to the request of the same name: the people listed, as commentary authors. */
public class ContributorsResponse extends FlipboardBaseResponse {
    public List<Commentary> items;
}

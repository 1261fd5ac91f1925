package flipboard.model.flapresponse;

/** The server's reply to the request of the same name. */
public class ContributorsResponse extends FlipboardBaseResponse {
}

package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A server reply whose payload is a single value. */
public class FlapObjectResult<T> extends FlipboardBaseResponse {
    public T result;
}

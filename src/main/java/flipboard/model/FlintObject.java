package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A reply of the ad server: the ads it chose. */
public class FlintObject extends FlipboardBaseResponse {
    public List<Ad> ads = new ArrayList<>();
}

/*
 * Carries the magazines the reply lists, each as a full Magazine.
 */
package flipboard.model;

import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/** A list of magazines. */
public class MagazineListResult extends FlipboardBaseResponse {
    public List<Magazine> magazines;
}

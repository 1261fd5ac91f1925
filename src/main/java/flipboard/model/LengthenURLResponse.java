/*
 * The expanded link is read one level down, at result.url, rather than at the top.
 */
package flipboard.model;

import flipboard.model.flapresponse.FlipboardBaseResponse;
import json.SerializableModel;

/** What a short link stands for. */
public class LengthenURLResponse extends FlipboardBaseResponse {
    public Result result;

    public static class Result extends SerializableModel {
        public String url;
    }
}

/*
 * Response to a section-shortening request: a result string plus optional meta. getPermalink
 * returns the meta's permalink, or null when no meta was sent.
 */
package flipboard.model.flapresponse;

import json.SerializableModel;

public class ShortenSectionResponse extends FlipboardBaseResponse {

    public String result;
    public ShortenSectionResponseMeta meta;

    public String getPermalink() {
        return meta != null ? meta.permalink : null;
    }

    public static class ShortenSectionResponseMeta extends SerializableModel {

        public String permalink;
    }
}

/*
 * Response to a URL-shortening request. getLongUrl reads the url from the nested Meta and returns
 * null when meta is absent.
 */
package flipboard.model.flapresponse;

import json.SerializableModel;

public class ShortenURLResponse extends FlipboardBaseResponse {

    public static class Meta extends SerializableModel {
        public String url;
    }

    public String result;
    public Meta meta;

    public String getLongUrl() {
        return meta != null ? meta.url : null;
    }
}

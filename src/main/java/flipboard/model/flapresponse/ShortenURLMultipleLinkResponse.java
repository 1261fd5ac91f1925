package flipboard.model.flapresponse;

import json.SerializableModel;

/** Two short links of one URL: a plain one and one tied to a social item. */
public class ShortenURLMultipleLinkResponse extends SerializableModel {
    public final String plainLink;
    public final String socialLink;

    public ShortenURLMultipleLinkResponse(String plainLink, String socialLink) {
        this.plainLink = plainLink;
        this.socialLink = socialLink;
    }
}

package flipboard.model;

import json.SerializableModel;

/** How the server wants an item or a group drawn. */
public class FeedItemRenderHints extends SerializableModel {
    public Image headerImage;
    public boolean prefersNeutralBackgroundColor;
}

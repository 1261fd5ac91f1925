package flipboard.model;

import json.SerializableModel;

/** How the server wants an item or a group drawn. */
public class FeedItemRenderHints extends SerializableModel {
    public Image headerImage;
    public boolean prefersNeutralBackgroundColor;
    /** How a group is laid out ("carousel" or a list). */
    public String style;
    /** Whether a group numbers its items. */
    public boolean numbered;
    /** The text of a group's "see more" footer. */
    public String footerTitle;
}

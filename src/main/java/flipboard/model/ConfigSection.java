package flipboard.model;

/** A section a config file promotes (spotlight cards), with how its card looks. */
public class ConfigSection extends ContentDrawerListItemSection {
    public String subhead;
    public boolean videoIcon;
    public Brick brick;

    /** The card a section is drawn as. */
    public static class Brick extends json.SerializableModel {
        public String imageURL;
        public boolean showAuthor;
        public boolean showTitle;

        public String getImageURL() {
            return imageURL;
        }
    }
}

package flipboard.model;

import flipboard.service.MagazineVisibility;

/** A magazine of the user (own or contributed to). */
public class Magazine extends TocSection {
    public String magazineTarget;
    public String description;
    public String magazineCategory;
    public MagazineVisibility magazineVisibility;
    public boolean magazineContributorsCanInviteOthers;
    public Author author;
    public String link;
    public Image image;
    /** How many items the magazine holds. */
    public long itemCount;
    /** A stand-in shown before the magazine exists on the server. */
    public boolean isDummyMagazine;

    /** Whether others can see the magazine (it is not private). */
    public boolean isMagazineVisible() {
        return magazineVisibility != MagazineVisibility.privateMagazine;
    }
}

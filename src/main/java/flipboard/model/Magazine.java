package flipboard.model;

import flipboard.service.MagazineVisibility;
import json.SerializableModel;

/** A magazine of the user (own or contributed to). */
public class Magazine extends SerializableModel {
    public String remoteid;
    public String magazineTarget;
    public String service;
    public String title;
    public String description;
    public String magazineCategory;
    public MagazineVisibility magazineVisibility;
    public boolean magazineContributorsCanInviteOthers;
    public Author author;
    public String link;
    public Image image;
    /** A stand-in shown before the magazine exists on the server. */
    public boolean isDummyMagazine;
}

/*
 * Carries a section row's data as parsed from JSON and answers the drawer-row interface from it.
 * Row type, folder, edit and children have fixed answers for every instance. Name and title both
 * read the same field, and the icon reads imageURL. Only the title and the invisible flag can be
 * changed through the interface.
 */
package flipboard.model;

import java.util.List;

import json.SerializableModel;

/** A section row of the content drawer, as config files and server lists describe it. */
public class ContentDrawerListItemSection extends SerializableModel implements ContentDrawerListItem {
    /** The row type of a section, as opposed to a folder or an account. */
    public static final int ITEM_TYPE_SECTION = 1;

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String imageURL;
    public String titleSuffix;
    public int unreadCount;
    public boolean verified;
    public boolean hideImageURL;
    public boolean disabled;
    /**
     * Private, unlike the other fields; it is written only by setIsInvisible and read only by
     * isInvisible.
     */
    private boolean invisible;

    @Override
    public boolean canEdit() {
        return false;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        // Returns null, not an empty list, so callers must check before iterating.
        return null;
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public String getIcon() {
        return imageURL;
    }

    @Override
    public int getItemType() {
        // Gives ITEM_TYPE_SECTION, that is 1, for every instance and for subclasses such as
        // ConfigSection that do not override it.
        return ITEM_TYPE_SECTION;
    }

    @Override
    public String getName() {
        // getName and getTitle both read title, so a setTitle call changes what both return.
        return title;
    }

    @Override
    public String getService() {
        return service;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getTitleSuffix() {
        return titleSuffix;
    }

    @Override
    public int getUnreadCount() {
        return unreadCount;
    }

    @Override
    public boolean hideImageURL() {
        return hideImageURL;
    }

    @Override
    public void setIsInvisible(boolean invisible) {
        this.invisible = invisible;
    }

    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public boolean isDisabled() {
        return disabled;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return invisible;
    }

    @Override
    public boolean isVerified() {
        return verified;
    }
}

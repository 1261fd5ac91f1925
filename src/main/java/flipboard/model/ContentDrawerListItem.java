package flipboard.model;

import java.util.List;

/** A row of the content drawer: a section, a folder of sections or an account. */
public interface ContentDrawerListItem {
    boolean canEdit();

    List<ContentDrawerListItem> getChildren();

    String getDescription();

    String getIcon();

    int getItemType();

    String getName();

    String getService();

    String getTitle();

    String getTitleSuffix();

    int getUnreadCount();

    boolean hideImageURL();

    void setIsInvisible(boolean invisible);

    void setTitle(String title);

    boolean isDisabled();

    boolean isFolder();

    boolean isInvisible();

    boolean isVerified();
}

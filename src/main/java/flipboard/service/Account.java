/*
 * An account entry pairing a UserService (identity, profile and service fields) with a Meta of
 * share-target selections and a numeric id from the database. It appears in the content drawer as
 * a non-folder leaf with no children, and most drawer getters forward to the UserService.
 * Instances are built either from a UserService directly or from a database row, where the older
 * row format is migrated on load. saveMeta persists changes through the owning UserSession2 on the
 * IO executor.
 */
package flipboard.service;

import app.util.CollectionUtils;
import app.util.Strings;
import flipboard.model.ContentDrawerListItem;
import flipboard.model.Cookie;
import flipboard.model.UserService;
import json.ItemDebugger;
import json.SerializableModel;

import java.util.List;
import java.util.Map;

public class Account implements NamedItem, ContentDrawerListItem {

    private final UserSession2 accountStore;
    private UserService userService;
    private int accountId;

    /**
     * Starts as an empty Meta, so meta is non-null until setMeta or deserialization replaces it.
     */
    Meta meta = new Meta();

    public Account(UserSession2 store, UserService service) {
        accountStore = store;
        userService = service;
    }

    static UserSession2 getAccountStore(Account account) {
        return account.accountStore;
    }

    @Override
    public String label() {
        return "accounts";
    }

    @Override
    public int count() {
        // The drawer's count slot reports the database id rather than a number of items.
        return accountId;
    }

    @Override
    public boolean canEdit() {
        return true;
    }

    public List<Cookie> getCookies() {
        return userService.getCookies();
    }

    public String getEmail() {
        return userService.getEmail();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the service descriptor and meta; accountId is ignored, so the same
        // user loaded under two different ids compares equal.
        if (o instanceof Account) {
            Account other = (Account) o;
            return userService.equals(other.userService) && CollectionUtils.isEqual(meta, other.meta);
        }
        return false;
    }

    public int getAccountId() {
        return accountId;
    }

    public String getProfileImage() {
        return userService.getProfileImageUrl();
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }

    @Override
    public String getDescription() {
        return userService.getScreenname();
    }

    @Override
    public String getIcon() {
        return userService.getProfileImageUrl();
    }

    @Override
    public int getItemType() {
        return 2;
    }

    @Override
    public String getName() {
        return userService.getName();
    }

    @Override
    public String getService() {
        return userService.getService();
    }

    @Override
    public String getTitle() {
        return userService.getName();
    }

    @Override
    public String getTitleSuffix() {
        return null;
    }

    @Override
    public int getUnreadCount() {
        return 0;
    }

    public Meta getMeta() {
        return meta;
    }

    @Override
    public int hashCode() {
        // Combines the same two fields as equals, so equal accounts hash alike; a null field
        // contributes 0.
        int hash = 5;
        hash = 41 * hash + (userService != null ? userService.hashCode() : 0);
        hash = 41 * hash + (meta != null ? meta.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean hideImageURL() {
        return false;
    }

    @Override
    public void setIsInvisible(boolean b) {
        // Don't support this for accounts.
    }

    @Override
    public void setTitle(String newTitle) {
        // The title is read from the UserService name, so renaming through this interface is
        // refused with an exception; setName changes the name.
        throw new RuntimeException("Cannot set title on an account!");
    }

    public String getScreenName() {
        return userService.getScreenname();
    }

    @Override
    public boolean isDisabled() {
        return false;
    }

    @Override
    public boolean isFolder() {
        return false;
    }

    @Override
    public boolean isInvisible() {
        return false;
    }

    @Override
    public boolean isVerified() {
        return false;
    }

    /**
     * @return user id String
     */
    public String getUserId() {
        return userService.getUserid();
    }

    public String getSubscriptionLevel(){ return userService.getSubscriptionLevel();}

    public UserService getUserService() {
        return userService;
    }

    /**
     * Service + ":" + UserId
     */
    public String getServiceAndUserId() {
        return userService.getService() + ":" + userService.getUserid();
    }

    public void saveMeta() {
        // modified is set before the async save and cleared after saveAccount returns, so it stays
        // true while a write is pending.
        meta.modified = true;
        FlipboardManager.getInstance().runOnIo(new Runnable() {
            @Override
            public void run() {
                getAccountStore(Account.this).saveAccount(Account.this);
                meta.modified = false;
            }
        });
    }

    public void setAccountId(int accountId) {
        this.accountId = accountId;
    }

    public void setProfileImage(String profileImage) {
        userService.setProfileImageUrl(profileImage);
    }

    public void setMeta(Meta meta) {
        this.meta = meta;
    }

    public void setName(String name) {
        userService.setName(name);
    }

    public void setScreenName(String screenName) {
        userService.setScreenname(screenName);
    }

    @Override
    public String toString() {
        return Strings.format("Account[%s:%s: %s: meta=%s]", userService.getService(), userService.getUserid(), userService.getScreenname(), meta);
    }

    public Account(UserSession2 store, DatabaseHandler cursor) {
        this(store, (UserService) null);
        // The descriptor blob holds a serialized UserService. When it is absent, or deserializes
        // to null, a UserService is rebuilt from the individual columns.
        this.accountId = cursor.getInt("id");
        byte[] descriptor = cursor.getBlob("descriptor");
        boolean hasDescriptor = descriptor != null;
        if (hasDescriptor)
            userService = ItemDebugger.deserialize(descriptor, UserService.class);
        if (userService == null) {
            userService = new UserService(
                    cursor.getString("email"),
                    cursor.getString("name"),
                    cursor.getString("profile"),
                    null,
                    cursor.getString("screenName"),
                    cursor.getString("service"),
                    cursor.getString("serviceId"),
                    null,
                    false,
                    0L,
                    null, null, null, null
                    );
        }
        byte[] metaData = cursor.getBlob("metaData");
        // Rows with a descriptor store Meta as a serialized blob; a null blob keeps the default
        // empty Meta.
        if (hasDescriptor) {
            if (metaData != null) {
                meta = ItemDebugger.deserialize(metaData, Meta.class);
            }
        } else {
            // Import old meta to new format.
            ItemMetadata metaTemp = new ItemMetadata(this);
            metaTemp.setMetadata(metaData);
            meta.selectedShareTargets = metaTemp.getMetadataGroup("selectedShareTargets");
            saveMeta();
        }
    }

    public static class Meta extends SerializableModel {

        public Map<String, Object> selectedShareTargets;
        /**
         * This flag is transient and left out of equals and hashCode, so a pending save never
         * affects comparison.
         */
        transient boolean modified;

        @Override
        public boolean equals(Object o) {
            // Two Metas are equal when their selectedShareTargets maps match by
            // CollectionUtils.isEqual; the modified flag is not compared.
            if (o instanceof Meta) {
                return CollectionUtils.isEqual(((Meta)o).selectedShareTargets, selectedShareTargets);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            int hash = 7;
            // The hash derives only from selectedShareTargets, matching equals; a null map
            // contributes 0.
            hash = 79 * hash + (this.selectedShareTargets != null ? this.selectedShareTargets.hashCode() : 0);
            return hash;
        }

    }
}

/*
 * Lazily loads an item's metadata map from the table named by itemRef.label(), in the row whose id
 * is itemRef.count(), the first time the map is needed. setMetadata turns the stored blob into the
 * map and falls back to an empty map, so later lookups work on a map rather than null.
 */
package flipboard.service;

import java.util.Map;

import androidx.collection.ArrayMap;

import app.util.CollectionUtils;
import app.util.Strings;

import flipboard.util.Logger;

import json.ItemDebugger;

public class ItemMetadata {
    static final Logger log = FlipboardManager.getInstance2().getLogger();

    NamedItem itemRef;
    Map<String, Object> metadata;

    public ItemMetadata(NamedItem itemRef) {
        this.itemRef = itemRef;
    }

    /**
     * Returns the metadata map.  loadMetadata() if necessary.
     *
     * @return the metadata map.
     */
    private Map<String, Object> getMetadata() {
        // The map is loaded on first access only. After that the cached map is returned, even if
        // the stored row changes.
        if (metadata == null) {
            loadMetadata();
        }
        return metadata;
    }

    private void loadMetadata() {
        FlipboardManager.getInstance2().loadTable(itemRef.label(), new DatabaseHandler() {
            @Override
            public void createSchema() {
                try {
                    // The row id is bound as a string parameter, and only the first matching row
                    // is used.
                    runQuery(Strings.format("select metadata from %s where id=?", tableName), String.valueOf(itemRef.count()));
                    if (cursor.moveToNext()) {
                        setMetadata(getBlob("metaData"));
                    }
                }
                catch (Exception e) {
                    log.warning("Unexpected exception: %s loading %s.%d.metadata", e, tableName, itemRef.count());
                }
                // Leaves an empty map when no row matched or the query threw, so getMetadata does
                // not keep retrying the load.
                if (metadata == null) {
                    metadata = new ArrayMap<>();
                }
            }
        });
    }

    public Map<String, Object> getMetadataGroup(String groupName) {
        return CollectionUtils.getMap(getMetadata(), groupName);
    }

    public void setMetadata(byte[] format) {
        if (format != null) {
            // A null blob gives an empty map rather than null.
            metadata = ItemDebugger.deserialize(format, Map.class);
        }
        else {
            metadata = new ArrayMap<>();
        }
    }

    @Override
    public boolean equals(Object o) {
        // Comparing forces both sides to load their metadata from the database.
        return o instanceof ItemMetadata && getMetadata().equals(((ItemMetadata) o).getMetadata());
    }

    @Override public String toString() {
        // Unlike equals, this does not trigger a load.
        return metadata == null ? "<not loaded>" : ItemDebugger.toJson(metadata);
    }
}

/*
 * Writes each given section's current position into the "pos" column of its row in the sections
 * table, matching rows by section id; it runs as the database callback of SavePositionsTask and
 * logs every row it updated.
 */
package flipboard.service;

import android.content.ContentValues;

import java.util.List;

final class SavePositionsQuery extends DatabaseHandler {
    final SavePositionsTask task;

    SavePositionsQuery(SavePositionsTask task) {
        this.task = task;
    }

    @Override
    public void createSchema() {
        for (Section section : (List<Section>) task.sections) {
            String[] strArr = new String[1];
            strArr[0] = String.valueOf(section.getId());
            ContentValues contentValues = new ContentValues();
            contentValues.put("pos", Integer.valueOf(section.getPosition()));
            if (updateRows(contentValues, "id = ?", strArr)) {
                UserSession2.log.debug("set db section pos: %s: %d ", section.getTitle(), Integer.valueOf(section.getPosition()));
            }
        }
    }
}

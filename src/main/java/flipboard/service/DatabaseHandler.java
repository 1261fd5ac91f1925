/*
 * Abstract base for table access on a SQLite database that holds at most one query cursor at a
 * time. runQuery replaces that cursor through setCursor, which also drops the column index cache.
 * The typed getters then read the cursor's current row by column name, with indexes found through
 * the cache. Subclasses provide createSchema and set database and tableName, which the delete,
 * insert and update helpers act on. closeCursor closes and clears the cursor.
 */
package flipboard.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;

import app.util.Strings;
import flipboard.util.Logger;

public abstract class DatabaseHandler {

	protected Cursor cursor;
	/**
	 * Maps column names to their index in the current cursor. It is created lazily and reset to
	 * null on every cursor change, because indexes differ between queries.
	 */
	private HashMap<String,Integer> columnIndexCache;
	protected SQLiteDatabase database;
	protected String tableName;

	private int getColumnIndex(String columnName) {
		if (columnIndexCache == null) {
			columnIndexCache = new HashMap<String, Integer>(10, 2.0f);
		}

		Integer index = columnIndexCache.get(columnName);
		if (index == null) {
			// Throws IllegalArgumentException when the result set has no such column. A cursor
			// must already be set through runQuery.
			index = cursor.getColumnIndexOrThrow(columnName);
			columnIndexCache.put(columnName, index);
		}
		
		return index;
	}

	private void setCursor(Cursor cursor) {
		if (this.cursor != null && cursor != null) {
			Logger.main.warning("DatabaseHandler with existing cursor will have cursor overwritten");
		}
		this.cursor = cursor;
		// Cached indexes belong to the previous cursor, so they are discarded.
		columnIndexCache = null;
	}

	void closeCursor() {
		if (cursor != null) {
			cursor.close();
			setCursor(null);
		}
	}

	protected abstract void createSchema();

	protected int deleteRows(String where, String[] args) {
		return database.delete(tableName, where, args);
	}

	/**
	 * True only when exactly one row is deleted. Zero or several matches log a warning and return
	 * false, but any matched rows are still deleted.
	 */
	protected boolean deleteRow(String where, String[] args) {
		if (database.delete(tableName, where, args) != 1) {
			// don't fail, but log and return false
			Logger.main.warning("FAILED TO DELETE ROW: table=%s, where=%s", tableName, where);
			return false;
		}
		return true;
	}

	public byte[] getBlob(String cname) {
		return cursor.isNull(getColumnIndex(cname)) ? null : cursor.getBlob(getColumnIndex(cname));
	}

	public boolean getBoolean(String cname) {
		// Only a stored 1 counts as true; NULL reads as 0 through getInt, so it is false.
		return getInt(cname) == 1;
	}

	public int getInt(String cname) {
		// NULL maps to 0, so it cannot be told apart from a stored 0.
		return cursor.isNull(getColumnIndex(cname)) ? 0 : cursor.getInt(getColumnIndex(cname));
	}

	public String getString(String cname) {
		return cursor.isNull(getColumnIndex(cname)) ? null : cursor.getString(getColumnIndex(cname));
	}

	protected int insertRow(ContentValues v) {
		long id = database.insert(tableName, null, v);
		// SQLiteDatabase.insert returns -1 on failure; that value is logged and then returned as
		// -1.
		if (id < 0) {
			// don't fail, but log the problem
			Logger.main.warning("FAILED TO INSERT ROW: table=%s, values=%s", tableName, v);
		}
		// Ids above the int range throw instead of wrapping to a negative value.
		if (id > Integer.MAX_VALUE) {
			throw new IllegalArgumentException(Strings.format("row id too larger for int: %d", id));
		}
		return (int) id;
	}

	protected void runQuery(String query, String... args) {
		setCursor(database.rawQuery(query, args));
	}

	protected boolean tableExists(String tableName) {
		// Looks the name up in SQLite's sqlite_master catalog. The parameter shadows the tableName
		// field.
		Cursor cursor = database.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[] { tableName });
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}

	protected boolean updateRows(ContentValues v, String where, String[] args) {
		// True only when exactly one row changed; zero or several give false.
		return database.update(tableName, v, where, args) == 1;
	}

}

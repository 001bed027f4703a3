/*
 * Wraps a SQLiteOpenHelper that creates the sites table the first time the database file is
 * opened. open must run before any other method, since only open sets mDb. Query methods hand back
 * cursors that the caller must close, except IsSiteExist, which closes its own. Row ids come from
 * the autoincrement key, and the selected flag is a text column that GetSiteDetails matches
 * against "TRUE".
 */
package org.Ralberia.MAXPROMobile;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the NVR sites in SQLite: one row per site with its name, its IP address and port, and
 * whether it is the selected site ("TRUE" or "FALSE").
 */
public class NVRSitesDBAdapter {

	private static final String DATABASE_NAME = "nvrsites.db";
	private static final String DATABASE_TABLE = "sites";
	private static final int DATABASE_VERSION = 1;

	private static final String KEY_ROWID = "_id";
	private static final String KEY_SITENAME = "sitename";
	private static final String KEY_SITEIP = "siteip";
	private static final String KEY_ISSELECTED = "isselected";

	/** Columns in the order the screens read them by index: 1 name, 2 IP, 3 selected flag. */
	private static final String[] COLUMNS = { KEY_ROWID, KEY_SITENAME, KEY_SITEIP, KEY_ISSELECTED };

	/**
	 * All three data columns are not null, so a row with a null value is refused, and insert then
	 * returns -1 instead of a row id.
	 */
	private static final String DATABASE_CREATE = "create table " + DATABASE_TABLE + " (" + KEY_ROWID
			+ " integer primary key autoincrement, " + KEY_SITENAME + " text not null, " + KEY_SITEIP
			+ " text not null, " + KEY_ISSELECTED + " text not null);";

	private final Context mCtx;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {

		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(DATABASE_CREATE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public NVRSitesDBAdapter(Context ctx) {
		this.mCtx = ctx;
	}

	public NVRSitesDBAdapter open() {
		// Creates the table on the first call through DatabaseHelper.onCreate; later calls reuse
		// the existing file.
		mDb = new DatabaseHelper(mCtx).getWritableDatabase();
		return this;
	}

	private ContentValues siteValues(String siteName, String siteIP, String isSelected) {
		ContentValues values = new ContentValues();
		values.put(KEY_SITENAME, siteName);
		values.put(KEY_SITEIP, siteIP);
		values.put(KEY_ISSELECTED, isSelected);
		return values;
	}

	public long createSite(String siteName, String siteIP, String isSelected) {
		return mDb.insert(DATABASE_TABLE, null, siteValues(siteName, siteIP, isSelected));
	}

	public Cursor fetchAllSites() {
		return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, null);
	}

	/**
	 * moveToFirst leaves an empty cursor unpositioned, so callers must check getCount before they
	 * read a column.
	 */
	private Cursor fetchFirst(String selection, String... args) {
		Cursor cursor = mDb.query(DATABASE_TABLE, COLUMNS, selection, args, null, null, null);
		cursor.moveToFirst();
		return cursor;
	}

	public Cursor fetchSite(long rowId) {
		// The row id is passed as a bound argument, not written into the SQL text.
		return fetchFirst(KEY_ROWID + "=?", String.valueOf(rowId));
	}

	/** The selected site, if any; the cursor is on its first row. */
	public Cursor GetSiteDetails() {
		// If several rows carry "TRUE", the cursor stands on whichever row the query returns
		// first.
		return fetchFirst(KEY_ISSELECTED + "=?", "TRUE");
	}

	public boolean updateSite(long rowId, String siteName, String siteIP, String isSelected) {
		// Rewrites all three columns of the row with that id and reports whether any row changed.
		return mDb.update(DATABASE_TABLE, siteValues(siteName, siteIP, isSelected), KEY_ROWID + "=?",
				new String[] { String.valueOf(rowId) }) > 0;
	}

	public boolean updateSelectedSite(String siteName, String siteIP, String isSelected) {
		// Finds rows by both name and IP and writes those same values back, so in effect only the
		// selected flag changes. Every matching row changes, and the method returns false when
		// none match.
		return mDb.update(DATABASE_TABLE, siteValues(siteName, siteIP, isSelected),
				KEY_SITENAME + "=? and " + KEY_SITEIP + "=?", new String[] { siteName, siteIP }) > 0;
	}

	public boolean deleteSite(long rowId) {
		return mDb.delete(DATABASE_TABLE, KEY_ROWID + "=?", new String[] { String.valueOf(rowId) }) > 0;
	}

	/** True when a stored site already has this name or this IP address. */
	public Boolean IsSiteExist(String siteName, String siteIP) {
		// Uses or, so a site called "A" at a new address still counts as existing, as does a new
		// name at a stored IP address.
		Cursor cursor = fetchFirst(KEY_SITENAME + "=? or " + KEY_SITEIP + "=?", siteName, siteIP);
		boolean exists = cursor.getCount() > 0;
		cursor.close();
		return exists;
	}
}

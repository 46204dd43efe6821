package com.evbevo.briantracy;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's content database. Table content holds one row a page: a story spans the rows that
 * share its season and name. Columns by index: 0 _id, 1 name, 2 page, 3 text, 4 season, 5 fav
 * ("1" or "0").
 */
public class database extends SQLiteOpenHelper {
	private SQLiteDatabase mydb;

	public database(Context context) {
		super(context, "content.db", null, 1);
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE content (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, page INTEGER, text TEXT, season TEXT, fav TEXT DEFAULT '0')");
	}

	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/** Creates the database, so that it is ready before the first open. */
	public void useable() {
		getWritableDatabase().close();
	}

	public void open() {
		mydb = getWritableDatabase();
	}

	public void close() {
		mydb.close();
	}

	// One row a story, the story's first page, in the order the stories were stored.
	private Cursor stories(String table, String where, String... args) {
		return mydb.rawQuery("SELECT *, MIN(_id) FROM " + table + " WHERE " + where
				+ " GROUP BY season, name ORDER BY MIN(_id)", args);
	}

	private static int count(Cursor c) {
		int count = c.getCount();
		c.close();
		return count;
	}

	private static String value(Cursor c, int row, int column) {
		c.moveToPosition(row);
		String value = c.getString(column);
		c.close();
		return value;
	}

	public int Story_count(String table, String sea) {
		return count(stories(table, "season = ?", sea));
	}

	public String Story_display(String table, int row, String sea, int column) {
		return value(stories(table, "season = ?", sea), row, column);
	}

	public int Story_page_count(String table, String sea, String name) {
		return count(mydb.rawQuery("SELECT _id FROM " + table + " WHERE season = ? AND name = ?", new String[] { sea, name }));
	}

	public int fav_count(String table) {
		return count(stories(table, "fav = ?", "1"));
	}

	public String fav_display(String table, int row, int column) {
		return value(stories(table, "fav = ?", "1"), row, column);
	}

	public void fav_update(String table, String sea, String name, String flag) {
		ContentValues values = new ContentValues();
		values.put("fav", flag);
		mydb.update(table, values, "season = ? AND name = ?", new String[] { sea, name });
	}
}

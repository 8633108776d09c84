/*
 * Opens a SQLite database that is built from one SQL asset the first time it is opened, and turns
 * query rows into maps appended to the caller's list. Both public reads go through addRows, which
 * resolves each image name to a drawable id in this package.
 */
package com.lanvenia.sundae.util;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * Reads the catalogue: the categories of the strip and the items of each category. Every row is a
 * map whose "imageName" is the drawable id of the image that the database names.
 */
public class DataEncapsulation {

	private Context context;
	private SQLiteOpenHelper dbHelper;

	public DataEncapsulation(Context context) {
		this.context = context.getApplicationContext();
		dbHelper = new SQLiteOpenHelper(this.context, "sundae.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				// the schema and its rows ship as one SQL file in assets
				for (String sql : readAsset("sundae.sql").split(";")) {
					// Statements are split at every ';', so no statement may hold a ';' inside a
					// literal; the piece after the last ';' is blank and skipped.
					if (sql.trim().length() > 0)
						db.execSQL(sql);
				}
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	/** adds one row a category, in order. */
	public void getDataForCategory(List<Map<String, Object>> list) {
		addRows(list, "SELECT image_name FROM category ORDER BY id", null);
	}

	/** adds the items of one category, in order. */
	public void getItemsForCategory(List<Map<String, Object>> list, int categoryId) {
		addRows(list, "SELECT image_name FROM item WHERE category_id = ? ORDER BY id",
				new String[] { String.valueOf(categoryId) });
	}

	private void addRows(List<Map<String, Object>> list, String sql, String[] args) {
		// The first read opens the database, so it runs onCreate when the file does not exist yet.
		Cursor cursor = dbHelper.getReadableDatabase().rawQuery(sql, args);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new HashMap<String, Object>();
				// getIdentifier gives 0 for a name with no drawable, so such a row is still added,
				// holding 0.
				row.put("imageName", context.getResources().getIdentifier(
						cursor.getString(0), "drawable", context.getPackageName()));
				list.add(row);
			}
		} finally {
			cursor.close();
		}
	}

	private String readAsset(String name) {
		try (Scanner scanner = new Scanner(context.getAssets().open(name), "UTF-8")) {
			// "\\A" matches only at the start of the input, so the whole asset comes back as one
			// token; an empty asset makes next throw.
			return scanner.useDelimiter("\\A").next();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}

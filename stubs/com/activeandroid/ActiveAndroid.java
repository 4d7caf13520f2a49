/* Stand-in for ActiveAndroid (opens and closes the app's database); outside code not served here, see README. */
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for ActiveAndroid's setup: initialize() opens the app's database (Application.db,
 * version 1; the app declares no models, so it has no tables) and dispose() closes it.
 */
public final class ActiveAndroid {

	private static SQLiteOpenHelper helper;

	public static synchronized void initialize(Context context) {
		// A second initialize (a new Application in the same process) reopens for that context.
		dispose();
		helper = new SQLiteOpenHelper(context, "Application.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		helper.getWritableDatabase();
	}

	public static synchronized void dispose() {
		if (helper != null) {
			helper.close();
			helper = null;
		}
	}
}

package com.allanor.kuaidi.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * Opens the address database that DialogAddressDB copies from the assets into
 * data/data/&lt;package&gt;/databases. The file is shipped filled, so nothing is created or
 * upgraded here.
 */
public class DBHelper extends SQLiteOpenHelper {

	public DBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, new File("data/data/" + context.getPackageName() + "/databases", name).getAbsolutePath(),
				factory, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

/*
 * Creates the two tables on first open and hands every caller the same writable database. A new
 * helper is made only when the application context changes, so repeated opens reuse one
 * SQLiteOpenHelper and its connection. Column order matters, because RecordService and UserService
 * read cursor columns by position.
 */
package com.dornenex.es.service;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database of users and records. Every service shares one connection, so the seeding
 * thread's writes and the screen's reads take turns.
 */
public class DBOpenHelper extends SQLiteOpenHelper {
	private static DBOpenHelper instance;
	private final Context app;

	private DBOpenHelper(Context app) {
		super(app, "scale.db", null, 1);
		this.app = app;
	}

	public static synchronized SQLiteDatabase open(Context context) {
		Context app = context.getApplicationContext();
		// Keyed on the application context rather than the caller's, so activities and services
		// share one helper.
		if (instance == null || instance.app != app) {
			instance = new DBOpenHelper(app);
		}
		return instance.getWritableDatabase();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE users (id INTEGER PRIMARY KEY AUTOINCREMENT, username TEXT, ugroup TEXT,"
				+ " number TEXT, sex TEXT, bheigth REAL, ageyear INTEGER, agemonth INTEGER, level INTEGER,"
				+ " scaletype TEXT, remark TEXT)");
		db.execSQL("CREATE TABLE records (id INTEGER PRIMARY KEY AUTOINCREMENT, useid INTEGER, scaletype TEXT,"
				+ " ugroup TEXT, recordtime TEXT, comparerecord TEXT, rweight REAL, rbmi REAL, rbone REAL,"
				+ " rbodyfat REAL, rmuscle REAL, rbodywater REAL, rvisceralfat INTEGER, rbmr INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}

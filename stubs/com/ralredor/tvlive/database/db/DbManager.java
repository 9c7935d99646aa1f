package com.ralredor.tvlive.database.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stand-in for the host app's DbManager, which ImportPopup loads by name: it keeps each imported
 * channel list under its share code in the SQLite table diy(code, value) of DB_NAME.
 */
public class DbManager {
    public static final String DB_NAME = "tvlive.db";
    private SQLiteDatabase db;

    private DbManager() {
    }

    public void iniDb(Context context) {
        db = new SQLiteOpenHelper(context, DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE diy (code TEXT, value TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** Returns whether the row went in. */
    public boolean insertDiy(String value, String code) {
        ContentValues row = new ContentValues();
        row.put("code", code);
        row.put("value", value);
        return db.insert("diy", null, row) != -1;
    }
}

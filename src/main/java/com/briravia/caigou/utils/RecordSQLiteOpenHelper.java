package com.briravia.caigou.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Search history database of SearchActivity and ClassifyToSearchActivity: the records table holds
 * one row per stored keyword, newest with the highest id.
 */
public class RecordSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "records.db";
    private static final int DB_VERSION = 1;

    public RecordSQLiteOpenHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table records(id integer primary key autoincrement, name varchar(200))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists records");
        onCreate(db);
    }
}

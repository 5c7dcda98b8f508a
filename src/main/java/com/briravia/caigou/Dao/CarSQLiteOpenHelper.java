package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the shopping cart's check states, read and written by ShoppCarInDao. cartable has
 * exactly the two columns that the DAO's positional insert fills: goodsId, then isChecked.
 */
public class CarSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "car.db";
    private static final int DB_VERSION = 1;

    private static CarSQLiteOpenHelper helper;

    private final Context appContext;

    private CarSQLiteOpenHelper(Context appContext) {
        super(appContext, DB_NAME, null, DB_VERSION);
        this.appContext = appContext;
    }

    /**
     * Returns the writable database of the one shared helper. The helper is built on the first
     * call, and again only if the application context has changed since.
     */
    public static synchronized SQLiteDatabase getInstance(Context context) {
        Context appContext = context.getApplicationContext();
        if (helper == null || helper.appContext != appContext) {
            helper = new CarSQLiteOpenHelper(appContext);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table cartable(goodsId integer, isChecked varchar(10))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists cartable");
        onCreate(db);
    }
}

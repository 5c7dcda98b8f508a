package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the demand order ids read and written by OrderIdDao. ordertable has exactly the two
 * columns that the DAO's positional insert fills: orderid, then type.
 */
public class OrderIdSQLiteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "orderid.db";
    private static final int DB_VERSION = 1;

    private static OrderIdSQLiteOpenHelper helper;

    private final Context appContext;

    private OrderIdSQLiteOpenHelper(Context appContext) {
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
            helper = new OrderIdSQLiteOpenHelper(appContext);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table ordertable(orderid integer, type integer)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists ordertable");
        onCreate(db);
    }
}

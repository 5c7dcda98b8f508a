package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database of the chat contacts read and written by ChatDao: one chattable row per RongYun target
 * with its phone, nick name and head image.
 */
public class ChatSqliteOpenHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "chat.db";
    private static final int DB_VERSION = 1;

    private static ChatSqliteOpenHelper helper;

    private final Context appContext;

    private ChatSqliteOpenHelper(Context appContext) {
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
            helper = new ChatSqliteOpenHelper(appContext);
        }
        return helper.getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table chattable(targetId varchar(50), targetPhone varchar(20),"
                + " targetNick varchar(100), targetHead varchar(500))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("drop table if exists chattable");
        onCreate(db);
    }
}

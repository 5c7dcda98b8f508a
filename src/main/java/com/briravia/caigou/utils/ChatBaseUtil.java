/*
 * Static wrappers over ChatDao that keep stored rows per chat target id with phone, nickname and
 * avatar. Each call creates a fresh ChatDao for the given context and keeps it in the shared
 * static field. addPhoneToSqlite inserts an unknown target but updates only the phone of a known
 * one, and findTargetPhone reads the phone back.
 */
package com.briravia.caigou.utils;

import android.content.Context;
import android.database.Cursor;

import com.briravia.caigou.Dao.ChatDao;

public class ChatBaseUtil {

    private static ChatDao dao;

    public static void addPhoneToSqlite(Context context, String targetId, String targetPhone, String targetNick, String targetHead) {
        dao = new ChatDao(context);
        boolean hasData = dao.hasData(targetId);
        if (!hasData) {
            dao.insert(targetId, targetPhone, targetNick, targetHead);
        } else {
            dao.update(targetPhone, targetId);
        }
    }

    public static String findTargetPhone(Context context, String targetId) {
        String targetPhone = "";
        dao = new ChatDao(context);
        // If several rows match, the last row's phone is returned; with no match the result stays
        // an empty string.
        Cursor cursor = dao.findByTargetId(targetId);
        while (cursor.moveToNext()) {
            targetPhone = cursor.getString(cursor.getColumnIndex("targetPhone"));
        }
        cursor.close();
        return targetPhone;
    }

    public static void updateTargetPhone(Context context, String targetId, String targetPhone) {
        dao = new ChatDao(context);
        dao.update(targetPhone, targetId);
    }

    public static void deleteTargetPhone(Context context, String targetId) {
        dao = new ChatDao(context);
        dao.delete(targetId);
    }
}

/*
 * Static wrappers over ShoppCarInDao that store one check-state string per goods id.
 * addCarToSqlite inserts a goods id with "true" or sets an existing row back to "true", and the
 * other helpers read, overwrite or delete that value. Each call creates a new DAO for the context.
 */
package com.briravia.caigou.utils;

import android.content.Context;
import android.database.Cursor;

import com.briravia.caigou.Dao.ShoppCarInDao;

public class DataBaseUtil {

    private static ShoppCarInDao dao;

    public static void addCarToSqlite(Context context, Integer goodsId) {
        dao = new ShoppCarInDao(context);
        boolean hasData = dao.hasData(goodsId);
        if (!hasData) {
            dao.insert(goodsId, "true");
        }else{
            dao.update("true", goodsId);
        }
    }

    public static String findCheckState(Context context, Integer goodsId){
        String isChecked = null;
        dao = new ShoppCarInDao(context);
        Cursor cursor = dao.findByTyGoodsId(goodsId);
        // Returns null when the goods id has no row; with several rows, the last row's value is
        // returned.
        while(cursor.moveToNext()){
            isChecked = cursor.getString(cursor.getColumnIndex("isChecked"));
        }
        cursor.close();
        return isChecked;
    }

    public static void updateCheckState(Context context, Integer goodsId, String isChecked) {
        dao = new ShoppCarInDao(context);
        dao.update(isChecked, goodsId);
    }
    public static void deleteCheckState(Context context, Integer goodsId) {
        dao = new ShoppCarInDao(context);
        dao.delete(goodsId);
    }
}

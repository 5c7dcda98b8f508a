/*
 * Keeps cart entries in cartable, opened through CarSQLiteOpenHelper.getInstance, as a goods id
 * plus an isChecked string. Each method that takes a goods id, except update, turns the Integer
 * into text before binding it. hasData closes its cursor, while findByTyGoodsId and findAll hand
 * open cursors to the caller.
 */
package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ShoppCarInDao   {
    private SQLiteDatabase db;

    public ShoppCarInDao(Context context){
        db=CarSQLiteOpenHelper.getInstance(context);
    }
    public void insert(Integer goodsId,String isChecked){
        String goodsIds=""+goodsId;
        // The values bind by position, so goodsId fills the first column and isChecked fills the
        // second.
        db.execSQL("insert into cartable values(?,?)",new String[]{goodsIds,isChecked});
    }

    public void delete(Integer goodsId){
        String goodsIds=""+goodsId;
        db.execSQL("delete from cartable where goodsId=?",new String[]{goodsIds});
    }

    /**
     * Here goodsId is bound as an Integer object rather than as the converted string used
     * elsewhere.
     */
    public void update(String isChecked,Integer goodsId){
        db.execSQL("update cartable set isChecked=? where goodsId=?",new Object[]{isChecked,goodsId});
    }

    public Cursor findByTyGoodsId(Integer goodsId){
        String goodsIds=""+goodsId;
        Cursor cursor=db.rawQuery("select * from cartable where goodsId=?",new String[]{goodsIds});
        return cursor;
    }

    public Cursor findAll(){
        Cursor cursor=db.rawQuery("select * from cartable",null);
        return cursor;
    }

    /**
     * Returns true when any row has this goods id. The cursor is closed in finally even if
     * moveToNext throws.
     */
    public boolean hasData(Integer goodsId){
        String goodsIds=""+goodsId;
        Cursor cursor=db.rawQuery("select * from cartable where goodsId=?",new String[]{goodsIds});
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

}

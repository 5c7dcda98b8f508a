/*
 * Stores order ids with a type in the ordertable table, opened through
 * OrderIdSQLiteOpenHelper.getInstance. Integer arguments become text by string concatenation, so a
 * null is stored or compared as the text "null". Returned cursors stay open for the caller to
 * close.
 */
package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class OrderIdDao {
    private SQLiteDatabase db;

    public OrderIdDao(Context context){
        db=OrderIdSQLiteOpenHelper.getInstance(context);
    }
    public void insert(Integer orderid,Integer type){
        String orderids=""+orderid;
        String types = ""+type;
        // The values bind by position, so orderid fills the table's first column and type fills
        // its second.
        db.execSQL("insert into ordertable values(?,?)",new String[]{orderids,types});
    }

    /**
     * Removes every order with the given type, not one order.
     */
    public void delete(Integer type){
        String types = ""+type;
        db.execSQL("delete from ordertable where type=?",new String[]{types});
    }

    public void update(Integer type,Integer orderid){
        db.execSQL("update ordertable set type=? where orderid=?",new Object[]{type,orderid});
    }

    public Cursor findByType(Integer type){
        String types = ""+type;
        Cursor cursor=db.rawQuery("select * from ordertable where type=?",new String[]{types});
        return cursor;
    }

    public Cursor findAll(){
        Cursor cursor=db.rawQuery("select * from ordertable",null);
        return cursor;
    }

}

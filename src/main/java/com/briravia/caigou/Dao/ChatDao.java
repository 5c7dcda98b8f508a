/*
 * Wraps the chattable table, opened through ChatSqliteOpenHelper.getInstance, with insert, delete,
 * update and lookups keyed by targetId. Every statement binds its values as parameters. The find
 * methods return open cursors that the caller must close, while hasData closes its own.
 */
package com.briravia.caigou.Dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class ChatDao   {
    private SQLiteDatabase db;

    public ChatDao(Context context){
        db=ChatSqliteOpenHelper.getInstance(context);
    }
    public void insert(String targetId,String targetPhone,String targetNick,String targetHead){
        db.execSQL("insert into chattable(targetId,targetPhone,targetNick,targetHead)values(?,?,?,?)",new String[]{targetId,targetPhone,targetNick,targetHead});
    }

    public void delete(String targetId){
        db.execSQL("delete from chattable where targetId=?",new String[]{targetId});
    }

    /**
     * Only targetPhone changes, and it changes on every row that has the given targetId.
     */
    public void update(String targetPhone,String targetId){
        db.execSQL("update chattable set targetPhone=? where targetId=?",new Object[]{targetPhone,targetId});
    }

    public Cursor findByTargetId(String targetId){
        Cursor cursor=db.rawQuery("select * from chattable where targetId=?",new String[]{targetId});
        return cursor;
    }

    public Cursor findAll(){
        Cursor cursor=db.rawQuery("select * from chattable",null);
        return cursor;
    }

    /**
     * Returns true when at least one row matches. The finally block closes the cursor on a normal
     * return and when an exception is thrown.
     */
    public boolean hasData(String targetId){
        Cursor cursor=db.rawQuery("select * from chattable where targetId=?",new String[]{targetId});
        try {
            return cursor.moveToNext();
        } finally {
            cursor.close();
        }
    }

}

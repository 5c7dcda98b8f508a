package com.briravia.caigou.aboutlive.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user as the live SDK knows them: the live account id and nickname. The application
 * loads the cached values at start; the live list sets them after a live login.
 */
public class MySelfInfo {
    private static final String PREFS = "live_user_info";
    private static final String KEY_ID = "id";
    private static final String KEY_NICK_NAME = "nickName";

    private static MySelfInfo instance;

    private String id;
    private String nickName;

    private MySelfInfo() {
    }

    public static synchronized MySelfInfo getInstance() {
        if (instance == null) {
            instance = new MySelfInfo();
        }
        return instance;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Loads the values kept from an earlier live login; both stay null when nothing was kept (this
     * build has no live service, so nothing is).
     */
    public void getCache(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        id = prefs.getString(KEY_ID, null);
        nickName = prefs.getString(KEY_NICK_NAME, null);
    }
}

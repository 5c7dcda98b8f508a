/*
 * Reads back the server version code, download URL and version name that
 * UpdateManager.isNeedUpdate writes into default SharedPreferences.
 */
package com.briravia.caigou.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

//版本管理类
public class VersionManage {

    private Context mContext;

    public VersionManage(Context context) {
        mContext = context;
    }

    public int getVersionCode() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        // Returns 0 when nothing is stored, which makes the update check report no update.
        return sp.getInt("serApp_verCode", 0);
    }

    public String getAppUrl(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
        // Returns an empty string when no URL was stored.
        return sp.getString("downUrl", "");
    }

    public String getVersionName() {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        return sp.getString("serApp_verName", "");
    }
}

package com.briravia.caigou.app;

import android.app.Application;

import com.briravia.caigou.aboutlive.presenters.InitBusinessHelper;
import com.briravia.caigou.bean.CustomCardMessage;
import com.briravia.caigou.bean.CustomizeMessage;
import com.briravia.caigou.weight.CustomCardProvider;
import com.briravia.caigou.weight.CustomItemProvider;

import org.xutils.x;

import java.io.File;

import io.rong.imkit.RongIM;

/**
 * Application: sets the cache folder and starts the libraries the screens use (xUtils view
 * injection, RongCloud chat with the app's two card messages, the live SDK).
 */
public class MyApplication extends Application {

    /**
     * Folder for the cover-ad image and the cached category JSON (FirstAdActivity, SearchActivity,
     * SDFileHelper). Empty until onCreate has run.
     */
    public static String cachePath = "";

    @Override
    public void onCreate() {
        super.onCreate();
        cachePath = getCacheFolder();

        // @ViewInject / x.view().inject in every screen needs this first.
        x.Ext.init(this);
        x.Ext.setDebug(Config.LogDebug);

        // Chat: the goods card and the "send this goods" message, each with its own row view.
        RongIM.init(this);
        RongIM.registerMessageType(CustomCardMessage.class);
        RongIM.registerMessageType(CustomizeMessage.class);
        RongIM.registerMessageTemplate(new CustomCardProvider());
        RongIM.registerMessageTemplate(new CustomItemProvider());

        // Live rooms (iLive SDK, live config, crash handler).
        InitBusinessHelper.initApp(this);
    }

    /**
     * The app's folder on external storage when there is one (the ad image is only cached while
     * external storage is mounted), else the internal cache folder.
     */
    private String getCacheFolder() {
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        return dir.getAbsolutePath() + File.separator;
    }
}

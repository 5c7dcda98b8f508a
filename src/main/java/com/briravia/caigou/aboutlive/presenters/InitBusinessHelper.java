/*
 * Performs startup for live streaming. It loads the cached user info, initialises the iLive SDK,
 * and sets up the live manager with MessageEvent as the message listener. It then registers the
 * crash handler.
 */
package com.briravia.caigou.aboutlive.presenters;

import android.content.Context;

import com.briravia.caigou.aboutlive.model.MySelfInfo;
import com.briravia.caigou.aboutlive.utils.CrashHandler;
import com.tencent.TIMManager;
import com.tencent.ilivesdk.ILiveSDK;
import com.tencent.livesdk.ILVLiveConfig;
import com.tencent.livesdk.ILVLiveManager;

public class InitBusinessHelper {
    private static String TAG = InitBusinessHelper.class.getSimpleName();
    private static String appVer = "1.0";

    /**
     * The private constructor blocks instances, so initApp is called statically.
     */
    private InitBusinessHelper() {}

    public static void initApp(Context context) {
        //初始化iLiveSDK
        TIMManager.getInstance().disableBeaconReport();
        MySelfInfo.getInstance().getCache(context);
        ILiveSDK.getInstance().initSdk(context, 1400031244, 12879);

        //初始化直播配置
        ILVLiveConfig liveConfig = new ILVLiveConfig();
        // The listener goes on the config before the config is passed to init.
        liveConfig.setLiveMsgListener(MessageEvent.getInstance());
        ILVLiveManager.getInstance().init(liveConfig);

        //crash上报
        CrashHandler crashHandler = CrashHandler.getInstance();
        // 注册crashHandler
        crashHandler.init(context);
    }
}

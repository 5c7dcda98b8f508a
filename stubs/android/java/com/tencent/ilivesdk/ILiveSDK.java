// Stand-in for Tencent iLive's ILiveSDK: no live service; initSdk only records its arguments.
package com.tencent.ilivesdk;

import android.content.Context;

public class ILiveSDK {
    private static final ILiveSDK INSTANCE = new ILiveSDK();
    private Context appContext;
    private int appId;
    private int accountType;

    private ILiveSDK() {
    }

    public static ILiveSDK getInstance() {
        return INSTANCE;
    }

    public void initSdk(Context context, int appId, int accountType) {
        this.appContext = context;
        this.appId = appId;
        this.accountType = accountType;
    }

    public Context getAppContext() {
        return appContext;
    }

    public int getAppId() {
        return appId;
    }

    public int getAccountType() {
        return accountType;
    }
}

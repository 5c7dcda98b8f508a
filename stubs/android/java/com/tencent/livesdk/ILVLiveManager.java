// Stand-in for Tencent iLive's ILVLiveManager: no live service; init only keeps the config.
package com.tencent.livesdk;

public class ILVLiveManager {
    private static final ILVLiveManager INSTANCE = new ILVLiveManager();
    private ILVLiveConfig config;

    private ILVLiveManager() {
    }

    public static ILVLiveManager getInstance() {
        return INSTANCE;
    }

    public int init(ILVLiveConfig config) {
        this.config = config;
        return 0;
    }

    public ILVLiveConfig getConfig() {
        return config;
    }
}

// Stand-in for Tencent iLive's ILVLiveConfig: holds the live message listener (the stand-in delivers no messages).
package com.tencent.livesdk;

public class ILVLiveConfig {
    private ILVLiveMsgListener liveMsgListener;

    /** Receiver of live-room messages; no messages come, so it asks nothing of its implementers. */
    public interface ILVLiveMsgListener {
    }

    public ILVLiveConfig setLiveMsgListener(ILVLiveMsgListener listener) {
        this.liveMsgListener = listener;
        return this;
    }

    public ILVLiveMsgListener getLiveMsgListener() {
        return liveMsgListener;
    }
}

// Stand-in for Tencent TIM's TIMGroupManager: no live service, so group look-ups answer an error.
package com.tencent;

import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class TIMGroupManager {
    /** Error code given to every request: there is no live service behind the stand-in. */
    public static final int ERR_NO_SERVICE = 6999;
    private static final TIMGroupManager INSTANCE = new TIMGroupManager();

    private TIMGroupManager() {
    }

    public static TIMGroupManager getInstance() {
        return INSTANCE;
    }

    /** Answers onError on the main thread. */
    public void getGroupMembers(String groupId, final TIMValueCallBack<List<TIMGroupMemberInfo>> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onError(ERR_NO_SERVICE, "stand-in: no live service");
                }
            }
        });
    }
}

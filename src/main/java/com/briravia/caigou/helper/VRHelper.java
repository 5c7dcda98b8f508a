/*
 * Requests the VR entries for the current market, optionally narrowed by a type, and reports the
 * list or a failure to an EntryVRCallBack. The Call is kept in a field so that onDestory,
 * inherited from Presenter, can cancel it.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.VR;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.helper.Presenter;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @des VR接口帮助类
 */

public class VRHelper extends Presenter {

    private Context context;
    private VRHelper.EntryVRCallBack entryVRCallBack;

    /**
     * Only the most recent request is held; a second entryVr call replaces it, leaving the earlier
     * one outside onDestory's reach.
     */
    private Call<ExampleList<VR>> entryVRCall;


    public VRHelper(Context context, EntryVRCallBack entryVRCallBack) {
        this.context = context;
        this.entryVRCallBack = entryVRCallBack;
    }

    /**
     * 获取VR链接
     */
    public void entryVr(String type) {
        Map<String, Object> map = new HashMap<>();
        // A null type, the literal text "null" and the empty string all omit the type parameter,
        // e.g. entryVr("") sends only marketId while entryVr("2") sends type and marketId.
        if (type != null && !type.equals("null") && !type.equals("")) {
            map.put("type", type);
        }
        // The market id is read from PropertyConfig on each call, so it follows the market saved
        // most recently.
        map.put("marketId", PropertyConfig.getInstance(context).getInt("MARKET_ID"));

        entryVRCall = HttpMethods.getInstance().getGitHubService().entryVr(map);
        entryVRCall.enqueue(new Callback<ExampleList<VR>>() {
            @Override
            public void onResponse(Call<ExampleList<VR>> call, Response<ExampleList<VR>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        entryVRCallBack.addEntryVRSucc(response.body().getData());
                    } else {
                        // Within a 2xx reply, any body code other than 0 forwards the server's
                        // message instead of the list.
                        entryVRCallBack.addEntryVRFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<VR>> call, Throwable t) {
                // Transport failures report a null message since there is no server text to pass
                // on.
                entryVRCallBack.addEntryVRFail(null);
            }
        });

    }


    @Override
    public void onDestory() {
        if (entryVRCall != null) {
            entryVRCall.cancel();
        }

    }

    public interface EntryVRCallBack {
        void addEntryVRSucc(List<VR> vrList);

        void addEntryVRFail(String message);
    }
}

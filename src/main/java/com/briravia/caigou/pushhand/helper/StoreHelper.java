/*
 * Fetches one user's store record and passes either the Store data or an error message to a
 * StoreCallBack. The pending call is kept in a field so that onDestory can cancel it. After that,
 * network failures are no longer reported and the context is released.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.Store;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StoreHelper extends Presenter {
    private Context context;
    private StoreCallBack callBack;
    /**
     * Overwritten by every getData call, so onDestory cancels only the latest request.
     */
    private Call<Example<Store>> call;

    public StoreHelper(Context context, StoreCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void getData(int userId) {
        getStore(userId);
    }

    private void getStore(int userId) {

        Map<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        call = HttpMethods.getInstance().getGitHubService().getStore(map);
        call.enqueue(new Callback<Example<Store>>() {
            @Override
            public void onResponse(Call<Example<Store>> call,Response<Example<Store>> response) {
                if (response.isSuccessful()) {
                    // A body code of 0 means success and delivers the Store; any other code passes
                    // the server message on.
                    if (response.body().getCode() == 0) {
                        callBack.addSucc(response.body().getData());
                    } else {
                        callBack.addFail(response.body().getMessage());
                    }
                } else {
                    // Any non-2xx status maps to the generic network-failure string from
                    // resources.
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<Store>> call, Throwable t) {
                // A cancel from onDestory also ends here; skipping it keeps a torn-down screen
                // from receiving an error.
                if (!StoreHelper.this.call.isCanceled()) {
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }
        });
    }

    public interface StoreCallBack {
        void addSucc(Store data);
        void addFail(String message);
    }
    @Override
    public void onDestory() {
        if (call != null) {
            call.cancel();
        }
        this.context = null;
    }
}

/*
 * Sends one handling action, named by type, for the given request ids to the dealRelation endpoint
 * and reports the outcome to a SolveRequestCallBack. isBatch is not sent to the server; it is only
 * echoed back with type, so the caller can tell single handling from batch handling. Nothing is
 * cancelled here, so the callback and context must stay usable until the reply arrives.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SolveRequestHelper {

    private Context context;
    private SolveRequestCallBack callBack;

    public interface SolveRequestCallBack {
        void addSucc(boolean isBatch, String type);

        void addFail2(String message);
    }

    public SolveRequestHelper(Context context, SolveRequestCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void solveRequest(String type, String requestIds, boolean isBatch) {

        dealRelation(type, requestIds, isBatch);

    }

    private void dealRelation(String type, String requestIds, boolean isBatch) {
        Map<String, Object> map = new HashMap<>();
        map.put("type", type);
        // requestIds is sent under the key "id" as one string, however many ids it names.
        map.put("id", requestIds);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().dealRelation(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    // Only body code 0 counts as success; any other code passes the server message
                    // to addFail2.
                    if (response.body().getCode() == 0) {
                        callBack.addSucc(isBatch,type);
                    } else {
                        callBack.addFail2(response.body().getMessage());
                    }
                } else {
                    // Any non-2xx status, or a failed connection below, maps to the same generic
                    // network-failure string.
                    callBack.addFail2(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                callBack.addFail2(context.getString(R.string.net_request_failed));

            }
        });

    }
}

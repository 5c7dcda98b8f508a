/*
 * Sends a request that sets one status on the given store goods and reports the outcome to a
 * ModifyStatusCallBack. changeStatus builds the parameter map and enqueues a Retrofit call through
 * the shared HttpMethods service. The reply calls addModifySucc when the body code is 0; otherwise
 * addModifyFail gets the server message or the net_request_failed string. The newest Call is kept
 * in a field so that onDestory can cancel it, and onFailure checks that same field before
 * reporting.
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

/**
 * @desc 编辑我的产品状态
 */
public class ModifyStatusHelper extends Presenter{

    private Context context;
    private ModifyStatusCallBack callBack;
    /**
     * Holds only the most recently enqueued request; each changeStatus call replaces it.
     */
    private Call<Example<Object>> call;

    public ModifyStatusHelper(Context context, ModifyStatusCallBack callBack){
        this.context = context;
        this.callBack = callBack;
    }

    public void changeStatus(String storeGoodsIds, String status){
        ModifyStatus(storeGoodsIds,status);
    }

    private void ModifyStatus(String storeGoodsIds, String status){
        Map<String,Object> map = new HashMap<>();
        // storeGoodsIds is sent as the one string the caller passed, without parsing.
        map.put("storeGoodsIds",storeGoodsIds);
        map.put("status",status);

        // Assigned before enqueue so that onDestory and onFailure both see this request.
        call = HttpMethods.getInstance().getGitHubService().ModifyStatus(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                // Only a 2xx response is examined. Any other HTTP status is reported through
                // addModifyFail.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        callBack.addModifySucc();
                    }else {
                        callBack.addModifyFail(response.body().getMessage());
                    }
                }else {
                    callBack.addModifyFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                // Reads the field, not the call parameter. A request cancelled by onDestory
                // reaches onFailure, and this check keeps it from reporting a failure.
                if (!ModifyStatusHelper.this.call.isCanceled()){
                    callBack.addModifyFail(context.getString(R.string.net_request_failed));
                }
            }
        });
    }

    /**
     * Cancels the latest request, then clears context.
     */
    @Override
    public void onDestory() {
        if (call != null){
            call.cancel();
        }
        context = null;
    }

    public interface ModifyStatusCallBack{
        public void addModifySucc();
        public void addModifyFail(String msg);
    }
}

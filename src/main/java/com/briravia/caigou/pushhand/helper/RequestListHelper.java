/*
 * Fetches the client list for a given user id and passes it to a RequestListCallBack. getList
 * calls getRequestList, which puts the id in a map, enqueues a Retrofit call on the HttpMethods
 * service, and calls addSucc with the list when a 2xx reply has body code 0. An HTTP error or
 * transport failure gives addFail the net_request_failed string.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.ClientInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @desc 客户列表
 */
public class RequestListHelper {

    private Context context;
    private RequestListCallBack callBack;

    public RequestListHelper(Context context, RequestListCallBack callBack){
        this.context = context;
        this.callBack = callBack;
    }

    /**
     * Unlike PushOrderListHelper, the user id comes from the caller and is not read from stored
     * settings.
     */
    public void getList(int userId){
        getRequestList(userId);
    }

    private void getRequestList(int userId){
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);

        // The call is a local variable, so no later code can cancel it.
        Call<ExampleList<ClientInfo>> call = HttpMethods.getInstance().getGitHubService().getRequestList(map);
        call.enqueue(new Callback<ExampleList<ClientInfo>>() {
            @Override
            public void onResponse(Call<ExampleList<ClientInfo>> call, Response<ExampleList<ClientInfo>> response) {
                // Every response reaches a callback. A server code other than 0 hands its
                // message to addFail.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // No page index is sent and no page info is read, so addSucc receives just
                        // the list from the reply's data.
                        callBack.addSucc(response.body().getData());
                    }else {
                        callBack.addFail(response.body().getMessage());
                    }
                }else {
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<ClientInfo>> call, Throwable t) {
                // Transport errors end here with the generic string resource, and the throwable is
                // dropped.
                callBack.addFail(context.getString(R.string.net_request_failed));
            }
        });
    }

    public interface RequestListCallBack{
        public void addSucc(List<ClientInfo> data);
        public void addFail(String msg);
    }
}

/*
 * Requests one page of a user's customer list, filtered by type and ordered by sort, and passes
 * the rows together with page size and total count to a CuseomerListCallBack. getList builds the
 * request map and enqueues it through the shared HttpMethods service. The Call is not kept, so a
 * request cannot be cancelled here, and any transport failure becomes the generic network message.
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
 * 客户列表
 */
public class CustomerListHelper {

    private Context context;
    private CuseomerListCallBack callBack;

    public CustomerListHelper(Context context,CuseomerListCallBack callBack){
        this.context = context;
        this.callBack = callBack;
    }

    public interface CuseomerListCallBack{
        /**
         * pageSize and total are both read from the response's page block, not derived from list.
         */
        void addSucc(List<ClientInfo> list,int pageSize,int total);
        void addFail(String msg);
    }

    public void getList(int userId,String type,int pageNo,String sort){
        getCustomerList(userId,type,pageNo,sort);
    }

    private void getCustomerList(int userId,String type,int pageNo,String sort) {
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);
        map.put("type",type);
        map.put("pageNo",pageNo);
        // sort is put into the map as given, with no check.
        map.put("sort",sort);
        Call<ExampleList<ClientInfo>> call = HttpMethods.getInstance().getGitHubService().getCustomerList(map);
        call.enqueue(new Callback<ExampleList<ClientInfo>>() {
            @Override
            public void onResponse(Call<ExampleList<ClientInfo>> call, Response<ExampleList<ClientInfo>> response) {
                // Code 0 in the body marks success; a non-2xx response is reported through addFail.
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        callBack.addSucc(response.body().getData(),response.body().getPage().getPageSize(),response.body().getPage().getTotal());
                    }else{
                        // A non-zero code forwards the server's own message.
                        callBack.addFail(response.body().getMessage());
                    }
                }else{
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<ClientInfo>> call, Throwable t) {
                // There is no cancel check here; this fires for every network failure.
                callBack.addFail(context.getString(R.string.net_request_failed));
            }
        });
    }

}

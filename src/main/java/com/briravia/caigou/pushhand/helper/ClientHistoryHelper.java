/*
 * Requests a user's client history, either as a paged list or as counts, and reports each result
 * to one of two callback interfaces. Each constructor fills only its own callback field, so an
 * instance built with HistoryCallBack should only call getList, and one built with
 * HistoryCountCallBack only getHistoryCount; the other field stays null. Both requests go through
 * the shared HttpMethods service and keep their Call only locally, so nothing here cancels them or
 * clears the Context.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.pushhand.bean.HistoryCountBean;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClientHistoryHelper {

    private HistoryCallBack callBack;
    /**
     * Set only by the second constructor and null otherwise.
     */
    private HistoryCountCallBack countCallBack;
    private Context context;

    public ClientHistoryHelper(Context context,HistoryCallBack callBack){
        this.context = context;
        this.callBack = callBack;
    }

    public ClientHistoryHelper(Context context,HistoryCountCallBack callBack){
        this.context = context;
        this.countCallBack = callBack;
    }

    public interface HistoryCallBack{
        /**
         * pageSize comes from the page block of the list response, not from the list length.
         */
        void addSucc(List<ClientInfo> list,int pageSize);
        void addFail(String msg);

    }

    public interface HistoryCountCallBack{
        void addCountSucc(HistoryCountBean bean);
        void addCountFail(String msg);
    }


    /**
     * type and pageNo are sent unchanged; pageNo is whichever page the caller asks for, with no
     * bounds check here.
     */
    public void getList(int userId,String type,int pageNo){
        getHistoryList(userId,type,pageNo);
    }

    private void getHistoryList(int userId,String type,int pageNo) {
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);
        map.put("type",type);
        map.put("pageNo",pageNo);
        Call<ExampleList<ClientInfo>> call = HttpMethods.getInstance().getGitHubService().getHistoryList(map);
        call.enqueue(new Callback<ExampleList<ClientInfo>>() {
            @Override
            public void onResponse(Call<ExampleList<ClientInfo>> call, Response<ExampleList<ClientInfo>> response) {
                // Code 0 in the body marks success; a non-2xx HTTP response is reported through
                // addFail.
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        // Only pageSize is taken from the page block; the total it can carry is
                        // not forwarded, unlike in the customer list.
                        callBack.addSucc(response.body().getData(),response.body().getPage().getPageSize());
                    }else{
                        callBack.addFail(response.body().getMessage());
                    }
                }else{
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<ClientInfo>> call, Throwable t) {
                // There is no cancel check here, so every transport failure, including a cancelled
                // call, reports the generic network message.
                callBack.addFail(context.getString(R.string.net_request_failed));
            }
        });
    }


    /**
     * Sends only userId; the reply is a single HistoryCountBean rather than a paged list.
     */
    public void getHistoryCount(int userId){
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);
        Call<Example<HistoryCountBean>> call = HttpMethods.getInstance().getGitHubService().getHistoryCount(map);
        call.enqueue(new Callback<Example<HistoryCountBean>>() {
            @Override
            public void onResponse(Call<Example<HistoryCountBean>> call, Response<Example<HistoryCountBean>> response) {
                // A non-2xx response is reported through addCountFail.
                if(response.isSuccessful()){
                    // Code 0 marks success, as in getList.
                    if(response.body().getCode() == 0){
                        countCallBack.addCountSucc(response.body().getData());
                    }else{
                        countCallBack.addCountFail(response.body().getMessage());
                    }
                }else{
                    countCallBack.addCountFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<HistoryCountBean>> call, Throwable t) {
              countCallBack.addCountFail(context.getString(R.string.net_request_failed));
            }
        });
    }
}

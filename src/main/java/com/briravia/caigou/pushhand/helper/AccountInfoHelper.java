/*
 * Fetches account information for one store and reports the outcome to an AccountInfoCallBack.
 * getData builds a request map keyed by storeId, enqueues it through the shared HttpMethods
 * service and keeps the Call in a field. The response handler passes either the body's data or a
 * message to the callback. onDestory cancels that stored Call and drops the Context, and a
 * cancelled request reports nothing.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.AccountInfo;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AccountInfoHelper extends Presenter {

    private AccountInfoCallBack callBack;
    private Context context;
    /**
     * Holds the most recent request; onDestory and onFailure both read it, and each getData call
     * overwrites it.
     */
    private Call<Example<AccountInfo>> call;


    public AccountInfoHelper(Context context, AccountInfoCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public interface AccountInfoCallBack{
        void addSucc(AccountInfo accountInfo);
        void addFailAccountInfo(String msg);
    }

    public void getData(int storeId){
        getAccountInfo(storeId);
    }

    private void getAccountInfo(int storeId) {
        Map<String,Object> map = new HashMap<>();
        map.put("storeId",storeId);
        call = HttpMethods.getInstance().getGitHubService().getAccountInfo(map);
        call.enqueue(new Callback<Example<AccountInfo>>() {
            @Override
            public void onResponse(Call<Example<AccountInfo>> call, Response<Example<AccountInfo>> response) {
                // Code 0 in the body marks success; a non-2xx response is reported through
                // addFailAccountInfo.
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        callBack.addSucc(response.body().getData());
                    }else{
                        // For a non-zero code, the server's own message is passed on unchanged.
                        callBack.addFailAccountInfo(response.body().getMessage());
                    }
                }else{
                    callBack.addFailAccountInfo(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<AccountInfo>> call, Throwable t) {
                // A cancellation, such as the one onDestory triggers, ends up here; returning
                // early keeps the callback silent after teardown.
                if (AccountInfoHelper.this.call.isCanceled()){
                    return;
                }
                callBack.addFailAccountInfo(context.getString(R.string.net_request_failed));
            }
        });
    }

    @Override
    public void onDestory() {
        if (call != null){
            call.cancel();
        }
        context = null;
    }
}

/*
 * Loads the goods list for one user and hands the result to a GoodsCallBack. getData puts the
 * userId into a request map, enqueues it through the shared HttpMethods service and stores the
 * Call so onDestory can cancel it; onDestory also clears the Context. The response either carries
 * the body's data to addSucc or a message to addFailGoods, while a cancelled request triggers
 * neither.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.StoreGoodBean;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AllGoodsHelper extends Presenter {

    private GoodsCallBack callBack;
    /**
     * Holds only the latest request and is replaced on each getData call.
     */
    private Call<Example<StoreGoodBean>> call;
    private Context context;

    public AllGoodsHelper(Context context, GoodsCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }


    public interface GoodsCallBack{
        void addSucc(StoreGoodBean bean);
        void addFailGoods(String msg);
    }

    public void getData(int userId){
        findAllGoods(userId);
    }

    private void findAllGoods(int userId) {
        Map<String,Object> map = new HashMap<>();
        map.put("userId",userId);
        call = HttpMethods.getInstance().getGitHubService().findAllGoods(map);
        call.enqueue(new Callback<Example<StoreGoodBean>>() {
            @Override
            public void onResponse(Call<Example<StoreGoodBean>> call, Response<Example<StoreGoodBean>> response) {
                // Code 0 in the body marks success; a non-2xx response is reported through
                // addFailGoods.
                if(response.isSuccessful()){
                    if(response.body().getCode() == 0){
                        callBack.addSucc(response.body().getData());
                    }else{
                        // A non-zero code forwards the server's message as is.
                        callBack.addFailGoods(response.body().getMessage());
                    }
                }else{
                    callBack.addFailGoods(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<StoreGoodBean>> call, Throwable t) {
                // Cancellation from onDestory lands in onFailure; checking the stored Call here
                // stops a failure message from being shown for a request that was dropped on
                // purpose.
                if (AllGoodsHelper.this.call.isCanceled()){
                    return;
                }
                callBack.addFailGoods(context.getString(R.string.net_request_failed));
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

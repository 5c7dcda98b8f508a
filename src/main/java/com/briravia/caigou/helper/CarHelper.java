/*
 * Asks the server for the cart count of the stored user and market and reports the answer through
 * a CarNumCallBack. findNum enqueues an asynchronous request and keeps it in findNumCall, so
 * onDestory can cancel it. Only the most recent request is kept.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.helper.Presenter;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class CarHelper extends Presenter {
    private Context context;
    private Call<Example<CartNumInfo>> findNumCall;
    private CarNumCallBack carNumCallBack;

    public CarHelper(Context context, CarNumCallBack carNumCallBack){
        this.context=context;
        this.carNumCallBack=carNumCallBack;
    }

    /**
     * 获取购物车数量
     */
    public void findNum(){
        Map<String,Object> map=new HashMap<>();
        // Both ids are read from PropertyConfig at call time, so a change of user or market
        // applies to the next call.
        map.put("userId",PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("marketId",PropertyConfig.getInstance(context).getInt("MARKET_ID"));
        findNumCall= HttpMethods.getInstance().getGitHubService().findNum(map);
        findNumCall.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if(response.isSuccessful()){
                    // A code of 0 counts as success. Any other code passes the server message to
                    // the fail callback. A non-successful HTTP status calls neither callback.
                    if(response.body().getCode()==0){
                        carNumCallBack.addCarNumSucc(response.body().getData());
                    }else{
                        carNumCallBack.addCarNumFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * 接口回调
     */
    public interface CarNumCallBack{
        void addCarNumSucc(CartNumInfo cartNumInfo);
        void addCarNumFail(String message);
    }

    @Override
    public void onDestory() {
        if(findNumCall!=null){
            findNumCall.cancel();
        }
    }
}

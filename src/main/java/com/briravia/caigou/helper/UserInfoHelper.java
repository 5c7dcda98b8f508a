/*
 * Issues four independent asynchronous requests, each reporting through its own callback
 * interface: the agent's user record, the default market, the nearest market and the market list
 * of a city. Every method stores its Call in a field before enqueuing it. onDestory, inherited
 * from Presenter, cancels whichever of these four Calls exist. Results are split the same way in
 * each method: within a 2xx reply, body code 0 delivers the data and any other code delivers the
 * server message. User and city ids come from PropertyConfig at call time.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.bean.User;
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
 * @des 代理人信息帮助类
 */

public class UserInfoHelper extends Presenter {


    private Context context;
    private UserInfoHelper.AgentInfoCallBack agentInfoCallBack;
    private UserInfoHelper.DefaultMarketCallBack defaultMarketCallBack;
    private UserInfoHelper.NearMarketCallBack nearMarketCallBack;
    private UserInfoHelper.SelectMarketCallBack selectMarketCallBack;


    /**
     * Holds only the latest Call per request kind; calling a method again overwrites it, so
     * onDestory can cancel only the most recent one.
     */
    private Call<Example<User>> userInfoCall;
    private Call<Example<Market>> defaultMarketCall;
    private Call<Example<Market>> nearMarketCall;
    private Call<ExampleList<Market>> selectMarketCall;

    /**
     * Each request touches only its own callback, so a caller that never uses, for example,
     * selectMarket can pass null for SelectMarketCallBack.
     */
    public UserInfoHelper(Context context, UserInfoHelper.AgentInfoCallBack agentInfoCallBack,
                          UserInfoHelper.DefaultMarketCallBack defaultMarketCallBack,
                          UserInfoHelper.NearMarketCallBack nearMarketCallBack,
                          UserInfoHelper.SelectMarketCallBack selectMarketCallBack) {
        this.context = context;
        this.agentInfoCallBack = agentInfoCallBack;
        this.nearMarketCallBack = nearMarketCallBack;
        this.defaultMarketCallBack = defaultMarketCallBack;
        this.selectMarketCallBack = selectMarketCallBack;

    }

    /**
     * 获取代理人信息
     */
    public void getAgentInfo() {
        Map<String, Object> map = new HashMap<>();
        // The user id saved under USER_ID is read fresh on each call and sent as userId.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));

        userInfoCall = HttpMethods.getInstance().getGitHubService().getAgentInfo(map);
        userInfoCall.enqueue(new Callback<Example<User>>() {
            @Override
            public void onResponse(Call<Example<User>> call, Response<Example<User>> response) {
                if (response.isSuccessful()) {
                    // Code 0 in the body marks success; a 2xx status with another code carries a
                    // readable message instead.
                    if (response.body().getCode() == 0) {
                        agentInfoCallBack.addAgentInfoSucc(response.body().getData());
                    } else {
                        agentInfoCallBack.addAgentInfoFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<User>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取默认所在市场
     */
    public void getDefaultMarket() {
        // The map is left empty, so this sends the same request as getNearMarket without
        // coordinates; only the callback that receives the result differs.
        Map<String, Object> map = new HashMap<>();

        defaultMarketCall = HttpMethods.getInstance().getGitHubService().getNearMarket(map);
        defaultMarketCall.enqueue(new Callback<Example<Market>>() {
            @Override
            public void onResponse(Call<Example<Market>> call, Response<Example<Market>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        defaultMarketCallBack.addDefaultMarketSucc(response.body().getData());
                    } else {
                        defaultMarketCallBack.addDefaultMarketFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Market>> call, Throwable t) {

            }
        });

    }


    /**
     * 获取最近的市场
     */
    public void getNearMarket(String lat, String lng) {
        Map<String, Object> map = new HashMap<>();
        // Coordinates are sent only as a pair: if either is null both are omitted, e.g.
        // getNearMarket("30.1", null) yields an empty map identical to getDefaultMarket's.
        if (lat != null && lng != null) {
            map.put("lat", lat);
            map.put("lng", lng);
        }


        nearMarketCall = HttpMethods.getInstance().getGitHubService().getNearMarket(map);
        nearMarketCall.enqueue(new Callback<Example<Market>>() {
            @Override
            public void onResponse(Call<Example<Market>> call, Response<Example<Market>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        nearMarketCallBack.addNearMarketSucc(response.body().getData());
                    } else {
                        nearMarketCallBack.addNearMarketFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Market>> call, Throwable t) {

            }
        });
    }


    /**
     * 获取市场列表
     */
    public void selectMarket() {

        Map<String, Object> map = new HashMap<>();
        // The city id stored under CITY_ID becomes the cityId parameter, so the list reflects the
        // city saved before this call.
        map.put("cityId", PropertyConfig.getInstance(context).getInt("CITY_ID"));

        selectMarketCall = HttpMethods.getInstance().getGitHubService().selectMarket(map);
        selectMarketCall.enqueue(new Callback<ExampleList<Market>>() {
            @Override
            public void onResponse(Call<ExampleList<Market>> call, Response<ExampleList<Market>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        selectMarketCallBack.addSelectMarketSucc(response.body().getData());
                    } else {
                        selectMarketCallBack.addSelectMarketFail(response.body().getMessage());
                    }

                }

            }

            @Override
            public void onFailure(Call<ExampleList<Market>> call, Throwable t) {

            }
        });
    }


    /**
     * Cancelling stops in-flight requests started by this helper; the null checks skip requests
     * whose method was never called.
     */
    @Override
    public void onDestory() {
        if (userInfoCall != null) {
            userInfoCall.cancel();
        }

        if (defaultMarketCall != null) {
            defaultMarketCall.cancel();
        }

        if (nearMarketCall != null) {
            nearMarketCall.cancel();
        }

        if (selectMarketCall != null) {
            selectMarketCall.cancel();
        }


    }

    public interface AgentInfoCallBack {
        void addAgentInfoSucc(User user);

        void addAgentInfoFail(String message);

    }


    public interface DefaultMarketCallBack {
        void addDefaultMarketSucc(Market market);

        void addDefaultMarketFail(String message);
    }

    public interface NearMarketCallBack {
        void addNearMarketSucc(Market market);

        void addNearMarketFail(String message);
    }

    /**
     * Receives the whole list from selectMarket, unlike the other callbacks here, which each
     * receive a single object.
     */
    public interface SelectMarketCallBack {
        void addSelectMarketSucc(List<Market> market);

        void addSelectMarketFail(String message);
    }


}

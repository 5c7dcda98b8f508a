/*
 * Fetches the city list, and the market list of a city, through the shared Retrofit service and
 * hands the raw responses to a listener interface. Each constructor stores one listener and leaves
 * the other field null, so an instance built with QueryCityInterface serves only getCityList and
 * one built with QueryMarketInterface serves only queryMarket. Both requests run asynchronously
 * via enqueue. Success and transport failure go to the matching pair of listener methods.
 */
package com.briravia.caigou.helper;

import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.bean.MarketCityBean;
import com.briravia.caigou.https.HttpMethods;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @des 市场列表数据帮助类
 */

public class MarketNetHelper {


    private QueryCityInterface mQueryCityInterface;
    private QueryMarketInterface mQueryMarketInterface;

    public MarketNetHelper(QueryCityInterface queryCityInterface) {
        mQueryCityInterface = queryCityInterface;
    }

    public MarketNetHelper(QueryMarketInterface queryMarketInterface) {
        mQueryMarketInterface = queryMarketInterface;

    }


    /**
     * 获取城市列表
     */
    public void getCityList() {
        Call<ExampleList<MarketCityBean>> call = HttpMethods.getInstance().getGitHubService().getCityList();

        call.enqueue(new Callback<ExampleList<MarketCityBean>>() {
            @Override
            public void onResponse(Call<ExampleList<MarketCityBean>> call, Response<ExampleList<MarketCityBean>> response) {
                // The Response is forwarded unchecked, so the listener must judge non-2xx statuses
                // and the body's business code itself.
                mQueryCityInterface.queryCitySuc(response);
            }

            @Override
            public void onFailure(Call<ExampleList<MarketCityBean>> call, Throwable t) {
                // Reached on transport errors where no HTTP response exists; the Throwable is
                // dropped and the listener gets no detail.
                mQueryCityInterface.queryCityFail();
            }
        });

    }

    public void queryMarket(String id) {
        Map<String, Object> params = new HashMap<>();
        // The String argument is sent as the request's cityId parameter, and the map holds no
        // other key.
        params.put("cityId", id);

        Call<ExampleList<Market>> call = HttpMethods.getInstance().getGitHubService().queryMarket(params);
        call.enqueue(new Callback<ExampleList<Market>>() {
            @Override
            public void onResponse(Call<ExampleList<Market>> call, Response<ExampleList<Market>> response) {
                mQueryMarketInterface.queryMarketSuc(response);
            }

            @Override
            public void onFailure(Call<ExampleList<Market>> call, Throwable t) {
                mQueryMarketInterface.queryMarketFail();
            }
        });


    }


    public interface QueryCityInterface {

        /**
         * 查询市的请求
         *
         * @param response
         */
        void queryCitySuc(Response<ExampleList<MarketCityBean>> response);


        /***
         * 查询失败
         */
        void queryCityFail();


    }

    public interface QueryMarketInterface {
        /**
         * 查询市场列表的请求成功
         *
         * @param response
         */
        void queryMarketSuc(Response<ExampleList<Market>> response);


        /***
         * 查询失败
         */
        void queryMarketFail();

    }

}

/*
 * Fetches income trends, income totals, per-goods commission totals and income records for the
 * pushhand screens. Each method builds a parameter map, gets a Retrofit Call from the HttpMethods
 * service, enqueues it, and hands the response or failure to one of four listener fields. Each
 * constructor sets exactly one listener, so an instance only works for the methods that report to
 * it; any other method throws a NullPointerException inside its callback. No Call is kept, so
 * nothing here can be cancelled.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.DayIncomeBean;
import com.briravia.caigou.pushhand.bean.IncomeRecordBean;
import com.briravia.caigou.pushhand.bean.IncomeStatisticsBean;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class IncomeNetHelper {
    /**
     * Used only by cashRecordStatistic, to read the stored USER_ID at call time.
     */
    private Context mContext;
    private IncomeTrendListener mIncomeTrendListener;
    private IncomeStatisticsListener mIncomeStatisticsListener;
    private CashRecordStatisticListener mCashRecordStatisticListener;
    private IncomeRecordListDetailListener mIncomeRecordListDetailListener;

    //收益统计月
    public void findIncomeTrendForMonth(String storeId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        // storeId is a String here but an int in incomeStatistics, and each value goes into the
        // map with whatever type the caller passed.
        applyParams.put("storeId", storeId);
        Call<ExampleList<DayIncomeBean>> getCamberSuppliersListCall = HttpMethods.getInstance().getGitHubService().findIncomeTrendForMonth(applyParams);
        getCamberSuppliersListCall.enqueue(new Callback<ExampleList<DayIncomeBean>>() {
            @Override
            public void onResponse(Call<ExampleList<DayIncomeBean>> call, Response<ExampleList<DayIncomeBean>> response) {
                mIncomeTrendListener.onIncomeTrendSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<DayIncomeBean>> call, Throwable t) {
                mIncomeTrendListener.onIncomeTrendFailed();
            }
        });
    }

    //收益统计日
    public void findIncomeTrendForDay(String storeId, String year_month) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("storeId", storeId);
        // The year_month argument is sent under the key "day" without any formatting here, so the
        // caller supplies the exact string the server expects.
        applyParams.put("day", year_month);
        Call<ExampleList<DayIncomeBean>> getCamberSuppliersListCall = HttpMethods.getInstance().getGitHubService().findIncomeTrendForDay(applyParams);
        getCamberSuppliersListCall.enqueue(new Callback<ExampleList<DayIncomeBean>>() {
            @Override
            public void onResponse(Call<ExampleList<DayIncomeBean>> call, Response<ExampleList<DayIncomeBean>> response) {

                // The month and day queries both report through this same callback with no tag, so
                // a shared listener cannot tell from the callback which query answered.
                mIncomeTrendListener.onIncomeTrendSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<DayIncomeBean>> call, Throwable t) {

                mIncomeTrendListener.onIncomeTrendFailed();
            }
        });
    }

    /**
     * Receives the results of both findIncomeTrendForMonth and findIncomeTrendForDay.
     */
    public interface IncomeTrendListener {
        void onIncomeTrendSuccess(Response<ExampleList<DayIncomeBean>> response);

        void onIncomeTrendFailed();
    }

    //收益统计
    public void incomeStatistics(int storeId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("storeId", storeId);
        Call<Example<IncomeStatisticsBean>> getLastStationDisplayCall = HttpMethods.getInstance().getGitHubService().incomeStatistics(applyParams);
        getLastStationDisplayCall.enqueue(new Callback<Example<IncomeStatisticsBean>>() {
            @Override
            public void onResponse(Call<Example<IncomeStatisticsBean>> call, Response<Example<IncomeStatisticsBean>> response) {
                // IncomeStatisticsListener reuses the method names of IncomeTrendListener but is a
                // separate interface with a single-object response type.
                mIncomeStatisticsListener.onIncomeTrendSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<IncomeStatisticsBean>> call, Throwable t) {
                mIncomeStatisticsListener.onIncomeTrendFailed();
            }
        });
    }

    public interface IncomeStatisticsListener {
        void onIncomeTrendSuccess(Response<Example<IncomeStatisticsBean>> response);

        void onIncomeTrendFailed();
    }

    //用于商品的提成统计
    public void cashRecordStatistic(String goodsId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        // Keyed by the stored USER_ID and the goodsId argument rather than a store id, yet the
        // reply uses the same IncomeStatisticsBean shape as incomeStatistics.
        applyParams.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        applyParams.put("goodsId", goodsId);
        Call<Example<IncomeStatisticsBean>> getLastStationDisplayCall = HttpMethods.getInstance().getGitHubService().cashRecordStatistic(applyParams);
        getLastStationDisplayCall.enqueue(new Callback<Example<IncomeStatisticsBean>>() {
            @Override
            public void onResponse(Call<Example<IncomeStatisticsBean>> call, Response<Example<IncomeStatisticsBean>> response) {
                mCashRecordStatisticListener.onCashRecordStatisticSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<IncomeStatisticsBean>> call, Throwable t) {
                mCashRecordStatisticListener.onCashRecordStatisticFailed();
            }
        });
    }

    public interface CashRecordStatisticListener {
        void onCashRecordStatisticSuccess(Response<Example<IncomeStatisticsBean>> response);

        void onCashRecordStatisticFailed();
    }

    //收益记录
    public void incomeRecordListDetail(int storeId, int index, int size) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("storeId", storeId);
        // index and size are forwarded unchanged, so paging is entirely up to the caller; for
        // example, index 2 and size 20 are sent as 2 and 20.
        applyParams.put("index", index);
        applyParams.put("size", size);
        Call<ExampleList<IncomeRecordBean>> getLastStationDisplayCall = HttpMethods.getInstance().getGitHubService().IncomeRecordListDetail(applyParams);
        getLastStationDisplayCall.enqueue(new Callback<ExampleList<IncomeRecordBean>>() {
            @Override
            public void onResponse(Call<ExampleList<IncomeRecordBean>> call, Response<ExampleList<IncomeRecordBean>> response) {
                mIncomeRecordListDetailListener.onIncomeRecordListDetailSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<IncomeRecordBean>> call, Throwable t) {
                mIncomeRecordListDetailListener.onIncomeRecordListDetailFailed();
            }
        });
    }

    /**
     * Each success callback gets one page of IncomeRecordBean items wrapped in the raw Retrofit
     * response.
     */
    public interface IncomeRecordListDetailListener {
        void onIncomeRecordListDetailSuccess(Response<ExampleList<IncomeRecordBean>> response);

        void onIncomeRecordListDetailFailed();
    }


    /**
     * Enables both trend queries; the other listener fields stay null.
     */
    public IncomeNetHelper(Context context, IncomeTrendListener incomeTrendListener){
        this.mContext = context;
        this.mIncomeTrendListener = incomeTrendListener;
    }

    /**
     * Enables only incomeStatistics.
     */
    public IncomeNetHelper(Context context, IncomeStatisticsListener incomeStatisticsListener){
        this.mContext = context;
        this.mIncomeStatisticsListener = incomeStatisticsListener;
    }

    /**
     * Enables only cashRecordStatistic.
     */
    public IncomeNetHelper(Context context, CashRecordStatisticListener cashRecordStatisticListener){
        this.mContext = context;
        this.mCashRecordStatisticListener = cashRecordStatisticListener;
    }

    /**
     * Enables only incomeRecordListDetail.
     */
    public IncomeNetHelper(Context context, IncomeRecordListDetailListener recordListDetailListener){
        this.mContext = context;
        this.mIncomeRecordListDetailListener = recordListDetailListener;
    }
}

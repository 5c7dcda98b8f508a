/*
 * Requests the purchase-side order counts for the current user and market and reports them to an
 * OrderNumCallBack. The market and user ids are read from PropertyConfig on each call to
 * findOrderNum, so the values stored there before the call are the ones sent. A 2xx response is
 * split by the body's code: 0 delivers the data list, and any other code delivers the server's
 * message.
 */
package com.briravia.caigou.helper;

import android.content.Context;

import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderNumBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @des 订单数据处理帮助类
 */

public class OrderNetHelper {

    private Context mContext;
    private OrderNumCallBack mOrderNumCallBack;

    public OrderNetHelper(Context context, OrderNumCallBack orderNumCallBack) {
        mContext = context;
        mOrderNumCallBack = orderNumCallBack;
    }

    /**
     * 获取采购端订单数量
     */
    public void findOrderNum() {
        Map<String, Object> map = new HashMap<>();
        // Both ids are looked up fresh here rather than cached in the constructor, so changes
        // saved between calls take effect on the next request.
        map.put("marketId", PropertyConfig.getInstance(mContext).getInt("MARKET_ID"));
        map.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));

        Call<ExampleList<OrderNumBean>> call = HttpMethods.getInstance().getGitHubService().getCountOrderByType(map);
        call.enqueue(new Callback<ExampleList<OrderNumBean>>() {
            @Override
            public void onResponse(Call<ExampleList<OrderNumBean>> call, Response<ExampleList<OrderNumBean>> response) {
                if (response.isSuccessful()) {
                    // Code 0 is the server's success marker; HTTP success alone does not mean the
                    // query worked.
                    if (response.body().getCode() == 0) {
                        mOrderNumCallBack.queryOrderNumSuc(response.body().getData());
                    } else {
                        mOrderNumCallBack.queryOrderNumFail(response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderNumBean>> call, Throwable t) {

            }
        });

    }


    public interface OrderNumCallBack {
        void queryOrderNumSuc(List<OrderNumBean> orderList);

        void queryOrderNumFail(String message);
    }
}

/*
 * Loads one page of promotion orders for the user held in PropertyConfig and reports it to an
 * OrderListCallBack. getOrderList forwards to findOrderList, which builds the query map and
 * enqueues the call on the HttpMethods service. A 2xx reply with body code 0 goes to addSucc with
 * the data and the page's pageSize. Anything else goes to addFail with the server message or the
 * net_request_failed string.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;
import android.text.TextUtils;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderListBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * @desc 我的推广订单列表
 */
public class PushOrderListHelper {

    private Context context;
    private OrderListCallBack callBack;

    public PushOrderListHelper(Context context, OrderListCallBack callBack){
        this.context = context;
        this.callBack = callBack;
    }

    public void getOrderList(int pageNo, String orderStatus){
        findOrderList(pageNo,orderStatus);
    }

    private void findOrderList(int pageNo, String orderStatus){
        Map<String,Object> map = new HashMap<>();
        // The user id is read from stored settings under USER_ID, not taken from the caller, so
        // the list always belongs to whichever user is stored there.
        map.put("userId", PropertyConfig.getInstance(context).getInt("USER_ID"));
        map.put("pageNo",pageNo);
        // TextUtils.isEmpty is true for null and for "", so either one leaves out the status
        // filter. For example, pageNo 1 with "" sends only userId and pageNo.
        if (!TextUtils.isEmpty(orderStatus)){
            map.put("orderStatus",orderStatus);
        }

        // The call is local and never stored, so this request cannot be cancelled from outside the
        // method.
        Call<ExampleList<OrderListBean>> call = HttpMethods.getInstance().getGitHubService().findOrderList(map);
        call.enqueue(new Callback<ExampleList<OrderListBean>>() {
            @Override
            public void onResponse(Call<ExampleList<OrderListBean>> call, Response<ExampleList<OrderListBean>> response) {
                // Only a 2xx response is examined. Other HTTP statuses call addFail.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // The int argument is the page object's pageSize value, passed in the
                        // parameter that addSucc names total.
                        callBack.addSucc(response.body().getData(), response.body().getPage().getPageSize());
                    }else {
                        callBack.addFail(response.body().getMessage());
                    }
                }else {
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderListBean>> call, Throwable t) {
                // Every transport error becomes the generic string resource, and the throwable is
                // dropped.
                callBack.addFail(context.getString(R.string.net_request_failed));
            }
        });

    }

    public interface OrderListCallBack{
        public void addSucc(List<OrderListBean> data, int total);
        public void addFail(String msg);
    }

}

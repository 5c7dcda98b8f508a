/*
 * Wraps four store-order requests: a paged order list, one order's detail, a status change, and a
 * check for undelivered orders in a store. Each public method puts its arguments in a map,
 * enqueues a Retrofit call on the shared HttpMethods service, and sends the result to the callback
 * interface for that request. The constructors fill only some callback fields and the rest stay
 * null, so build the instance with the constructor that supplies the callback for every request it
 * will make. A 2xx reply with body code 0 is success; any other code passes the server message,
 * and HTTP or transport failures pass net_request_failed.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;
import android.util.Log;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.HasUndeliveryBean;
import com.briravia.caigou.pushhand.bean.StoreOrder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class OrderHelper {

    private Context context;
    /**
     * Each callback field serves exactly one request method: callBack for getOrderList,
     * changeCallBack for changeOrderStatus, checkCallBack for checkStoreOrder, detailCallBack for
     * getPushOrderDetail.
     */
    private OrderListCallBack callBack;
    private ChangeStatusCallBack changeCallBack;
    private CheckStoreOrderCallBack checkCallBack;
    private OrderDeatilCallBack detailCallBack;

    /**
     * Sets the list and status-change callbacks, so getPushOrderDetail and checkStoreOrder need
     * another constructor.
     */
    public OrderHelper(Context context, OrderListCallBack callBack, ChangeStatusCallBack changeCallBack){
        this.context = context;
        this.callBack = callBack;
        this.changeCallBack = changeCallBack;
    }

    /**
     * Sets only checkCallBack, so only checkStoreOrder has a callback to report to.
     */
    public OrderHelper(Context context, CheckStoreOrderCallBack checkCallBack){
        this.context = context;
        this.checkCallBack = checkCallBack;
    }

    /**
     * Sets only detailCallBack, so only getPushOrderDetail has a callback to report to.
     */
    public OrderHelper(Context context, OrderDeatilCallBack detailCallBack){
        this.context = context;
        this.detailCallBack = detailCallBack;
    }

    /**
     * Supports list, status change and store check together, but not the detail request.
     */
    public OrderHelper(Context context, OrderListCallBack callBack, ChangeStatusCallBack changeCallBack,
                       CheckStoreOrderCallBack checkCallBack){
        this.context = context;
        this.callBack = callBack;
        this.changeCallBack = changeCallBack;
        this.checkCallBack = checkCallBack;
    }

    /**
     * 获取单据列表
     * @param status
     */
    public void getOrderList(int status, int curpage, int storeId){
        Map<String,Object> map = new HashMap<>();
        // A status of -1 means no filter and leaves the key out. For example, status -1, curpage
        // 2, storeId 7 sends {index=2, storeId=7}, and status 3 adds status=3.
        if (status != -1){
            map.put("status",status);
        }
        map.put("index",curpage);
        map.put("storeId",storeId);

        // The call is a local variable, so nothing outside this method can cancel it. The same
        // holds for the other requests in this class.
        Call<ExampleList<StoreOrder>> call = HttpMethods.getInstance().getGitHubService().getOrderList(map);
        call.enqueue(new Callback<ExampleList<StoreOrder>>() {
            @Override
            public void onResponse(Call<ExampleList<StoreOrder>> call, Response<ExampleList<StoreOrder>> response) {
                // Only a 2xx response is examined here and in the other requests of this class.
                // Any other HTTP status calls the fail method.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // The int argument is the page object's pageSize value, passed in the
                        // parameter that addOrderListSucc names total.
                        callBack.addOrderListSucc(response.body().getData(), response.body().getPage().getPageSize());
                    }else {
                        callBack.addOrderListFail(response.body().getMessage());
                    }
                }else {
                    callBack.addOrderListFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<StoreOrder>> call, Throwable t) {
                // Every transport error, whatever its cause, is reduced to the generic string
                // resource. The throwable is dropped.
                callBack.addOrderListFail(context.getString(R.string.net_request_failed));
            }
        });

    }

    /**
     * 获取推手订单详情
     * @param storeOrderId
     */
    public void getPushOrderDetail(int storeOrderId){
        Map<String,Object> map = new HashMap<>();
        // Only the order id is sent. The reply's data is the single StoreOrder passed to
        // addOrderDeatilSucc.
        map.put("storeOrderId",storeOrderId);

        Call<Example<StoreOrder>> call = HttpMethods.getInstance().getGitHubService().getPushOrderDetail(map);
        call.enqueue(new Callback<Example<StoreOrder>>() {
            @Override
            public void onResponse(Call<Example<StoreOrder>> call, Response<Example<StoreOrder>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        detailCallBack.addOrderDeatilSucc(response.body().getData());
                    }else {
                        detailCallBack.addOrderDeatilFail(response.body().getMessage());
                    }
                }else {
                    detailCallBack.addOrderDeatilFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<StoreOrder>> call, Throwable t) {
                detailCallBack.addOrderDeatilFail(context.getString(R.string.net_request_failed));
            }
        });
    }

    /**
     * 修改订单状态
     * @param storeOrderId
     * @param status
     */
    public void changeOrderStatus(int storeOrderId, int status){
        Map<String,Object> map = new HashMap<>();
        map.put("storeOrderId",storeOrderId);
        map.put("status",status);

        // The reply carries no data on success, so addChangeSucc only signals that the server
        // accepted the change.
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderStatus(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        changeCallBack.addChangeSucc();
                    }else {
                        changeCallBack.addChangeFail(response.body().getMessage());
                    }
                }else {
                    changeCallBack.addChangeFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                changeCallBack.addChangeFail(context.getString(R.string.net_request_failed));
                // After the fail callback runs, this also logs the throwable's toString text.
                Log.e("cccccccccccc",t+"");
            }
        });
    }


    /**
     * 检查门店是否有未发货订单
     * @param storeId
     */
    public void checkStoreOrder(int storeId){
        Map<String,Object> map = new HashMap<>();
        map.put("storeId",storeId);

        // The reply's data is a HasUndeliveryBean, handed to addCheckSucc unchanged.
        Call<Example<HasUndeliveryBean>> call = HttpMethods.getInstance().getGitHubService().checkStoreOrder(map);
        call.enqueue(new Callback<Example<HasUndeliveryBean>>() {
            @Override
            public void onResponse(Call<Example<HasUndeliveryBean>> call, Response<Example<HasUndeliveryBean>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        checkCallBack.addCheckSucc(response.body().getData());
                    }else {
                        checkCallBack.addCheckFail(response.body().getMessage());
                    }
                }else {
                    checkCallBack.addCheckFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<HasUndeliveryBean>> call, Throwable t) {
                checkCallBack.addCheckFail(context.getString(R.string.net_request_failed));
            }
        });

    }

    /**
     * For each finished request, exactly one method of each pair runs: the success method or the
     * fail method with a message string.
     */
    public interface OrderListCallBack{
        public void addOrderListSucc(List<StoreOrder> data, int total);
        public void addOrderListFail(String msg);
    }

    public interface ChangeStatusCallBack{
        public void addChangeSucc();
        public void addChangeFail(String msg);
    }

    public interface CheckStoreOrderCallBack{
        public void addCheckSucc(HasUndeliveryBean data);
        public void addCheckFail(String msg);
    }

    public interface OrderDeatilCallBack{
        public void addOrderDeatilSucc(StoreOrder data);
        public void addOrderDeatilFail(String msg);
    }
}

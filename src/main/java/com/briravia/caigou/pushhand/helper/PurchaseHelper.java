/*
 * Wraps four store purchasing requests: the needs list, creating a purchase order from store
 * orders, the paged purchase-order list, and one purchase order's total. Each method puts its
 * arguments in a map, enqueues a Retrofit call on the HttpMethods service, and forwards the reply
 * to its own callback interface. The first constructor serves getNeedList and createPurchaseOrder,
 * the second serves getPurchaseOrderList, and the third serves getPurchaseTotal, so build each
 * instance for the requests it will make. A 2xx reply with body code 0 is success; other codes
 * pass the server message, and HTTP or transport failures pass net_request_failed.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrder;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrderWithDate;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PurchaseHelper {

    private Context context;
    /**
     * Each callback field serves one request: callBack for getNeedList, createCallBack for
     * createPurchaseOrder, listCallBack for getPurchaseOrderList, totalCallBack for
     * getPurchaseTotal. The fields a constructor does not set stay null.
     */
    private NeedCallBack callBack;
    private CreatePurchaseCallBack createCallBack;
    private PurchaseListCallBack listCallBack;
    private TotalCallBack totalCallBack;

    /**
     * The needs list and order creation share one instance, so a screen can load needs and then
     * create an order from them.
     */
    public PurchaseHelper(Context context, NeedCallBack callBack, CreatePurchaseCallBack createCallBack){
        this.context = context;
        this.callBack = callBack;
        this.createCallBack = createCallBack;
    }

    /**
     * Sets only listCallBack, so getPurchaseOrderList is the only request with a callback here.
     */
    public PurchaseHelper(Context context, PurchaseListCallBack listCallBack){
        this.context = context;
        this.listCallBack = listCallBack;
    }

    /**
     * Sets only totalCallBack, so getPurchaseTotal is the only request with a callback here.
     */
    public PurchaseHelper(Context context, TotalCallBack totalCallBack){
        this.context = context;
        this.totalCallBack = totalCallBack;
    }


    /**
     * 获取需求清单
     * @param storeId
     */
    public void getNeedList(int storeId){
        Map<String,Object> map = new HashMap<>();
        map.put("storeId",storeId);

        // The reply's data is a list of StorePurchaseOrderWithDate entries, passed whole to
        // addNeedSucc.
        Call<ExampleList<StorePurchaseOrderWithDate>> call = HttpMethods.getInstance().getGitHubService().getNeedList(map);
        call.enqueue(new Callback<ExampleList<StorePurchaseOrderWithDate>>() {
            @Override
            public void onResponse(Call<ExampleList<StorePurchaseOrderWithDate>> call, Response<ExampleList<StorePurchaseOrderWithDate>> response) {
                // Only a 2xx response is examined. Any other HTTP status is reported through
                // addNeedFail.
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        callBack.addNeedSucc(response.body().getData());
                    }else {
                        callBack.addNeedFail(response.body().getMessage());
                    }
                }else {
                    callBack.addNeedFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<StorePurchaseOrderWithDate>> call, Throwable t) {
                callBack.addNeedFail(context.getString(R.string.net_request_failed));
            }
        });
    }

    /**
     * 创建采购单
     * @param storeId
     * @param storeOrderIds
     */
    public void createPurchaseOrder(int storeId, String storeOrderIds){
        Map<String,Object> map = new HashMap<>();
        map.put("storeId",storeId);
        // The ids string is wrapped in brackets here. For example, a caller's "12,15" is sent as
        // "[12,15]" and an empty string as "[]", so callers must not add brackets themselves.
        map.put("storeOrderIds","["+ storeOrderIds +"]");

        // The reply carries no data on success, so only addCreateSucc is called.
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().createPurchaseOrder(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        createCallBack.addCreateSucc();
                    }else {
                        createCallBack.addCreateFail(response.body().getMessage());
                    }
                }else {
                    createCallBack.addCreateFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
                createCallBack.addCreateFail(context.getString(R.string.net_request_failed));
            }
        });

    }

    /**
     * 获取采购清单
     * @param storeId
     */
    public void getPurchaseOrderList(int storeId, int index){
        Map<String,Object> map = new HashMap<>();
        map.put("storeId",storeId);
        // index picks the page of results, as in OrderHelper.getOrderList.
        map.put("index",index);

        // The call is a local variable, so nothing can cancel this request or the others in this
        // class once it is enqueued.
        Call<ExampleList<StorePurchaseOrder>> call = HttpMethods.getInstance().getGitHubService().getPurchaseOrderList(map);
        call.enqueue(new Callback<ExampleList<StorePurchaseOrder>>() {
            @Override
            public void onResponse(Call<ExampleList<StorePurchaseOrder>> call, Response<ExampleList<StorePurchaseOrder>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        // The int argument is the page object's pageSize value, passed in the
                        // parameter that addPurchaseListSucc names total.
                        listCallBack.addPurchaseListSucc(response.body().getData(), response.body().getPage().getPageSize());
                    }else {
                        listCallBack.addPurchaseListFail(response.body().getMessage());
                    }
                }else {
                    listCallBack.addPurchaseListFail(context.getString(R.string.net_request_failed));
                }

            }

            @Override
            public void onFailure(Call<ExampleList<StorePurchaseOrder>> call, Throwable t) {
                // Every transport error becomes the generic string resource, and the throwable is
                // dropped.
                listCallBack.addPurchaseListFail(context.getString(R.string.net_request_failed));
            }
        });

    }

    /**
     * 获取采购总价
     * @param storePurchaseOrderId
     */
    public void getPurchaseTotal(int storePurchaseOrderId){
        Map<String,Object> map = new HashMap<>();
        // Only the purchase-order id is sent. The whole StorePurchaseOrder in the reply goes to
        // addTotalSucc.
        map.put("storePurchaseOrderId",storePurchaseOrderId);


        Call<Example<StorePurchaseOrder>> call = HttpMethods.getInstance().getGitHubService().getPurchaseTotal(map);
        call.enqueue(new Callback<Example<StorePurchaseOrder>>() {
            @Override
            public void onResponse(Call<Example<StorePurchaseOrder>> call, Response<Example<StorePurchaseOrder>> response) {
                if (response.isSuccessful()){
                    if (response.body().getCode() == 0){
                        totalCallBack.addTotalSucc(response.body().getData());
                    }else {
                        totalCallBack.addTotalFail(response.body().getMessage());
                    }
                }else {
                    totalCallBack.addTotalFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<Example<StorePurchaseOrder>> call, Throwable t) {
                totalCallBack.addTotalFail(context.getString(R.string.net_request_failed));
            }
        });
    }


    /**
     * For each finished request, exactly one method of each pair runs: success, or fail with a
     * message string.
     */
    public interface NeedCallBack{
        public void addNeedSucc(List<StorePurchaseOrderWithDate> data);
        public void addNeedFail(String msg);
    }

    public interface CreatePurchaseCallBack{
        public void addCreateSucc();
        public void addCreateFail(String msg);
    }

    public interface PurchaseListCallBack{
        public void addPurchaseListSucc(List<StorePurchaseOrder> data, int total);
        public void addPurchaseListFail(String msg);
    }

    public interface TotalCallBack{
        public void addTotalSucc(StorePurchaseOrder data);
        public void addTotalFail(String msg);
    }

}

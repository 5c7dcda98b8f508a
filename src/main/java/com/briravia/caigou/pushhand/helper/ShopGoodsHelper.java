/*
 * Loads one page of a store's goods list and delivers either the goods and the server's page size,
 * or an error message, to a ShopGoodsCallBack. The latest enqueued call is kept in a field so
 * onDestory can cancel it, and cancelled calls stop reporting network errors. onDestory also drops
 * the context used for error strings, so it should be the last call on the helper.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.bean.StoreGoods;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopGoodsHelper extends Presenter {

    private ShopGoodsCallBack callBack;
    private Context context;
    /**
     * Holds only the most recent request; each findStoreGoodsList call replaces it, so onDestory
     * cancels just that one.
     */
    private Call<ExampleList<StoreGoods>> call = null;

    public ShopGoodsHelper(Context context, ShopGoodsCallBack callBack) {
        this.context = context;
        this.callBack = callBack;
    }

    public void findStoreGoodsList( int userId, String style, int categoryId, String status, int pageNo) {
        findGoodsList(userId, style, categoryId, status,pageNo);
    }

    private void findGoodsList(int ownerId, String style, int categoryId, String status,int currentPage) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", ownerId);
        map.put("style", style);
        // 分类为 0 时不按分类筛选
        if (categoryId != 0) {
            map.put("categoryId",categoryId);
        }
        map.put("status", status);
        map.put("pageNo", currentPage);
        call = HttpMethods.getInstance().getGitHubService().findStoreGoodsList(map);
        call.enqueue(new Callback<ExampleList<StoreGoods>>() {
            @Override
            public void onResponse(Call<ExampleList<StoreGoods>> call, Response<ExampleList<StoreGoods>> response) {
                if (response.isSuccessful()) {
                    // A body code of 0 means success; any other code passes the server's message
                    // to addFail.
                    if (response.body().getCode() == 0) {
                        // The page size comes from the reply's page info, because this request
                        // sends no pageSize.
                        callBack.addSucc(response.body().getData(),response.body().getPage().getPageSize());
                    } else {
                        callBack.addFail(response.body().getMessage());
                    }
                } else if (!call.isCanceled()) {
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }

            @Override
            public void onFailure(Call<ExampleList<StoreGoods>> call, Throwable t) {
                if (!ShopGoodsHelper.this.call.isCanceled()) {
                    callBack.addFail(context.getString(R.string.net_request_failed));
                }
            }
        });

    }

    @Override
    public void onDestory() {
        if (call != null) {
            call.cancel();
        }
        // Without a context, error strings can no longer be resolved; skipping failures on
        // cancelled calls avoids needing it.
        context = null;
    }

    public interface ShopGoodsCallBack {
        void addSucc(List<StoreGoods> data,int pageSize);

        void addFail(String message);
    }
}

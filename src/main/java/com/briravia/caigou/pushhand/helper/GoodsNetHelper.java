/*
 * Sends the goods-related requests of this screen family to the backend and hands each result back
 * through a callback interface. Each public method packs its arguments, plus the stored USER_ID,
 * STORE_ID or MARKET_ID where it needs them, into a parameter map or argument. It then gets a
 * Retrofit Call from the HttpMethods service and enqueues it asynchronously. Which callback fields
 * are filled depends on the constructor used, and the rest stay null. NormalListener is shared by
 * the simple update calls, which tell themselves apart by a name string, and GoodsUnitInterface is
 * shared by the two unit lookups. Only the two detail calls are kept in fields, so onDestory can
 * cancel them and their failure handlers can stay quiet afterwards.
 */
package com.briravia.caigou.pushhand.helper;

import android.content.Context;

import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.GoodsTypeBean;
import com.briravia.caigou.pushhand.bean.MultiGoodsTypeBean;
import com.briravia.caigou.pushhand.bean.PickGoodsBean;
import com.briravia.caigou.pushhand.bean.RecommendSuccessBean;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Extends Presenter so that onDestory below is the teardown hook, where the outstanding detail
 * requests are cancelled.
 */
public class GoodsNetHelper extends Presenter {
    /**
     * Used only to reach PropertyConfig, so the stored ids are read when each request is built
     * rather than when the helper is constructed.
     */
    private Context mContext;
    /**
     * Each listener field stays null unless the chosen constructor supplies it. A method whose
     * listener is null still sends its request, but it throws a NullPointerException when the
     * response or failure arrives.
     */
    private NormalListener mNormalListener;
    private GoodsDetailInterface mGoodsDetailInterface;
    private AddGoodsInterface mAddGoodsInterface;
    private GoodsListInterface mGoodsListInterface;
    private StoreGoodsListInterface mStoreGoodsListInterface;
    private StoreGoodsDetailInterface mStoreGoodsDetailInterface;
    private GoodsUnitInterface mGoodsUnitInterface;
    private MultiGoodsTypeInterface mMultiGoodsTypeInterface;
    private PickGoodsTypeInterface mPickGoodsTypeInterface;


    /**
     * The two detail calls are held here so onDestory can cancel them and their onFailure can test
     * isCanceled. Each new detail request overwrites its field, so only the latest call is
     * reachable.
     */
    private Call<Example<StoreGoods>> getStoreDetailCall = null;
    private Call<Example<Goods>> getPfDetailCall = null;

    //修改推荐语
    public void updateRecommendWord(int goodsId, String word) {
        // Passed to the shared NormalListener on both success and failure, so the listener can
        // tell this request apart from addNewStoreGoods and batchModifyGoodsStatus.
        final String interfaceName = "RecommendWord";
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("storeGoodsId", goodsId);
        applyParams.put("summary", word);
        Call<Example> getUpdateRecommendWordCall = HttpMethods.getInstance().getGitHubService().editSummary(applyParams);
        // Retrofit calls onResponse for any HTTP reply, error statuses included, so the listener
        // must check the status and body itself. onFailure covers only transport errors,
        // cancellation and conversion failures.
        getUpdateRecommendWordCall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                mNormalListener.onSuccess(response, interfaceName);
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                mNormalListener.onFailed(interfaceName);
            }
        });
    }

    //批量修改商品状态
    public void batchModifyGoodsStatus(String goodsId, String state) {
        // This name is what NormalListener receives for the batch status change, whether it
        // succeeded or failed.
        final String interfaceName = "";
        Map<String, Object> applyParams = new HashMap<String, Object>();
        // The single goodsId string is sent unchanged under storeGoodsIds, and nothing here splits
        // or joins ids.
        applyParams.put("storeGoodsIds", goodsId);
        applyParams.put("status", state);
        Call<Example> getOfflineCall = HttpMethods.getInstance().getGitHubService().batchModifyGoodsStatus(applyParams);
        getOfflineCall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                mNormalListener.onSuccess(response, interfaceName);
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                mNormalListener.onFailed(interfaceName);
            }
        });
    }

    //加入已有店铺
    public void addGoodsToShop(int goodsId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        // USER_ID is read from PropertyConfig at call time, so a user change takes effect on the
        // next request without rebuilding the helper.
        applyParams.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        applyParams.put("goodsId", goodsId);
        Call<Example<RecommendSuccessBean>> getCall = HttpMethods.getInstance().getGitHubService().addGoodsToShop(applyParams);
        getCall.enqueue(new Callback<Example<RecommendSuccessBean>>() {
            @Override
            public void onResponse(Call<Example<RecommendSuccessBean>> call, Response<Example<RecommendSuccessBean>> response) {
                // Needs mAddGoodsInterface, which only the constructors taking an
                // AddGoodsInterface set.
                mAddGoodsInterface.onAddGoodsSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<RecommendSuccessBean>> call, Throwable t) {
                mAddGoodsInterface.onAddGoodsFailed();
            }
        });
    }

    //获取某一类目下的商品列表
    public void findGoodsList(int typeId, int pageIndex) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        // marketId is the stored MARKET_ID, as in the category lookups further down.
        applyParams.put("marketId", PropertyConfig.getInstance(mContext).getInt("MARKET_ID"));
        applyParams.put("categoryId", typeId);
        // pageNo is forwarded unchanged, and the caller keeps count of the pages; for example,
        // passing 3 asks the server for page 3 of this category.
        applyParams.put("pageNo", pageIndex);
        Call<ExampleList<PickGoodsBean>> getCall = HttpMethods.getInstance().getGitHubService().findGoodsList(applyParams);
        getCall.enqueue(new Callback<ExampleList<PickGoodsBean>>() {
            @Override
            public void onResponse(Call<ExampleList<PickGoodsBean>> call, Response<ExampleList<PickGoodsBean>> response) {
                mGoodsListInterface.onGoodsListSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<PickGoodsBean>> call, Throwable t) {
                mGoodsListInterface.onGoodsListFailed();
            }
        });
    }

    //获取某一类目下的商品list
    public void findStoreGoodsList(String style, String typeId, int pageIndex) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        applyParams.put("style", style);
        applyParams.put("categoryId", "");
        applyParams.put("status", typeId);
        applyParams.put("pageNo", pageIndex);
        Call<ExampleList<StoreGoods>> getCall = HttpMethods.getInstance().getGitHubService().findStoreGoodsList(applyParams);
        getCall.enqueue(new Callback<ExampleList<StoreGoods>>() {
            @Override
            public void onResponse(Call<ExampleList<StoreGoods>> call, Response<ExampleList<StoreGoods>> response) {
                // Needs mStoreGoodsListInterface, which only the (Context,
                // StoreGoodsListInterface, NormalListener) constructor sets.
                mStoreGoodsListInterface.onGoodsListSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<StoreGoods>> call, Throwable t) {
                mStoreGoodsListInterface.onGoodsListFailed();
            }
        });
    }

    //商品个性化
    public void addNewStoreGoods(StoreGoods bean, String storeGoodsId, String status, String url, String vId) {
        // Copies the editable fields of the bean one by one and adds the status, image URLs and
        // video id arguments. STORE_ID comes from PropertyConfig, and a null bean throws on the
        // first getter before anything is sent.
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("userId", PropertyConfig.getInstance(mContext).getInt("USER_ID"));
        applyParams.put("storeGoodsId", bean.getStoreGoodsId());
        applyParams.put("goodsName", bean.getGoodsName());
        applyParams.put("original", bean.getOriginal());
        applyParams.put("unitName", bean.getUnitName());
        applyParams.put("unitPcs", bean.getUnitPcs());
        applyParams.put("unitPcsName", bean.getUnitPcsName());
        applyParams.put("storeId", PropertyConfig.getInstance(mContext).getInt("STORE_ID"));
        applyParams.put("mgCatId", bean.getMgCatId());
        applyParams.put("mgSecondCatId", bean.getMgSecondCatId());
        applyParams.put("initPrice", bean.getInitPrice());
        applyParams.put("salePrice", bean.getSalePrice());
        applyParams.put("stock", bean.getStock());
        applyParams.put("freightPrice", bean.getFreightPrice());
        applyParams.put("minAmount", bean.getMinAmount());
        applyParams.put("summary", bean.getSummary());
        applyParams.put("status", status);
        applyParams.put("goodsUrls", url);
        // The storeGoodsId key above is filled from the bean, while the storeGoodsId argument of
        // this method is sent under goodsId.
        applyParams.put("goodsId", storeGoodsId);
        applyParams.put("videoId", vId);
        Call<Example> addNewStoreGoodsCall = HttpMethods.getInstance().getGitHubService().addNewStoreGoods(applyParams);
        addNewStoreGoodsCall.enqueue(new Callback<Example>() {
            @Override
            public void onResponse(Call<Example> call, Response<Example> response) {
                // Reports to NormalListener under the fixed name "addNewStoreGoods" on both
                // outcomes.
                mNormalListener.onSuccess(response, "addNewStoreGoods");
            }

            @Override
            public void onFailure(Call<Example> call, Throwable t) {
                mNormalListener.onFailed("addNewStoreGoods");
            }
        });
    }

    //获取店铺商品详情
    public void storeGoodsDetail(int storeGoodsId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("storeGoodsId", storeGoodsId);
        // The call is stored before it is enqueued, so onDestory and the failure handler below
        // both see this request.
        getStoreDetailCall = HttpMethods.getInstance().getGitHubService().storeGoodsDetail(applyParams);
        getStoreDetailCall.enqueue(new Callback<Example<StoreGoods>>() {
            @Override
            public void onResponse(Call<Example<StoreGoods>> call, Response<Example<StoreGoods>> response) {
                mStoreGoodsDetailInterface.onStoreGoodsDetailSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<StoreGoods>> call, Throwable t) {
                // Retrofit reports a cancelled call through onFailure, so this check keeps the
                // failure callback from firing after onDestory. It reads the field, so when two
                // requests overlap it reflects the state of the newer one.
                if (!getStoreDetailCall.isCanceled()) {
                    mStoreGoodsDetailInterface.onStoreGoodsDetailFailed();
                }

            }
        });
    }

    //获取pf商品详情
    public void getGoodsDetail(int goodsId) {
        Map<String, Object> applyParams = new HashMap<String, Object>();
        applyParams.put("goodsId", goodsId);
        getPfDetailCall = HttpMethods.getInstance().getGitHubService().getGoodsDetail(applyParams);
        getPfDetailCall.enqueue(new Callback<Example<Goods>>() {
            @Override
            public void onResponse(Call<Example<Goods>> call, Response<Example<Goods>> response) {
                mGoodsDetailInterface.onGoodsDetailSuccess(response);
            }

            @Override
            public void onFailure(Call<Example<Goods>> call, Throwable t) {
                // Same cancellation guard as the store detail, applied to the pf detail call held
                // in getPfDetailCall.
                if (!getPfDetailCall.isCanceled()) {
                    mGoodsDetailInterface.onGoodsDetailFailed();
                }
            }
        });
    }

    //单个类目选择
    public void pickGoodsFind() {
        // The category tree is keyed only by the stored MARKET_ID, which is passed as a plain
        // argument rather than in a map.
        Call<ExampleList<GoodsTypeBean>> getOfflineCall = HttpMethods.getInstance().getGitHubService().pickGoodsType(PropertyConfig.getInstance(mContext).getInt("MARKET_ID"));
        getOfflineCall.enqueue(new Callback<ExampleList<GoodsTypeBean>>() {
            @Override
            public void onResponse(Call<ExampleList<GoodsTypeBean>> call, Response<ExampleList<GoodsTypeBean>> response) {
                // Needs mPickGoodsTypeInterface, which only the (Context, PickGoodsTypeInterface)
                // constructor sets.
                mPickGoodsTypeInterface.onPickGoodsTypeSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<GoodsTypeBean>> call, Throwable t) {
                mPickGoodsTypeInterface.onPickGoodsTypeFailed();
            }
        });
    }

    //多级类目选择
    public void multiGoodsType() {
        // Same MARKET_ID lookup as pickGoodsFind, but the result comes back as the multi-level
        // type list.
        Call<ExampleList<MultiGoodsTypeBean>> getCall = HttpMethods.getInstance().getGitHubService().multiGoodsType(PropertyConfig.getInstance(mContext).getInt("MARKET_ID"));
        getCall.enqueue(new Callback<ExampleList<MultiGoodsTypeBean>>() {
            @Override
            public void onResponse(Call<ExampleList<MultiGoodsTypeBean>> call, Response<ExampleList<MultiGoodsTypeBean>> response) {
                mMultiGoodsTypeInterface.onMultiGoodsTypeSuccess(response);
            }

            @Override
            public void onFailure(Call<ExampleList<MultiGoodsTypeBean>> call, Throwable t) {
                mMultiGoodsTypeInterface.onMultiGoodsTypeFailed();
            }
        });
    }

    //获取单位
    public void unitName() {
        // unitName and unitPcsName share GoodsUnitInterface, so each passes a tag, "unit" here, to
        // say which list arrived.
        Call<ExampleList<String>> getCall = HttpMethods.getInstance().getGitHubService().unitName();
        getCall.enqueue(new Callback<ExampleList<String>>() {
            @Override
            public void onResponse(Call<ExampleList<String>> call, Response<ExampleList<String>> response) {
                mGoodsUnitInterface.onGoodsUnitInterfaceSuccess(response, "unit");
            }

            @Override
            public void onFailure(Call<ExampleList<String>> call, Throwable t) {
                mGoodsUnitInterface.onGoodsUnitInterfaceFailed("unit");
            }
        });
    }

    //获取小包装单位
    public void unitPcsName() {
        Call<ExampleList<String>> getCall = HttpMethods.getInstance().getGitHubService().unitPcsName();
        getCall.enqueue(new Callback<ExampleList<String>>() {
            @Override
            public void onResponse(Call<ExampleList<String>> call, Response<ExampleList<String>> response) {
                // The "unitPcs" tag marks the small-package unit list, as opposed to "unit" from
                // unitName.
                mGoodsUnitInterface.onGoodsUnitInterfaceSuccess(response, "unitPcs");
            }

            @Override
            public void onFailure(Call<ExampleList<String>> call, Throwable t) {
                mGoodsUnitInterface.onGoodsUnitInterfaceFailed("unitPcs");
            }
        });
    }


    @Override
    public void onDestory() {
        if (getStoreDetailCall != null) {
            getStoreDetailCall.cancel();
        }

        if (getPfDetailCall != null) {
            getPfDetailCall.cancel();
        }

    }

    /**
     * The failure callback carries no cause, and cancellations made by onDestory never reach it.
     */
    public interface GoodsDetailInterface {
        void onGoodsDetailSuccess(Response<Example<Goods>> response);

        void onGoodsDetailFailed();
    }

    /**
     * The success callback receives the raw Retrofit response wrapping a RecommendSuccessBean.
     */
    public interface AddGoodsInterface {
        void onAddGoodsSuccess(Response<Example<RecommendSuccessBean>> response);

        void onAddGoodsFailed();
    }

    public interface GoodsListInterface {
        void onGoodsListSuccess(Response<ExampleList<PickGoodsBean>> response);

        void onGoodsListFailed();
    }

    /**
     * Shares its method names with GoodsListInterface but carries StoreGoods rather than
     * PickGoodsBean, so one class can implement both.
     */
    public interface StoreGoodsListInterface {
        void onGoodsListSuccess(Response<ExampleList<StoreGoods>> response);

        void onGoodsListFailed();
    }

    public interface StoreGoodsDetailInterface {
        void onStoreGoodsDetailSuccess(Response<Example<StoreGoods>> response);

        void onStoreGoodsDetailFailed();
    }

    public interface PickGoodsTypeInterface {
        void onPickGoodsTypeSuccess(Response<ExampleList<GoodsTypeBean>> response);

        void onPickGoodsTypeFailed();
    }

    public interface MultiGoodsTypeInterface {
        void onMultiGoodsTypeSuccess(Response<ExampleList<MultiGoodsTypeBean>> response);

        void onMultiGoodsTypeFailed();
    }

    /**
     * interfaceName is "unit" or "unitPcs", depending on which lookup produced the callback.
     */
    public interface GoodsUnitInterface {
        void onGoodsUnitInterfaceSuccess(Response<ExampleList<String>> replayBack, String interfaceName);

        void onGoodsUnitInterfaceFailed(String interfaceName);
    }

    /**
     * Sets only NormalListener, so this instance supports updateRecommendWord,
     * batchModifyGoodsStatus and addNewStoreGoods.
     */
    public GoodsNetHelper(Context context, NormalListener normalListener) {
        this.mContext = context;
        this.mNormalListener = normalListener;
    }

    /**
     * Covers getGoodsDetail and addGoodsToShop, plus the NormalListener calls.
     */
    public GoodsNetHelper(Context context, NormalListener normalListener, GoodsDetailInterface detailInterface,
                          AddGoodsInterface addGoodsInterface) {
        this.mContext = context;
        this.mGoodsDetailInterface = detailInterface;
        this.mNormalListener = normalListener;
        this.mAddGoodsInterface = addGoodsInterface;
    }

    /**
     * Only getGoodsDetail can deliver its result through an instance built this way.
     */
    public GoodsNetHelper(Context context, GoodsDetailInterface interfaceName) {
        this.mContext = context;
        this.mGoodsDetailInterface = interfaceName;
    }

    public GoodsNetHelper(Context context, GoodsDetailInterface detailInterface, AddGoodsInterface addGoodsInterface) {
        this.mContext = context;
        this.mGoodsDetailInterface = detailInterface;
        this.mAddGoodsInterface = addGoodsInterface;
    }

    /**
     * Serves both detail lookups, getGoodsDetail and storeGoodsDetail, along with the
     * NormalListener calls.
     */
    public GoodsNetHelper(Context context, GoodsDetailInterface detailInterface, StoreGoodsDetailInterface storeGoodsDetailInterface,
                          NormalListener normalListener) {
        this.mContext = context;
        this.mGoodsDetailInterface = detailInterface;
        this.mStoreGoodsDetailInterface = storeGoodsDetailInterface;
        this.mNormalListener = normalListener;
    }

    public GoodsNetHelper(Context context, GoodsDetailInterface detailInterface, StoreGoodsDetailInterface storeGoodsDetailInterface,
                          NormalListener normalListener, AddGoodsInterface addGoodsInterface) {
        this.mContext = context;
        this.mGoodsDetailInterface = detailInterface;
        this.mStoreGoodsDetailInterface = storeGoodsDetailInterface;
        this.mNormalListener = normalListener;
        this.mAddGoodsInterface = addGoodsInterface;
    }

    public GoodsNetHelper(Context context, GoodsDetailInterface detailInterface, NormalListener normalListener) {
        this.mContext = context;
        this.mGoodsDetailInterface = detailInterface;
        this.mNormalListener = normalListener;
    }

    /**
     * For store goods lists: findStoreGoodsList plus the NormalListener calls.
     */
    public GoodsNetHelper(Context context, StoreGoodsListInterface listInterface, NormalListener normalListener) {
        this.mContext = context;
        this.mStoreGoodsListInterface = listInterface;
        this.mNormalListener = normalListener;
    }

    /**
     * For picking goods: findGoodsList and addGoodsToShop, plus the NormalListener calls.
     */
    public GoodsNetHelper(Context context, NormalListener normalListener, GoodsListInterface listInterface,
                          AddGoodsInterface addGoodsInterface) {
        this.mContext = context;
        this.mGoodsListInterface = listInterface;
        this.mNormalListener = normalListener;
        this.mAddGoodsInterface = addGoodsInterface;
    }

    /**
     * Serves storeGoodsDetail and the NormalListener calls, but not getGoodsDetail.
     */
    public GoodsNetHelper(Context context, StoreGoodsDetailInterface storeGoodsDetailInterface,
                          NormalListener normalListener) {
        this.mContext = context;
        this.mStoreGoodsDetailInterface = storeGoodsDetailInterface;
        this.mNormalListener = normalListener;
    }

    /**
     * Serves both unitName and unitPcsName through the same interface.
     */
    public GoodsNetHelper(Context context, GoodsUnitInterface unitInterface) {
        this.mContext = context;
        this.mGoodsUnitInterface = unitInterface;
    }

    public GoodsNetHelper(Context context, MultiGoodsTypeInterface typeInterface) {
        this.mContext = context;
        this.mMultiGoodsTypeInterface = typeInterface;
    }

    public GoodsNetHelper(Context context, PickGoodsTypeInterface typeInterface) {
        this.mContext = context;
        this.mPickGoodsTypeInterface = typeInterface;
    }
}

/*
 * Runs a paged goods list off two GoodsHelper callbacks. Loading categories ends by selecting the
 * first entry, which asks for page 1. Each goods reply then replaces the list for page 1 or
 * appends to it for later pages. The scroll listener, the pull-down listener and both reply
 * handlers share curPage, loading and hasMore. curPage must be set before each request because the
 * reply reads it. Adding to the cart calls the service directly and, on success, also records the
 * goods id locally.
 */
package com.briravia.caigou.fragment;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.GoodClassifyAdapter;
import com.briravia.caigou.adapter.HomeAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.helper.GoodsHelper;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.HorizontalListView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The "nice pick" tab of the buyer home: the activity goods (brand sale, group buy, pre-sale) of
 * the current market, by goods category. Categories come from agentGoodsCategory/find with "all"
 * in front, goods from goods/findActivityGoodses page by page (pull down reloads, scrolling to
 * the end loads the next page). The cards are HomeAdapter's; they open the detail and order
 * screens themselves. The list reloads when another market is chosen (changeMarketData).
 */
public class NicePickFragmen extends BaseFragment implements GoodsHelper.ClassifyCallBack,
        GoodsHelper.ExerciseListCallBack, HomeAdapter.AddCartCallback {

    public static final String TAG = NicePickFragmen.class.getSimpleName();

    private View rootView;
    private HorizontalListView list_classify;
    private SwipeRefreshLayout swipe_refresh;
    private RecyclerView recycler_goods;
    private RelativeLayout rel_empty;

    /**
     * The entries shown in the category strip. Once categories arrive, index 0 is always the "all"
     * entry added in addClassifySucc.
     */
    private List<MarketGoodsCategory> typeList = new ArrayList<>();
    private GoodClassifyAdapter typeAdapter;
    /**
     * The list handed to HomeAdapter. It is changed in place and then notifyDataSetChanged is
     * called.
     */
    private List<Goods> dataList = new ArrayList<>();
    private HomeAdapter mAdapter;
    private GoodsHelper goodsHelper;

    /**
     * The category whose goods are in view. 0 stands for the "all" entry, and the value is also
     * sent as mgCatId when adding to the cart.
     */
    private Integer categoryId = 0;
    /**
     * The 1-based page last asked for. loadPage sets it before the request, and it steps back by
     * one when a later page comes back empty.
     */
    private int curPage = 1;
    /**
     * A page is on its way; no second one is asked meanwhile.
     */
    private boolean loading;
    /**
     * False once a page came back empty.
     */
    private boolean hasMore = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_nice_pick, container, false);
        initView();
        // The registration here is matched by the unregister in onDestroyView, so a recreated view
        // registers once again.
        RxBus.get().register(this);
        return rootView;
    }

    /**
     * Wires up the strip and the list, then shows the loading dialog and asks for categories. The
     * dialog stays up through a category success and is hidden by the goods reply or by a category
     * failure.
     */
    private void initView() {
        list_classify = (HorizontalListView) rootView.findViewById(R.id.list_classify);
        swipe_refresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh);
        recycler_goods = (RecyclerView) rootView.findViewById(R.id.recycler_goods);
        rel_empty = (RelativeLayout) rootView.findViewById(R.id.rel_empty);

        typeAdapter = new GoodClassifyAdapter(getActivity(), typeList);
        list_classify.setAdapter(typeAdapter);
        list_classify.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                typeAdapter.setCurPos(position);
                selectCategory(typeList.get(position));
            }
        });

        recycler_goods.setLayoutManager(new LinearLayoutManager(getActivity()));
        mAdapter = new HomeAdapter(getActivity(), dataList, this);
        recycler_goods.setAdapter(mAdapter);
        recycler_goods.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Asks for the next page only on a downward scroll that has hit the bottom, with
                // no request in flight and no empty page seen yet. For example, at page 2 this
                // asks for page 3 once, because loading blocks repeats until the reply.
                if (dy > 0 && !loading && hasMore && !recyclerView.canScrollVertically(1)) {
                    loadPage(curPage + 1);
                }
            }
        });
        swipe_refresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-down always restarts at page 1, which clears the list on reply and lets
                // hasMore become true again.
                loadPage(1);
            }
        });

        goodsHelper = new GoodsHelper(getActivity(), this, this);
        showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
        goodsHelper.getGoodsType();
    }

    /**
     * Stores the id for later pages and for cart adds, tells the adapter about the category, then
     * reloads from page 1.
     */
    private void selectCategory(MarketGoodsCategory category) {
        categoryId = category.getCategoryId();
        mAdapter.setCategoryId(categoryId, category);
        loadPage(1);
    }

    private void loadPage(int page) {
        // Both values are set before asking: the scroll guard reads loading, and
        // addExerciseListSucc reads curPage to choose between replacing and appending.
        loading = true;
        curPage = page;
        goodsHelper.getExerciseList(categoryId, curPage);
    }

    @Override
    public void addClassifySucc(List<MarketGoodsCategory> marketGoodsCategorys) {
        // The strip is rebuilt from scratch, so a market change leaves no old categories behind. A
        // null reply leaves only "all".
        typeList.clear();
        typeList.add(new MarketGoodsCategory(getString(R.string.screens_all), 0));
        if (marketGoodsCategorys != null) {
            typeList.addAll(marketGoodsCategorys);
        }
        // Resets the selection to "all" and loads its page 1, which is also how a market change
        // refreshes the goods.
        typeAdapter.setCurPos(0);
        selectCategory(typeList.get(0));
    }

    @Override
    public void addClassifyFail(String message) {
        hideDialog();
        MyUtil.Tosi(getActivity(), message);
    }

    @Override
    public void addExerciseListSucc(List<Goods> goods) {
        hideDialog();
        loading = false;
        swipe_refresh.setRefreshing(false);
        if (curPage == 1) {
            dataList.clear();
        }
        // A non-empty page turns paging back on. An empty one turns it off, and past page 1 it
        // steps curPage back: for example, an empty page 4 leaves curPage at 3 and shows the
        // last-page toast.
        if (goods != null && goods.size() > 0) {
            dataList.addAll(goods);
            hasMore = true;
        } else {
            hasMore = false;
            if (curPage > 1) {
                // The empty page is asked again after a reload.
                curPage--;
                MyUtil.Tosi(getActivity(), getString(R.string.screens_last_page));
            }
        }
        // The empty view follows the merged list, so an empty later page never shows it while
        // earlier goods remain.
        rel_empty.setVisibility(dataList.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void addExerciseListFail(String message) {
        hideDialog();
        // Clears loading and the spinner so the user can retry by scrolling or pulling down.
        loading = false;
        swipe_refresh.setRefreshing(false);
        MyUtil.Tosi(getActivity(), message);
    }

    /**
     * One piece of the goods into the cart (cart/addOneGoods), as the other goods lists do.
     */
    @Override
    public void addAction(View item, Integer agentShopId, Integer shopId, final Integer goodsId, Integer agentGoodsId) {
        // Builds the body for addSingleGood: the stored USER_ID, the current category as mgCatId,
        // the shop ids, the goods id and addType 1.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("mgCatId", categoryId);
        // A null agentShopId falls back to the stored AGENT_SHOP_ID.
        map.put("agentShopId", agentShopId != null ? agentShopId : PropertyConfig.getInstance(getActivity()).getInt("AGENT_SHOP_ID"));
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("addType", 1);
        // agentGoodsId is sent only when above 0, so null, 0 or a negative value leaves the key
        // out.
        if (agentGoodsId != null && agentGoodsId > 0) {
            map.put("agentGoodsId", agentGoodsId);
        }
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                // Stops when the fragment is no longer attached or the HTTP reply has no body, so
                // neither a toast nor a local write happens then.
                if (getActivity() == null || !response.isSuccessful() || response.body() == null) {
                    return;
                }
                // Code 0 counts as added, and the goods id is also recorded locally. Any other
                // code shows the server's message.
                if (response.body().getCode() == 0) {
                    DataBaseUtil.addCarToSqlite(getActivity(), goodsId);
                    MyUtil.Tosi(getActivity(), getString(R.string.screens_added_to_cart));
                } else {
                    MyUtil.Tosi(getActivity(), response.body().getMessage());
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                if (getActivity() != null) {
                    MyUtil.Tosi(getActivity(), getString(R.string.screens_request_failed));
                }
            }
        });
    }

    /**
     * Runs on the main thread when the market changes and reloads the categories, which then reset
     * the list to "all" and page 1.
     */
    @Subscribe(tags = {@Tag("changeMarketData")}, thread = EventThread.MAIN_THREAD)
    public void refreshMarketData(String event) {
        goodsHelper.getGoodsType();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }
}

/*
 * Shows one shop's goods in a pull-to-refresh list, with a header row holding the shop's contact
 * details and background image. Tapping a goods row opens a detail screen chosen by the goods'
 * activity type, and the add-to-cart callback plays a fly-to-cart animation before posting the add
 * request. Each list request fills cache_dataList off the UI path, then sends the handler a
 * message: handler_num (1 replaces the list, 2 appends a page), 3 for an empty page or -1 for
 * failure. The fields curPage, handler_num, pageSize and cache_dataList are shared between the
 * refresh listeners, the network callbacks and the handler, so initHandler must run before any
 * request is sent.
 */
package com.briravia.caigou.fragment;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.activity.ShopActivity;
import com.briravia.caigou.adapter.ShopGoodListAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.NewInfo;
import com.briravia.caigou.bean.ShopBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.NXHooldeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 类描述：全部商品界面
 */
public class AllGoodFragment extends BaseFragment implements ShopGoodListAdapter.AddCartCallback {
    public static final String TAG = AllGoodFragment.class.getSimpleName();
    /**
     * Mirrors the user-visible hint; getShopList reads it to decide whether to show the loading
     * dialog.
     */
    protected boolean isVisible;
    private View rootView;
    /**
     * Which handler message a successful page load sends: 1 after a pull-down (replace the list),
     * 2 after a pull-up (append the page). It is also read by case -1 to decide whether to roll
     * curPage back.
     */
    private int handler_num = 1;
    private PullToRefreshListView mPullToRefreshListView;
    private ListView mListView;
    private ShopGoodListAdapter mAdapter;
    private RelativeLayout rel_default;
    private Integer shopId;
    /**当前页数*/
    private Integer curPage = 1;
    /**每页多少条数据*/
    private int pageSize;
    private ImageView iv_background;
    private TextView tv_contact_name;
    private TextView tv_contact_phone;
    private TextView tv_shop_address;
    /**
     * This view is looked up in the host activity rather than in this fragment's layout; it is the
     * end point of the fly-in animation.
     */
    private TextView tv_cart_num;
    private List<Goods> dataList = new ArrayList<>();
    /**
     * Holds only the most recent page returned by the server until the handler copies it into
     * dataList, which the adapter displays.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    private List<NewInfo> newsList = new ArrayList<>();
    private Handler handler;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent, so the layout's root layout params are not applied from a
        // container.
        rootView = inflater.inflate(R.layout.fragment_all_good, null);
        initView();
        return rootView;
    }

    private void initView() {
        // The handler has to exist before getShopInfo and getShopList, because their callbacks
        // post to it.
        initHandler();
        // Bundle.getInt yields 0 when the "shopId" argument is absent, and that value is sent as
        // the shop id.
        shopId = getArguments().getInt("shopId");
        rel_default = (RelativeLayout) rootView.findViewById(R.id.rel_default);
        tv_cart_num = (TextView) getActivity().findViewById(R.id.tv_shopping_num);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_goods);
        mListView = mPullToRefreshListView.getRefreshableView();
        // Both pull directions start enabled; refreshLogic narrows this to pull-down only once a
        // short page shows there is nothing further to load.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.item_view_header, null);
        // This header, together with the list's own leading row, is why click positions are offset
        // by 2: position 2 maps to dataList index 0.
        mListView.addHeaderView(headerView);
        iv_background = (ImageView) headerView.findViewById(R.id.iv_background);
        tv_contact_name = (TextView) headerView.findViewById(R.id.tv_contact_name);
        tv_contact_phone = (TextView) headerView.findViewById(R.id.tv_contact_phone);
        tv_shop_address = (TextView) headerView.findViewById(R.id.tv_shop_address);
        mAdapter = new ShopGoodListAdapter(getActivity(), dataList, this);
        mListView.setAdapter(mAdapter);
        initViewEvent();
        getShopInfo();
        getShopList();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible is true exactly when the hint is true; it is read later, when a request
        // starts.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    private void initViewEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // header and footer rows have no goods behind them
                if (position - 2 < 0 || position - 2 >= dataList.size()) {
                    return;
                }
                // Goods with no activity object open the plain detail screen; otherwise activity
                // type 1 opens the promotion screen, 2 the group screen, and any other value the
                // advance-sale screen. Activity screens also receive the activity id and the
                // finished/out-of-stock flag.
                if (dataList.get(position - 2).getGoodsActivity() == null || dataList.get(position - 2).getGoodsActivity().equals("") || dataList.get(position - 2).getGoodsActivity().equals("null")) {
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position-2).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position-2).getShopId());
                    intent.putExtra("categoryId", dataList.get(position-2).getMgCatId());
                    intent.putExtra("agentGoodsId", dataList.get(position-2).getAgentGoodsId());
                    startActivity(intent);
                } else {
                    if (dataList.get(position - 2).getGoodsActivity().getActivityType() == 1) {     //优惠
                        Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 2).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 2).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 2).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 2).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 2).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 2).isFinishedOrNoStock());
                        startActivity(intent);
                    } else if (dataList.get(position - 2).getGoodsActivity().getActivityType() == 2) { //拼团
                        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 2).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 2).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 2).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 2).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 2).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 2).isFinishedOrNoStock());
                        startActivity(intent);
                    } else {    //预售
                        Intent intent = new Intent(getActivity(), AdvanceDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 2).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 2).getShopId());
                        intent.putExtra("categoryId", dataList.get(position - 2).getMgCatId());
                        intent.putExtra("agentGoodsId", dataList.get(position - 2).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 2).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 2).isFinishedOrNoStock());
                        startActivity(intent);
                    }
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts at page 1, and its result replaces the whole list
                // through handler message 1.
                handler_num = 1;
                curPage = 1;
                getShopList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 2;
                // The page number is bumped before the request; if the request fails, case -1 in
                // the handler steps it back so the same page is asked for again next time.
                curPage++;
                getShopList();
            }
        });
    }

    /**
     * Turns off pull-up when the last page came back short. For example, with cpageSize 10, a page
     * of 7 items switches to PULL_FROM_START, while a full page of 10 keeps BOTH.
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    /**
     * handler处理一些关于UI的操作
     */
    private void initHandler() {
        // A Handler built with no Looper argument binds to the looper of the thread that runs
        // initView, so the list and dataList are only modified on that thread.
        handler = new Handler() {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // A failed call or non-zero code on pull-up keeps the loaded goods and steps
                    // curPage back; otherwise it hides the list behind the default view.
                    case -1:
                        mPullToRefreshListView.onRefreshComplete();
                        if (handler_num == 2 && curPage > 1) {
                            curPage--;
                        } else {
                            mPullToRefreshListView.setVisibility(View.GONE);
                            rel_default.setVisibility(View.VISIBLE);
                        }
                        break;
                    case 1:
                        // Replacing dataList in place keeps the adapter bound to the same list
                        // instance it was constructed with.
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        mListView.setAdapter(mAdapter);
                        refreshLogic(cache_dataList, mPullToRefreshListView, pageSize);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        // An empty page appended on pull-up is reported to the user as the last
                        // page; refreshLogic then sees a size of 0 and disables pull-up.
                        if (cache_dataList.size() > 0) {
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        refreshLogic(cache_dataList, mPullToRefreshListView, pageSize);
                        break;
                    case 3:
                        // Reached for an empty page: if goods are already shown, it only stops the
                        // refresh indicator; with nothing loaded, it swaps the list for the
                        // default view.
                        if (dataList.size() > 0) {
                            mPullToRefreshListView.onRefreshComplete();
                        } else {
                            rel_default.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    /**
     * 获取商家信息
     */
    private void getShopInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("shopId", shopId);
        Call<Example<ShopBean>> call = HttpMethods.getInstance().getGitHubService().getShopInfo(map);
        call.enqueue(new retrofit2.Callback<Example<ShopBean>>() {
            @Override
            public void onResponse(Call<Example<ShopBean>> call, Response<Example<ShopBean>> response) {
                // The response may arrive after the fragment has left its activity; stopping here
                // avoids touching views with no host.
                if (getActivity() == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        ShopBean bean = response.body().getData();
                        tv_contact_name.setText("联系人:" + bean.getMerchantName());
                        tv_contact_phone.setText("联系电话:" + bean.getMerchantPhone());
                        // An address that is null, empty or the text "null" is shown as a
                        // no-address placeholder; otherwise the address is followed by the shop's
                        // local number.
                        if (bean.getAddress() != null && !bean.getAddress().equals("") && !bean.getAddress().equals("null")) {
                            tv_shop_address.setText(bean.getAddress() + bean.getShopLocalNo());
                        } else {
                            tv_shop_address.setText("暂无店铺地址");
                        }
                        // The query string appended to the URL asks the image host for a copy
                        // resized to width 400.
                        Glide.with(getActivity()).load(bean.getShopBackground()+"?x-oss-process=image/resize,w_400").into(iv_background);
                    } else {
                        MyUtil.Tosi(getActivity(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<ShopBean>> call, Throwable t) {
                Log.e(TAG, "获取商家信息失败", t);
            }
        });
    }

    /**
     * 获取商品列表
     */
    private void getShopList() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The user id is read from PropertyConfig under "USER_ID"; curPage, set by the refresh
        // listeners before this call, selects the page.
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("marketId", 1);
        map.put("shopId", shopId);
        map.put("pageNo", curPage);
        // During a pull gesture the list's own indicator already shows progress, so the dialog
        // appears only on a visible, non-pulling load such as the first one.
        if (isVisible && !mPullToRefreshListView.isRefreshing()) {
            showLoadingDialog(getActivity(), "正在加载");
        }
        Call<ExampleList<Goods>> call = HttpMethods.getInstance().getGitHubService().getShopList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<Goods>>() {
            @Override
            public void onResponse(Call<ExampleList<Goods>> call, Response<ExampleList<Goods>> response) {
                hideDialog();
                // A failed HTTP status and a non-zero response code are treated alike and routed
                // to case -1 in the handler.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    if (response.body().getData().size() > 0) {
                        rel_default.setVisibility(View.GONE);
                        mPullToRefreshListView.setVisibility(View.VISIBLE);
                        pageSize = response.body().getPage().getPageSize();
                        cache_dataList.clear();
                        cache_dataList.addAll(response.body().getData());
                        // cache_dataList is filled before the message is sent, so the handler
                        // always sees the page that triggered it.
                        handler.sendEmptyMessage(handler_num);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                } else {
                    handler.sendEmptyMessage(-1);
                }
            }

            @Override
            public void onFailure(Call<ExampleList<Goods>> call, Throwable t) {
                hideDialog();
                handler.sendEmptyMessage(-1);
            }
        });
    }

    /**
     * 添加商品
     */
    public void addSingleGood(final int position) {
        // position is an index into dataList as the adapter reports it, with no header offset,
        // unlike the positions that list clicks receive.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("mgCatId", dataList.get(position).getMgCatId());
        map.put("shopId", dataList.get(position).getShopId());
        map.put("goodsId", dataList.get(position).getGoodsId());
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new retrofit2.Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Log.e(TAG, "添加成功");
                        CartNumBean bean = response.body().getData();
                        // The new cart count from the server is passed to the host activity, which
                        // this cast requires to be a ShopActivity. The goods id is also recorded
                        // in the local SQLite store.
                        String cartNum = "" + bean.getCartNum();
                        ((ShopActivity) getActivity()).changeCartNum(cartNum);
                        DataBaseUtil.addCarToSqlite(getActivity(), dataList.get(position).getGoodsId());
                    } else {
                        MyUtil.Tosi(getActivity(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                Log.e(TAG, "添加失败");
            }
        });
    }

    /**
     * 加入购物车的飞入动画
     */
    @Override
    public void addAction(View view, final int curPos) {
        // The add request is delayed by 900 ms so it starts while the fly-in animation is running.
        // The activity check guards against the fragment being detached by then.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    return;
                }
                addSingleGood(curPos);
            }
        }, 900);
        // The animation view is added to the window's decor view so it can travel across the whole
        // screen. It moves from the tapped view's window coordinates to those of the cart count
        // view.
        NXHooldeView nxHooldeView = new NXHooldeView(getActivity());
        int[] position = new int[2];
        view.getLocationInWindow(position);
        nxHooldeView.setStartPosition(new Point(position[0], position[1]));
        ViewGroup rootView = (ViewGroup) getActivity().getWindow().getDecorView();
        rootView.addView(nxHooldeView);
        int[] endPosition = new int[2];
        tv_cart_num.getLocationInWindow(endPosition);
        nxHooldeView.setEndPosition(new Point(endPosition[0], endPosition[1]));
        nxHooldeView.startBeizerAnimation();
    }
}

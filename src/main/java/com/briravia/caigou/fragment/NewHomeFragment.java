/*
 * Runs a shopping home screen. It shows a pull-to-refresh goods list whose header rows hold a
 * recommendation/marquee channel and a category filter, plus a city/market bar, a search box and a
 * cart badge. Helper objects and Retrofit calls fetch the data and report back through the
 * callback interfaces the fragment implements. Goods pages are first staged in cache_dataList, and
 * Handler messages then replace or append them into dataList. The chosen market ID is kept in
 * PropertyConfig. A market change resets paging and reloads the VR entry, recommendations, marquee
 * texts and market list, then the categories, whose arrival requests page 1 of the selected
 * category's goods.
 */
package com.briravia.caigou.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.briravia.caigou.Dao.ChatDao;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.BecomePushActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.activity.SearchActivity;
import com.briravia.caigou.activity.SelectAreaMarketActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.briravia.caigou.adapter.GoodsListAdapter;
import com.briravia.caigou.adapter.MarketAdapter;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.GetCouponBean;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.HomePageRecommend;
import com.briravia.caigou.bean.JpushBean;
import com.briravia.caigou.bean.Market;
import com.briravia.caigou.bean.MarketGoodsCategory;
import com.briravia.caigou.bean.NewInfo;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.bean.User;
import com.briravia.caigou.bean.VR;
import com.briravia.caigou.helper.CarHelper;
import com.briravia.caigou.helper.GoodsHelper;
import com.briravia.caigou.helper.UserInfoHelper;
import com.briravia.caigou.helper.VRHelper;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.ExampleUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.briravia.caigou.weight.NXHooldeView;
import com.briravia.caigou.weight.SmoothListView.FilterView;
import com.briravia.caigou.weight.SmoothListView.HeaderChannelView;
import com.briravia.caigou.weight.SmoothListView.HeaderFilterView;
import com.briravia.caigou.weight.SmoothListView.SmoothListView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements every helper callback itself, so each helper constructor receives this fragment as
 * its listener. It also serves as RongIM's user info provider and as the list's refresh and
 * load-more listener. Network callbacks write the shared fields below, and the Handler and scroll
 * listener read them, so the paging fields (categoryId, tempCategoryId, curPage, curPos,
 * handler_num) must be changed together.
 */
public class NewHomeFragment extends BaseFragment implements UserInfoHelper.AgentInfoCallBack, UserInfoHelper.NearMarketCallBack,
        RongIM.UserInfoProvider, CarHelper.CarNumCallBack, View.OnClickListener, GoodsHelper.ClassifyCallBack,
        GoodsHelper.GoodsListCallBack, GoodsHelper.HomeRecommendCallBack, GoodsListAdapter.AddCartCallback,
        SmoothListView.ISmoothListViewListener, UserInfoHelper.SelectMarketCallBack, VRHelper.EntryVRCallBack,UserInfoHelper.DefaultMarketCallBack {
    /**
     * Log tag used for the JPush result logs and the add-to-cart failure log.
     */
    public static final String TAG = NewHomeFragment.class.getSimpleName();

    private View rootView;
    private LinearLayout linear_city, linear_market;
    private RelativeLayout rel_car, rel_search, rel_top;
    private TextView tv_city_name, tv_market_name, tv_shopping_num;
    private SmoothListView smoothListView;

    private UserInfoHelper userHelper;
    private CarHelper carNumHelper;
    private GoodsHelper goodsHelper;
    private VRHelper vrHelper;
    private GoodsListAdapter goodsListAdapter;

    private HeaderChannelView headerChannelView;
    private HeaderFilterView headerFilterView;
    private FilterView realFilterView;

    private MarketPopWindow marketsWindow;
    private MarketAdapter marketAdapter;

    private LocationManager locationManager;
    private String locationProvider;

    private GetCouponWindow mGetCouponWindow;
    private ShowTipWindow popWindow;

    /**
     * Category of the goods currently shown; it is sent with add-to-cart requests and passed to
     * every detail screen.
     */
    private Integer categoryId;
    private List<MarketGoodsCategory> typeList = new ArrayList<>();
    private List<Goods> dataList = new ArrayList<>();
    /**
     * Staging list: each goods page lands here first, then Handler message 1, 2 or 3 copies it
     * into dataList, the list the adapter was built with.
     */
    private List<Goods> cache_dataList = new ArrayList<>();
    private List<Market> marketList = new ArrayList<>();
    /**
     * Shared with headerChannelView through fillView, and refilled in place by
     * addHomeRecommendSucc.
     */
    private List<HomePageRecommend> recommendList = new ArrayList<>();
    private List<String> contentList = new ArrayList<>();

    /**
     * Rebuilt from the local chat table on every getUserInfo call.
     */
    private List<RongYunInfo> friends = new ArrayList<>();

    /**
     * A LinkedHashSet keeps the server's tag order and drops duplicate tags before they are sent
     * to JPush in message 17.
     */
    Set<String> tagSet = new LinkedHashSet<>();
    private String[] tags;
    private String alias;

    private boolean isMarketPopShowing = false;
    private Handler handler;
    /**
     * curPos is the category index selected when categories arrive, and curPage is the 1-based
     * page of the current category. handler_num is the Handler message used when a result belongs
     * to the requested category: 1 replaces the rows and 2 appends them.
     */
    private int curPos = 0, curPage = 1, handler_num = 1;
    /**
     * Category that the first load or a load-more was requested for. addGoodsListSucc compares it
     * with categoryId to choose between handler_num and the category-switch messages 3 and 4.
     */
    private Integer tempCategoryId;
    private boolean isScrollIdle = true;
    private boolean isStickyTop = false;
    private boolean isSmooth = false;
    private int filterPosition = -1;

    private View itemHeaderFilterView;
    private int titleViewHeight = 0;
    /**
     * -10000 marks the value as not yet measured. The first onScroll call stores the filter
     * header's initial top here, in dp, as the baseline for shifting the search bar.
     */
    private int headerHeight = -10000;
    /**
     * filterViewPosition is the list index of the filter header row; filterViewTopMargin is that
     * row's current top in dp.
     */
    private int filterViewPosition, filterViewTopMargin;
    private int pageSize = 10;
    private int isChangeMarket = 1;
    private boolean showPopPushTip;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_new_home, null);
        // Registered here and unregistered in onDestroyView, so market events are delivered only
        // while the view exists.
        RxBus.get().register(this);
        initView();
        return rootView;
    }

    /**
     * Handles a "changeMarket" RxBus event on the main thread; a null market is ignored. Only the
     * names are saved here, while getNewInfo and the helpers read MARKET_ID from PropertyConfig,
     * so they use whatever ID is stored. curPos, curPage and handler_num are reset before
     * getGoodsType, so its result loads page 1 of the first category and replaces the rows.
     */
    @Subscribe(
            tags = {
                    @Tag("changeMarket")
            },
            thread = EventThread.MAIN_THREAD)
    public void refreshMarketData(Market marketBean) {
        if (marketBean != null) {
            PropertyConfig.getInstance(getActivity()).save("CUR_CITY_NAME", marketBean.getAddress());
            PropertyConfig.getInstance(getActivity()).save("CUR_MARKET_NAME", marketBean.getName());
            tv_city_name.setText(marketBean.getAddress());
            tv_market_name.setText(marketBean.getName());
            vrHelper.entryVr("0");
            goodsHelper.getHomeRecommend();
            getNewInfo();
            userHelper.selectMarket();
            curPos = 0;
            curPage = 1;
            handler_num = 1;
            goodsHelper.getGoodsType();
        }
    }

    /**
     * Creates the helpers and the Handler first, because getCouponShow and later callbacks post to
     * handler. It then finds the views, attaches the headers and the adapter, and picks a start
     * path. A stored MARKET_ID above 0 reuses the saved city and market names and requests agent
     * info. Otherwise getDefaultMarket runs, and addDefaultMarketSucc stores a market and
     * continues the same way. Categories and goods are requested later, in addAgentInfoSucc.
     */
    private void initView() {
        SharedPreferences sharePreferences = getActivity().getSharedPreferences("briravia", 0);
        // Read once at startup and defaults to true when the key is absent; addAgentInfoSucc
        // checks it.
        showPopPushTip = sharePreferences.getBoolean("SHOW_POP_PUSH_TIP", true);
        SharedPreferences.Editor editor = sharePreferences.edit();
        editor.commit();
        userHelper = new UserInfoHelper(getActivity(), this, this, this, this);
        carNumHelper = new CarHelper(getActivity(), this);
        goodsHelper = new GoodsHelper(getActivity(), this, this, this);
        vrHelper = new VRHelper(getActivity(), this);
        initHandler();

        linear_city = (LinearLayout) rootView.findViewById(R.id.linear_city);
        tv_city_name = (TextView) rootView.findViewById(R.id.tv_city_name);
        linear_market = (LinearLayout) rootView.findViewById(R.id.linear_market);
        rel_car = (RelativeLayout) rootView.findViewById(R.id.rel_car);
        tv_shopping_num = (TextView) rootView.findViewById(R.id.tv_shopping_num);
        smoothListView = (SmoothListView) rootView.findViewById(R.id.smooth_listView);
        realFilterView = (FilterView) rootView.findViewById(R.id.real_filterView);
        rel_search = (RelativeLayout) rootView.findViewById(R.id.rel_search);
        rel_top = (RelativeLayout) rootView.findViewById(R.id.rel_top);
        tv_market_name = (TextView) rootView.findViewById(R.id.tv_market_name);

        // Header order matters: the channel header is filled first and the filter header second,
        // and filterViewPosition below takes the last header index as the filter row.
        headerChannelView = new HeaderChannelView(getActivity());
        headerChannelView.fillView(recommendList, smoothListView);

        // categoryId is still null at this point; it is set once categories arrive.
        goodsListAdapter = new GoodsListAdapter(getActivity(), dataList, categoryId, this);
        smoothListView.setAdapter(goodsListAdapter);

        headerFilterView = new HeaderFilterView(getActivity());
        headerFilterView.fillView(new Object(), smoothListView);
        // The pinned copy of the filter stays hidden until scrolling moves the header filter to
        // the top.
        realFilterView.setVisibility(View.GONE);
        // Treats the last header view as the filter row; for example, three header views give
        // index 2.
        filterViewPosition = smoothListView.getHeaderViewsCount() - 1;

        marketAdapter = new MarketAdapter(getActivity(), marketList);

        initViewEvent();
        getCouponShow();

        if (PropertyConfig.getInstance(getActivity()).getInt("MARKET_ID") > 0) {
            tv_city_name.setText(PropertyConfig.getInstance(getActivity()).getString("CUR_CITY_NAME"));
            tv_market_name.setText(PropertyConfig.getInstance(getActivity()).getString("CUR_MARKET_NAME"));
            getNewInfo();
            vrHelper.entryVr("0");
            goodsHelper.getHomeRecommend();
            userHelper.getAgentInfo();
            userHelper.selectMarket();
        } else {
            userHelper.getDefaultMarket();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Fragments switched with show/hide do not get onResume, so the cart count is also
        // refreshed here when the fragment becomes visible again.
        if (!hidden) {
            carNumHelper.findNum();
        }
    }

    private void initViewEvent() {
        rel_search.setOnClickListener(this);
        rel_car.setOnClickListener(this);
        linear_city.setOnClickListener(this);
        linear_market.setOnClickListener(this);

        // Both filter views, the one inside the list header and the pinned real_filterView, get
        // the same handling, so their selection stays in step. position indexes typeList, which
        // holds the same categories the views were given. tempCategoryId is not updated here, so
        // addGoodsListSucc treats the result as a category switch: message 3 replaces the rows, or
        // message 4 clears them when the page is empty.
        headerFilterView.getFilterView()
                .setOnItemCategoryClickListener(new FilterView.OnItemCategoryClickListener() {
                    @Override
                    public void onItemCategoryClick(int position) {
                        headerFilterView.getFilterView().setCurPos(position);
                        realFilterView.setCurPos(position);
                        categoryId = typeList.get(position).getCategoryId();
                        curPage = 1;
                        handler_num = 1;
                        showLoadingDialog(getActivity());
                        goodsHelper.getGoodsList(categoryId, curPage);
                    }
                });
        // Same handling as the header filter's listener, for the pinned copy shown while the list
        // is scrolled past its header.
        realFilterView.setOnItemCategoryClickListener(new FilterView.OnItemCategoryClickListener() {
            @Override
            public void onItemCategoryClick(int position) {
                headerFilterView.getFilterView().setCurPos(position);
                realFilterView.setCurPos(position);
                categoryId = typeList.get(position).getCategoryId();
                curPage = 1;
                handler_num = 1;
                showLoadingDialog(getActivity());
                goodsHelper.getGoodsList(categoryId, curPage);
            }
        });

        smoothListView.setRefreshEnable(true);
        smoothListView.setSmoothListViewListener(this);
        smoothListView.setOnScrollListener(new SmoothListView.OnSmoothScrollListener() {

            @Override
            public void onSmoothScrolling(View view) {

            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                isScrollIdle = scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The filter header's row is looked up once, by its offset from the first visible
                // item, and then reused. If that row is off screen, getChildAt returns null and
                // the lookup is tried again on the next scroll.
                if (itemHeaderFilterView == null) {
                    itemHeaderFilterView = smoothListView.getChildAt(filterViewPosition - firstVisibleItem);
                }
                if (itemHeaderFilterView != null)
                    filterViewTopMargin = MyUtil.px2dip(getActivity(), itemHeaderFilterView.getTop());
                // Example: if the filter header first sits at 180 dp, headerHeight becomes 180 and
                // later tops are measured against it.
                if (headerHeight == -10000) {
                    headerHeight = filterViewTopMargin;

                }
                // The header filter stays in place while its top is below titleViewHeight (0) and
                // the list has not scrolled past its row. Otherwise the pinned copy is shown over
                // the list.
                if (filterViewTopMargin > titleViewHeight && firstVisibleItem <= filterViewPosition) {
                    isStickyTop = false;
                    realFilterView.setVisibility(View.GONE);
                } else {
                    isStickyTop = true;
                    realFilterView.setVisibility(View.VISIBLE);
                }
                if (isSmooth && isStickyTop) {
                    isSmooth = false;
                }

                // Distance scrolled up, clamped to 0–44 dp. Example: with headerHeight 180, a top
                // of 150 gives 30, a top of 100 gives 80 and is capped at 44, and a top of 200
                // (list pulled down) gives 0.
                int searchChange = headerHeight - filterViewTopMargin < 0 ? 0 : headerHeight - filterViewTopMargin;
                searchChange = (searchChange >= 44 ? 44 : searchChange);
                handlerSearchChange(searchChange);
                // A top more than 10 dp below its baseline means the list is pulled down past its
                // resting position, and the channel header's animation is switched on.
                if (filterViewTopMargin - headerHeight > 10) {
                    headerChannelView.showAnim(true);
                } else {
                    headerChannelView.showAnim(false);
                }
            }
        });
        smoothListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long l) {
                // Position counts the list's header rows, so 3 is subtracted to reach the dataList
                // index. This holds only while exactly three rows come before the goods. Adding or
                // removing a header view shifts every tap to the wrong item. A tap on one of those
                // header rows or on the load-more footer has no goods row and opens nothing.
                if (position < 3 || position - 3 >= dataList.size()) {
                    return;
                }
                if ("1".equals(dataList.get(position - 3).getContentType())) {//需要进普通商品详情页面
                    Intent intent = new Intent(getActivity(), GoodsDetailActivity.class);
                    intent.putExtra("goodsId", dataList.get(position - 3).getGoodsId());
                    intent.putExtra("shopId", dataList.get(position - 3).getShopId());
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("agentGoodsId", dataList.get(position - 3).getAgentGoodsId());
                    startActivity(intent);
                } else {
                    // Rows whose content type is not "1" are activity goods, and
                    // getGoodsActivity() is read for their type and ID, so such rows must carry an
                    // activity object. Activity types 1 and 2 each have their own screen, and any
                    // other type opens the advance-order screen. Each of these screens also
                    // receives the activity ID and the isFinishedOrNoStock flag, which
                    // addGoodsListSucc resets to false.
                    if (dataList.get(position - 3).getGoodsActivity().getActivityType() == 1) {//促销商品详情
                        Intent intent = new Intent(getActivity(), PromotionDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 3).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 3).getShopId());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("agentGoodsId", dataList.get(position - 3).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 3).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 3).isFinishedOrNoStock());
                        startActivity(intent);
                    } else if (dataList.get(position - 3).getGoodsActivity().getActivityType() == 2) {//团购商品详情
                        Intent intent = new Intent(getActivity(), GroupDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 3).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 3).getShopId());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("agentGoodsId", dataList.get(position - 3).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 3).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 3).isFinishedOrNoStock());
                        startActivity(intent);
                    } else {//预购商品详情
                        Intent intent = new Intent(getActivity(), AdvanceDetailActivity.class);
                        intent.putExtra("goodsId", dataList.get(position - 3).getGoodsId());
                        intent.putExtra("shopId", dataList.get(position - 3).getShopId());
                        intent.putExtra("categoryId", categoryId);
                        intent.putExtra("agentGoodsId", dataList.get(position - 3).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", dataList.get(position - 3).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", dataList.get(position - 3).isFinishedOrNoStock());
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cart badge is refreshed every time the fragment resumes.
        carNumHelper.findNum();
    }

    /**
     * 获取优惠券的信息
     */
    private void getCouponShow() {
        // Asks the server whether a platform coupon popup should appear for the stored USER_ID.
        // Only code 0 with display == 1 leads to message 5, which carries the coupon words to the
        // Handler to build GetCouponWindow. Other codes show the server message, and transport
        // failures are ignored.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        Call<Example<GetCouponBean>> call = HttpMethods.getInstance().getGitHubService().getCouponInfo(map);
        call.enqueue(new Callback<Example<GetCouponBean>>() {
            @Override
            public void onResponse(Call<Example<GetCouponBean>> call, Response<Example<GetCouponBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        GetCouponBean getCouponBean = response.body().getData();
                        if (getCouponBean.getDisplay() == 1 && !getActivity().isFinishing()) {
                            Message message = Message.obtain();
                            message.what = 5;
                            message.obj = getCouponBean.getWords();
                            handler.sendMessage(message);
                        }
                    } else {
                        MyUtil.Tosi(getActivity(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<GetCouponBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 领取平台优惠券
     */
    private void getCoupon() {
        // Claims the platform coupon for USER_ID; it is reached from the coupon popup's get
        // button. Code 0 shows the success toast, other codes show the server message, and
        // transport failures are ignored.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().getPlatformCoupon(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        MyUtil.Tosi(getActivity(), "免邮已券放进口袋");
                    } else {
                        MyUtil.Tosi(getActivity(), response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取横向轮播信息
     */
    private void getNewInfo() {
        // Fetches the marquee texts for the stored MARKET_ID. contentList is cleared and refilled
        // only on code 0, so after an error the previous texts stay; message 16 then restarts the
        // marquee from the list.
        Map<String, Object> map = new HashMap<>();
        map.put("marketId", PropertyConfig.getInstance(getActivity()).getInt("MARKET_ID"));
        Call<Example<NewInfo>> call = HttpMethods.getInstance().getGitHubService().getNewInfo(map);
        call.enqueue(new Callback<Example<NewInfo>>() {
            @Override
            public void onResponse(Call<Example<NewInfo>> call, Response<Example<NewInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        contentList.clear();
                        NewInfo newInfo = response.body().getData();
                        for (int i = 0; i < newInfo.getInfo().length; i++) {
                            contentList.add(newInfo.getInfo()[i]);
                        }
                        handler.sendEmptyMessage(16);
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<NewInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * One Handler serves all these UI updates: 1 refresh (stop refresh, replace rows), 2 load more
     * (append, or toast on an empty page), 3 category switch (replace), 4 empty category (clear
     * and turn off load more), 5 coupon popup, 16 marquee, 17 JPush alias and tags, 18 store the
     * push-tip flag. The no-argument Handler is bound to the Looper of the thread running
     * initView.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:// 刷新
                        smoothListView.stopRefresh();
                        // Clearing before copying means that a refresh after several loaded pages
                        // drops back to the rows of page 1 only.
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        goodsListAdapter.notifyDataSetChanged();
                        break;
                    case 2:// 加载
                        smoothListView.stopLoadMore();
                        // An empty cache here means a load-more page came back empty; the existing
                        // rows stay and the last-page toast is shown.
                        if (cache_dataList.size() > 0) {// 数据不为空
                            dataList.addAll(cache_dataList);
                            goodsListAdapter.notifyDataSetChanged();
                        } else {// 数据为空
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        break;
                    case 3:// 切换
                        smoothListView.stopRefresh();
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        goodsListAdapter.notifyDataSetChanged();
                        break;
                    case 4:// 重置
                        dataList.clear();
                        goodsListAdapter.notifyDataSetChanged();
                        smoothListView.setLoadMoreEnable(false, false);
                        break;
                    case 5:
                        String couponInfo = (String) msg.obj;
                        // obj is the coupon words string posted by getCouponShow. rel_car only
                        // supplies the window for showAtLocation, and the popup itself is
                        // centered.
                        mGetCouponWindow = new GetCouponWindow(getActivity(), couponInfo);
                        if (mGetCouponWindow != null) {
                            mGetCouponWindow.showAtLocation(rel_car, Gravity.CENTER, 0, 0);
                        }
                        break;
                    case 16:
                        // The boolean tells startMarquee whether any texts are present; an empty
                        // list is still passed through.
                        if (contentList.size() > 0) {
                            headerChannelView.startMarquee(contentList, true);
                        } else {
                            headerChannelView.startMarquee(contentList, false);
                        }
                        break;
                    case 17:
                        // Sends the alias and tagSet collected in addAgentInfoSucc. On code 6002,
                        // which the log treats as a timeout, message 17 is posted again after 60
                        // 000 ms if a network connection exists, so the call retries every minute
                        // until another code is returned or the network drops. Other error codes
                        // are only logged.
                        JPushInterface.setAliasAndTags(getActivity(), alias, tagSet, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                switch (code) {
                                    case 0:
                                        Log.i(TAG, "Set tag and alias success");
                                        break;
                                    case 6002:
                                        Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                                        if (getActivity().getApplicationContext() != null) {
                                            if (ExampleUtil.isConnected(getActivity().getApplicationContext())) {
                                                handler.sendEmptyMessageDelayed(17, 1000 * 60);
                                            } else {
                                                Log.i(TAG, "No network");
                                            }
                                        }

                                        break;
                                    default:
                                        Log.e(TAG, "Failed with errorCode = " + code);
                                }
                            }
                        });
                        break;
                    case 18:
                        // Stores false under SHOW_POP_PUSH_TIP in PropertyConfig; posted from
                        // addAgentInfoSucc.
                        PropertyConfig.getInstance(getActivity()).save("SHOW_POP_PUSH_TIP",false);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // The city entry opens the area/market picker with the current city text. The market entry
        // builds a new MarketPopWindow on each tap, shown below the top bar and listing
        // marketList.
        switch (v.getId()) {
            case R.id.rel_car://购物车
                jump(ShoppingCarActivity.class);
                break;
            case R.id.linear_city:
                Intent intentSelectCity = new Intent(getActivity(), SelectAreaMarketActivity.class);
                intentSelectCity.putExtra("areaName", tv_city_name.getText().toString());
                startActivity(intentSelectCity);
                break;
            case R.id.linear_market:
                marketsWindow = new MarketPopWindow(getActivity());
                marketsWindow.showAsDropDown(rel_top);
                break;
            case R.id.rel_search:
                jump(SearchActivity.class);
                break;
        }
    }

    /**
     * 搜索框位置改变
     */
    private void handlerSearchChange(int changeValue) {
        // Moves the search bar, city and market entries up by changeValue dp and narrows the
        // search bar to left margin 14 + 0.2·change dp and right margin 14 + 1.2·change dp.
        // Example: a change of 30 gives 20 dp and 50 dp; the cap of 44 gives 22 dp and 66 dp,
        // since (int)8.8 is 8 and (int)52.8 is 52. At 0, only the translation is reset and the
        // margin step is skipped.
        rel_search.setTranslationY(MyUtil.dip2px(getActivity(), -changeValue));
        linear_city.setTranslationY(MyUtil.dip2px(getActivity(), -changeValue));
        linear_market.setTranslationY(MyUtil.dip2px(getActivity(), -changeValue));
        if (changeValue != 0) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rel_search.getLayoutParams();
            layoutParams.setMargins(MyUtil.dip2px(getActivity(), (int) (changeValue * 0.2f) + 14), MyUtil.dip2px(getActivity(), 8), MyUtil.dip2px(getActivity(), (int) (changeValue * 1.2f) + 14), MyUtil.dip2px(getActivity(), 8));
            rel_search.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void addAgentInfoSucc(User data) {
        PropertyConfig.getInstance(getActivity()).save("USER_PHONE", data.getPhone());
        PropertyConfig.getInstance(getActivity()).save("USER_HEAD", data.getHead());
        PropertyConfig.getInstance(getActivity()).save("USER_NAME", data.getName());
        PropertyConfig.getInstance(getActivity()).save("USER_EMAIL", data.getEmail());
        PropertyConfig.getInstance(getActivity()).save("AGENT_SHOP_ID", data.getAgentShopId());
        PropertyConfig.getInstance(getActivity()).save("AGENT_USER_ID", data.getAgentUserId());
        PropertyConfig.getInstance(getActivity()).save("RONG_YUN_ID", data.getRongyun().getUserId());
        PropertyConfig.getInstance(getActivity()).save("PUSH_ID", data.getDriver());
        // When the startup flag is set and getDriver() returns 3, message 18 stores the flag as
        // false.
        if (showPopPushTip && data.getDriver() == 3) {
            handler.sendEmptyMessage(18);
        }
        JpushBean jpushBean = data.getJpush();
        // getJpush() and getTags() are dereferenced directly, so the agent info must include a
        // jpush object with a tags array.
        alias = jpushBean.getAlias();
        tags = jpushBean.getTags();
        // A tag that fails validation is left out of tagSet. The valid ones are still sent with
        // the alias, and the RongYun connection, the category load and the cart count below run.
        for (String sTagItem : tags) {
            if (!ExampleUtil.isValidTagAndAlias(sTagItem)) {
                continue;
            }
            tagSet.add(sTagItem);
        }
        handler.sendEmptyMessage(17);
        String token = data.getRongyun().getToken();
        if (!TextUtils.isEmpty(token)) {
            connRongYun(token);
        }
        goodsHelper.getGoodsType();
        carNumHelper.findNum();
    }

    @Override
    public void addAgentInfoFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    public void connRongYun(String token) {
        // On a successful connect, the current user's ID, name and avatar are read back from
        // PropertyConfig. They are given to RongIM both as cached and as current user info, marked
        // for attaching to messages, and written to the local chat table through ChatBaseUtil. The
        // fragment is then registered as the user info provider. Errors and an incorrect token are
        // only logged.
        RongIM.connect(token, new RongIMClient.ConnectCallback() {
            @Override
            public void onSuccess(String userid) {
                Log.d("ZMainActivity融云", "融云--onSuccess" + userid);
                RongIM.getInstance().refreshUserInfoCache(new UserInfo(PropertyConfig.getInstance(getActivity()).
                        getString("RONG_YUN_ID"), PropertyConfig.getInstance(getActivity()).getString("USER_NAME"),
                        Uri.parse(PropertyConfig.getInstance(getActivity()).getString("USER_HEAD"))));
                // 设置当前用户信息，providerId/当前用户id，name/当前用户名字,当前用户头像的URI
                // 方便下次获取
                RongIM.getInstance().setCurrentUserInfo(new UserInfo(PropertyConfig.getInstance(getActivity()).getString("RONG_YUN_ID"),
                        PropertyConfig.getInstance(getActivity()).getString("USER_NAME"), Uri.parse(PropertyConfig.getInstance(getActivity()).getString("USER_HEAD"))));
                RongIM.getInstance().setMessageAttachedUserInfo(true);
                ChatBaseUtil.addPhoneToSqlite(getActivity(),
                        PropertyConfig.getInstance(getActivity()).getString("RONG_YUN_ID"),
                        PropertyConfig.getInstance(getActivity()).getString("USER_PHONE"),
                        PropertyConfig.getInstance(getActivity()).getString("USER_NAME"),
                        PropertyConfig.getInstance(getActivity()).getString("USER_HEAD"));
                RongIM.setUserInfoProvider(NewHomeFragment.this, false); //设置用户信息提供者。
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d("ZMainActivity融云", "--onError" + errorCode);
            }

            @Override
            public void onTokenIncorrect() {
                Log.d("ZMainActivity融云", "--onTokenIncorrect");
            }
        });

    }

    @Override
    public UserInfo getUserInfo(String userId) {
        ChatDao dao = new ChatDao(getActivity());
        friends.clear();
        Cursor cursor = dao.findAll();
        while (cursor.moveToNext()) {
            String targetId = cursor.getString(cursor.getColumnIndex("targetId"));
            String targetPhone = cursor.getString(cursor.getColumnIndex("targetPhone"));
            String targetNick = cursor.getString(cursor.getColumnIndex("targetNick"));
            String targetHead = cursor.getString(cursor.getColumnIndex("targetHead"));
            RongYunInfo rongYunInfo = new RongYunInfo(targetId, targetPhone, targetNick,
                    targetHead);
            friends.add(rongYunInfo);
        }
        if (friends != null && friends.size() > 0) {
            for (RongYunInfo friend : friends) {
                if (friend.getUserId().equals(userId)) {
                    return new UserInfo(friend.getUserId(), friend.getNick(), Uri.parse(friend
                            .getHead()));
                }
            }
        }
        return null;
    }

    @Override
    public void addCarNumSucc(CartNumInfo data) {
        // Counts above 99 show "99+", for example 120. The badge is visible only for counts above
        // 0; at 0 it is INVISIBLE and keeps its layout space.
        if (data.getNum() > 99) {
            tv_shopping_num.setText("99+");
        } else {
            tv_shopping_num.setText("" + data.getNum());
        }
        if (data.getNum() > 0) {
            tv_shopping_num.setVisibility(View.VISIBLE);
        } else {
            tv_shopping_num.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void addCarNumFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addClassifySucc(List<MarketGoodsCategory> list) {
        typeList.clear();
        typeList.addAll(list);
        headerFilterView.setData(list);
        realFilterView.setData(list);
        if (typeList.size() > 0) {
            headerFilterView.getFilterView().setCurPos(curPos);
            realFilterView.setCurPos(curPos);
            tempCategoryId = typeList.get(curPos).getCategoryId();
            categoryId = typeList.get(curPos).getCategoryId();
            showLoadingDialog(getActivity());
            goodsHelper.getGoodsList(typeList.get(curPos).getCategoryId(), curPage);
        } else {
            dataList.clear();
            goodsListAdapter.notifyDataSetChanged();
            smoothListView.setLoadMoreEnable(false, false);
        }
    }

    @Override
    public void addClassifyFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addGoodsListSucc(List<Goods> list, int cpageSize) {
        // Dismisses the loading dialog shown by the category taps and addClassifySucc before
        // handling the page, whether it is empty or not.
        hideDialog();
        if (list.size() > 0) {
            cache_dataList.clear();
            cache_dataList.addAll(list);
            for (int i = 0; i < cache_dataList.size(); i++) {
                cache_dataList.get(i).setFinishedOrNoStock(false);
            }
            // A page shorter than cpageSize is treated as the last one: 7 rows with a cpageSize of
            // 10 turn load more off, while 10 rows keep it on.
            setSmoothListViewMode(cache_dataList, smoothListView, cpageSize);
            // For the requested category, handler_num chooses replace (1) or append (2); otherwise
            // message 3 replaces the rows.
            if (categoryId == tempCategoryId) {
                handler.sendEmptyMessage(handler_num);
            } else {
                handler.sendEmptyMessage(3);
            }
        } else {
            // Empty page: for a switched category, message 4 clears the list. For the same
            // category with rows shown, message 2 finds the cache empty and shows the last-page
            // toast. For the same category with no rows shown, no message is sent.
            cache_dataList.clear();
            if (categoryId != tempCategoryId) {
                handler.sendEmptyMessage(4);
            } else {
                if (dataList.size() > 0) {
                    handler.sendEmptyMessage(2);
                }
            }
        }
    }

    @Override
    public void addGoodsListFail(String msg) {
        hideDialog();
        // Undoes the increment made by onLoadMore, so a failed request for page 3 leaves curPage
        // at 2 and the next load more asks for page 3 again. Both the refresh and load-more
        // indicators are stopped, whichever request failed.
        if (handler_num == 2 && curPage > 1) {
            curPage--;
        }
        smoothListView.stopRefresh();
        smoothListView.stopLoadMore();
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addAction(View startView, int position) {
        addSingleGood(startView, position);
    }

    private void setSmoothListViewMode(List mlist,
                                       SmoothListView smoothListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            smoothListView.setLoadMoreEnable(false, true);
        } else {
            smoothListView.setLoadMoreEnable(true, true);
        }
    }

    @Override
    public void onRefresh() {
        vrHelper.entryVr("0");
        userHelper.selectMarket();
        goodsHelper.getHomeRecommend();
        handler_num = 1;
        curPage = 1;
        curPos = 0;
        goodsHelper.getGoodsType();
    }

    @Override
    public void onLoadMore() {
        tempCategoryId = categoryId;
        handler_num = 2;
        curPage++;
        goodsHelper.getGoodsList(categoryId, curPage);
    }

    /**
     * 添加单件
     */
    public void addSingleGood(final View startView, final int position) {
        // Adds one unit of the row's goods to the cart for the current user, category and agent
        // shop. On code 0, the goods ID is recorded in the local database and the fly-to-cart
        // animation starts at once. The badge update is posted on handler 800 ms later, so
        // onDestroy's removeCallbacksAndMessages also drops a pending update. position is read
        // from dataList again when the response arrives.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("mgCatId", categoryId);
        map.put("agentShopId", PropertyConfig.getInstance(getActivity()).getInt("AGENT_SHOP_ID"));
        map.put("shopId", dataList.get(position).getShopId());
        map.put("goodsId", dataList.get(position).getGoodsId());
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        CartNumBean cartNumBean = response.body().getData();
                        final String cartNum = cartNumBean.getCartNum() + "";
                        DataBaseUtil.addCarToSqlite(getActivity(), dataList.get(position).getGoodsId());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                changeCartNum(cartNum);
                            }
                        }, 800);
                        showAnim(startView);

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

    private void showAnim(View startView) {
        // Adds a new NXHooldeView to the window's decor view and animates it from the tapped view
        // to the cart badge. Both points are window coordinates from getLocationInWindow.
        NXHooldeView hookdeView = new NXHooldeView(getActivity());
        int[] start_location = new int[2];
        startView.getLocationInWindow(start_location);
        hookdeView.setStartPosition(new Point(start_location[0], start_location[1]));
        ViewGroup decor_view = (ViewGroup) getActivity().getWindow().getDecorView();
        decor_view.addView(hookdeView);
        int end_location[] = new int[2];
        tv_shopping_num.getLocationInWindow(end_location);
        hookdeView.setEndPosition(new Point(end_location[0], end_location[1]));
        hookdeView.startBeizerAnimation();
    }

    /**
     * 改变小红点的数字
     */
    public void changeCartNum(String cartNum) {
        // Once the badge already reads "99+", it is left unchanged. Otherwise the server count is
        // parsed: "120" shows "99+", "7" shows 7 and makes the badge visible, and "0" shows 0 and
        // hides it. cartNum must be a decimal integer string, or Integer.valueOf throws.
        if ("99+".equals(tv_shopping_num.getText().toString().trim())) {
            tv_shopping_num.setText("99+");
        } else {
            Integer number = Integer.valueOf(cartNum);
            if (number > 99) {
                tv_shopping_num.setText("99+");
            } else {
                tv_shopping_num.setText("" + number);
                if (number > 0) {
                    tv_shopping_num.setVisibility(View.VISIBLE);
                } else {
                    tv_shopping_num.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void addDefaultMarketSucc(Market data) {
        tv_city_name.setText(data.getAddress());
        tv_market_name.setText(data.getName());
        PropertyConfig.getInstance(getActivity()).save("MARKET_ID", data.getMarketId());
        PropertyConfig.getInstance(getActivity()).save("CITY_ID", data.getCityId());
        PropertyConfig.getInstance(getActivity()).save("CUR_CITY_NAME", data.getAddress());
        PropertyConfig.getInstance(getActivity()).save("CUR_MARKET_NAME", data.getName());
        getNewInfo();
        vrHelper.entryVr("0");
        goodsHelper.getHomeRecommend();
        userHelper.getAgentInfo();
        userHelper.selectMarket();

    }

    @Override
    public void addDefaultMarketFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addNearMarketSucc(final Market data) {
        if (data.getMarketId() != PropertyConfig.getInstance(getActivity()).getInt("MARKET_ID")) {
            final MyPopWindow pop = new MyPopWindow(getActivity(), "当前市场不在所在城市范围内，是否切换？");
            pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {

                @Override
                public void onCancelClick() {
                    pop.dismiss();
                }
            });
            pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {

                // Confirming stores the new market and city IDs and names and reloads everything,
                // resetting to the first category and page 1.
                @Override
                public void onSureClick() {
                    pop.dismiss();
                    tv_city_name.setText(data.getAddress());
                    tv_market_name.setText(data.getName());
                    PropertyConfig.getInstance(getActivity()).save("MARKET_ID", data.getMarketId());
                    PropertyConfig.getInstance(getActivity()).save("CITY_ID", data.getCityId());
                    PropertyConfig.getInstance(getActivity()).save("CUR_CITY_NAME", data.getAddress());
                    PropertyConfig.getInstance(getActivity()).save("CUR_MARKET_NAME", data.getName());
                    getNewInfo();
                    vrHelper.entryVr("0");
                    userHelper.selectMarket();
                    goodsHelper.getHomeRecommend();
                    handler_num = 1;
                    curPage = 1;
                    curPos = 0;
                    goodsHelper.getGoodsType();
                }
            });
            pop.showPopupWindow(tv_city_name);
        }
    }

    @Override
    public void addNearMarketFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addHomeRecommendSucc(List<HomePageRecommend> list) {
        // Refills the shared recommendation list in place and hands it to the channel header.
        recommendList.clear();
        recommendList.addAll(list);
        headerChannelView.setData(recommendList);
    }

    @Override
    public void addHomeRecommendFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addSelectMarketSucc(List<Market> list) {
        marketList.clear();
        marketList.addAll(list);
    }

    @Override
    public void addSelectMarketFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void addEntryVRSucc(List<VR> list) {
        // Only the first VR entry is shown; an empty list passes null for both the picture and the
        // URL.
        if (list.size() > 0) {
            headerChannelView.setVrPicAndUrl(list.get(0).getLogo(), list.get(0).getVrUrl());
        } else {
            headerChannelView.setVrPicAndUrl(null, null);
        }
    }

    @Override
    public void addEntryVRFail(String msg) {
        MyUtil.Tosi(getActivity(), msg);
    }

    private void jump(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        startActivity(intent);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        RxBus.get().unregister(this);
    }

    @Override
    public void onDestroy() {
        // Releases each helper and removes every pending Handler message and Runnable, including a
        // queued JPush retry (17) and a delayed badge update.
        super.onDestroy();
        if (userHelper != null) {
            userHelper.onDestory();
        }
        if (carNumHelper != null) {
            carNumHelper.onDestory();
        }
        if (goodsHelper != null) {
            goodsHelper.onDestory();
        }
        if (vrHelper != null) {
            vrHelper.onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Returns the last known location from the network provider when it is enabled, and otherwise
     * from GPS. Returns null when neither provider is enabled, when neither location permission is
     * granted, or when there is no last fix.
     */
    private Location getLocation() {
        // 获取位置管理服务
        locationManager = (LocationManager) getActivity().getSystemService(
                Context.LOCATION_SERVICE);
        // 查找到服务信息
        List<String> providers = locationManager.getProviders(true);
        if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是网络定位
            Log.d(TAG, "如果是网络定位");
            locationProvider = LocationManager.NETWORK_PROVIDER;
        } else if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS定位
            Log.d(TAG, "如果是GPS定位");
            locationProvider = LocationManager.GPS_PROVIDER;
        } else {
            Log.d(TAG, "没有可用的位置提供器");
            return null;
        }
        Location location;
        if (Build.VERSION.SDK_INT >= 23
                && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        location = locationManager.getLastKnownLocation(locationProvider);
        if (location == null) {
            return null;
        }
        return location;
    }

    /**
     * 市场选择PopupWindow
     */
    private class MarketPopWindow extends PopupWindow {
        private View mMenuView;
        private ListView listview;
        private View view_empty;

        /**
         * Full-screen dropdown listing marketList through the shared marketAdapter. Tapping
         * view_empty, outside the list, closes it.
         */
        public MarketPopWindow(Context context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_market, null);
            view_empty = mMenuView.findViewById(R.id.view_empty);
            listview = (ListView) mMenuView.findViewById(R.id.listview);
            listview.setAdapter(marketAdapter);
            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            this.setOutsideTouchable(true);
            // A focusable popup with a background drawable can be closed by outside touches and by
            // the back key.
            this.setFocusable(true);

            // 实例化一个透明的ColorDrawable
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // i indexes marketList directly because the popup's list has no header rows.
                    // Picking a market stores MARKET_ID and its name but leaves CITY_ID and the
                    // city name unchanged. It then reloads the home data from page 1 of the first
                    // category and refreshes the cart count.
                    marketAdapter.setCurPos(i);
                    dismiss();
                    if (marketList.size() > 0) {
                        PropertyConfig.getInstance(getActivity()).save("MARKET_ID", marketList.get(i).getMarketId());
                        PropertyConfig.getInstance(getActivity()).save("CUR_MARKET_NAME", marketList.get(i).getName());
                        tv_market_name.setText(marketList.get(i).getName());
                        vrHelper.entryVr("0");
                        goodsHelper.getHomeRecommend();
                        getNewInfo();
                        userHelper.selectMarket();
                        curPos = 0;
                        curPage = 1;
                        handler_num = 1;
                        goodsHelper.getGoodsType();
                        carNumHelper.findNum();

                        // Uses the "changeMarketData" tag, which differs from the "changeMarket"
                        // tag this fragment subscribes to, so the event does not return to
                        // refreshMarketData.
                        RxBus.get().post("changeMarketData", "changeMarketData");

                    }
                }
            });
            // 点击列表外的空白区域时关闭弹出框
            view_empty.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });

        }

        @Override
        public void showAsDropDown(View anchor) {
            //适配 android 7.0
            if (Build.VERSION.SDK_INT >= 24) {
                Rect rect = new Rect();
                anchor.getGlobalVisibleRect(rect);
                // Height becomes the screen height minus the anchor's bottom edge, for example
                // 1920 − 300 = 1620 px, so the popup covers only the area below the top bar.
                int hei = anchor.getResources().getDisplayMetrics().heightPixels - rect.bottom;
                setHeight(hei);
            }
            super.showAsDropDown(anchor);
        }
    }

    /**
     * 优惠券弹框
     */
    public class GetCouponWindow extends PopupWindow {

        private View mMenuView;
        private RelativeLayout pop;
        private ImageView iv_get_coupon, iv_pop_close;
        private TextView tv_distribution;
        private FrameLayout frame;

        /**
         * Full-screen coupon popup showing the distribution text. Tapping the outer layout closes
         * it, while the frame's empty click listener consumes taps on the card so they do not
         * reach the outer layout. The get button closes the popup before getCoupon claims the
         * coupon.
         */
        public GetCouponWindow(final Activity context, String distribution) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_get_platform, null);
            pop = (RelativeLayout) mMenuView.findViewById(R.id.pop);
            iv_get_coupon = (ImageView) mMenuView.findViewById(R.id.iv_get_coupon);
            iv_pop_close = (ImageView) mMenuView.findViewById(R.id.iv_pop_close);
            tv_distribution = (TextView) mMenuView.findViewById(R.id.tv_distribution);
            frame = (FrameLayout) mMenuView.findViewById(R.id.frame);
            tv_distribution.setText(distribution);

            pop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            frame.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            iv_get_coupon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    getCoupon();
                }
            });

            iv_pop_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);

            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            BitmapDrawable bg = new BitmapDrawable();
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(bg);

        }
    }

    /**
     * 提示申请成为推手弹框
     */
    public class ShowTipWindow extends PopupWindow {

        private View mMenuView;
        private RelativeLayout pop_tip;
        private TextView tv_become_push_hand;
        private ImageView iv_pop_close;

        /**
         * Full-screen tip popup. The become-push text closes it and opens BecomePushActivity, the
         * close icon only closes it, and the empty listener on the outer layout makes taps
         * elsewhere do nothing.
         */
        public ShowTipWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_push_tip, null);
            pop_tip = (RelativeLayout) mMenuView.findViewById(R.id.pop_tip);
            tv_become_push_hand = (TextView)mMenuView.findViewById(R.id.tv_become_push_hand);
            iv_pop_close = (ImageView)mMenuView.findViewById(R.id.iv_pop_close);

            pop_tip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });

            tv_become_push_hand.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                    jump(BecomePushActivity.class);
                }
            });

            iv_pop_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });

            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体的高
            this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
            // 设置弹出窗体可点击
            this.setFocusable(true);

            // 设置弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            BitmapDrawable bg = new BitmapDrawable();
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(bg);

        }
    }
}

/*
 * Shows a paged goods list for a category passed in by the launching intent, with sort tabs, a
 * three-level category filter panel and add-to-cart with a flying animation to the cart badge.
 * Every query goes through getSearchList, which builds the request from the shared fields pageNo,
 * pageSize, curSort and the three category ids; its callback stores the page in cache_resuliList
 * and sends handler_num as a message. The handler then replaces or extends resuliList, the list
 * behind resultAdapter. Callers must set pageNo and handler_num before each getSearchList call: 1
 * with page 1 replaces the list, 2 with a later page appends to it. The cart badge is read by
 * findNum when the screen is created and resumed, and is updated again by changeCartNum after each
 * successful add.
 */
package com.briravia.caigou.activity.classify;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.AdvanceDetailActivity;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.GroupDetailActivity;
import com.briravia.caigou.activity.JoinVipActivity;
import com.briravia.caigou.activity.PromotionDetailActivity;
import com.briravia.caigou.activity.ShoppingCarActivity;
import com.briravia.caigou.adapter.SearchResultAdapter;
import com.briravia.caigou.adapter.classify.Category1Adapter;
import com.briravia.caigou.adapter.classify.Category2Adapter;
import com.briravia.caigou.adapter.classify.Category3Adapter;
import com.briravia.caigou.adapter.classify.SearchItemCallback;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.SearchResultInfo;
import com.briravia.caigou.bean.category.GoodsCategory;
import com.briravia.caigou.bean.category.GoodsCategory2;
import com.briravia.caigou.bean.category.GoodsCategory3;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.AnimUtils;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.LogUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.RecordSQLiteOpenHelper;
import com.briravia.caigou.weight.ClearEditText;
import com.briravia.caigou.weight.MyListview;
import com.briravia.caigou.weight.NXHooldeView;
import com.briravia.caigou.weight.SearchEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ClassifyToSearchActivity extends BaseActivity implements SearchEditText.OnSearchClickListener, View.OnClickListener, SearchResultAdapter.AddCartCallback, SearchItemCallback {
    /**
     * Each adapter wraps one of category1List, category2List and category3List and gets this
     * activity as its callback; searchItemClick handles types 1, 2 and 3 for the first, second and
     * third level.
     */
    private Category1Adapter categoryAdapter1_new;//一级分类的适配器
    private Category2Adapter categoryAdapter2_new;
    private Category3Adapter categoryAdapter3_new;

    TextView classify_search_title_tv;
    //结果列表布局
    LinearLayout linear_result;

    //搜索结果
    RelativeLayout rel_search_result;

    //返回按钮
    LinearLayout linear_back;

    //商品列表
    PullToRefreshListView search_result_list;

    // 搜索框
    ClearEditText edit_search;

    //价格
    TextView tv_price;

    //销量
    TextView tv_amount;

    //无匹配结果
    RelativeLayout rel_default_result;

    //购物车数量
    TextView tv_shopping_num;

    //购物车
    RelativeLayout rel_car;

    //筛选条件布局
    LinearLayout linear_choose;

    //默认
    TextView tv_default;

    //价格排序
    RelativeLayout rel_price;

    //价格图标
    ImageView iv_price_arrow;

    //销量排序
    RelativeLayout rel_amount;

    ListView categtory1_lv;

    ListView categtory2_lv;

    ListView categtory3_lv;

    //销量图标
    ImageView iv_amount_arrow;

    //筛选
    RelativeLayout rel_choose;

    //筛选图标
    ImageView iv_choose;

    //筛选
    TextView tv_choose;

    //分类列表
    MyListview list_choose_category;

    //综合排序
    RelativeLayout rel_default;

    //综合排序下的线
    View view_default;

    //价格排序下的线
    View view_price;

    //销量排序下的线
    View view_amount;

    LinearLayout linear_good_result; //商品搜索结果


    private ListView mListView;
    /**
     * One-based page index. Refreshes, sort changes and filter changes reset it to 1, pull-up adds
     * 1, and a failed load takes it back down.
     */
    private Integer pageNo = 1;
    /**
     * Also decides whether pull-up stays on: after a refresh, a page shorter than this switches
     * the list to pull-down only.
     */
    private Integer pageSize = 20;
    private List<String> searchHistory = new ArrayList<>();  //搜索SQLite历史记录
    /**
     * Backs resultAdapter. Item clicks and addSingleGood read goods from it by index, so it must
     * match what the list shows.
     */
    private List<Goods> resuliList = new ArrayList<>();
    /**
     * Holds only the most recent page received; the handler copies it into resuliList.
     */
    private List<Goods> cache_resuliList = new ArrayList<>();
    private List<GoodsCategory> category1List = new ArrayList<>();
    private List<GoodsCategory2> category2List = new ArrayList<>();
    private List<GoodsCategory3> category3List = new ArrayList<>();


    private SearchResultAdapter resultAdapter; //搜索结果的adapter

    private boolean isFirst = true;
    /**
     * Also used as the handler message code, so its value at response time decides whether the
     * list is replaced or extended.
     */
    private int handler_num = 1;   //1为刷新，2为加载
    /**
     * When null, no sort parameter is sent. Otherwise it holds one of price_asc, price_desc,
     * sales_asc or sales_desc, so later pull refreshes and loads keep the chosen order.
     */
    private String curSort = null; //null为默认排序
    /**
     * True while the category filter panel is shown in place of the goods results.
     */
    private boolean isShowChoose = false;
    private SQLiteDatabase db;
    private RecordSQLiteOpenHelper helper = new RecordSQLiteOpenHelper(this);
    private boolean isChooseSelected = false;
    /**
     * These flags give the direction of the next click. isPriceDown starting true makes the first
     * price click sort ascending; isAmountDown starting false makes the first sales click sort
     * descending.
     */
    private boolean isPriceDown = true;
    private boolean isAmountDown = false;


    /**
     * Set from the intent, then replaced by hideShaixuan after a filter pick. A 0 id means that
     * level is left out of the request.
     */
    private String mCatName = "";
    private int mgCatId = 0;
    private int mgCat2Id = 0;
    private int mgCat3Id = 0;
    /**
     * The current pick at each filter level. Lower levels are set back to null whenever a higher
     * level is picked again.
     */
    GoodsCategory category1;
    GoodsCategory2 category2;
    GoodsCategory3 category3;


    /**
     * Search callbacks send only the message code here, so list changes and adapter notifications
     * all happen in one place.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1: //刷新
                    // A refresh replaces the whole list. Setting the adapter again brings the list
                    // back to its first row.
                    resuliList.clear();
                    resuliList.addAll(cache_resuliList);
                    mListView.setAdapter(resultAdapter);
                    // Example: a refresh that returns 12 goods, below 20, sets pull-from-start
                    // only, so no further page can be requested until the next refresh.
                    refreshLogic(cache_resuliList, search_result_list, pageSize);
                    resultAdapter.notifyDataSetChanged();
                    search_result_list.onRefreshComplete();
                    break;
                case 2://加载
                    // A load with an empty cached page means there is nothing more to append, and
                    // a "last page" toast is shown instead.
                    if (cache_resuliList.size() > 0) {
                        resuliList.addAll(cache_resuliList);
                        resultAdapter.notifyDataSetChanged();
                    } else {
                        if (ClassifyToSearchActivity.this != null) {
                            MyUtil.Tosi(ClassifyToSearchActivity.this, "最后一页了");
                        }
                    }
                    // Ends the pull indicator in both branches, so the list can be pulled again.
                    search_result_list.onRefreshComplete();
                    break;

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_classify_search);
        // xUtils view injection runs first; initView then looks up every view it uses by id.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        classify_search_title_tv = (TextView) findViewById(R.id.classify_search_title_tv);//分类搜索标题
        linear_result = (LinearLayout) findViewById(R.id.linear_result); //结果列表布局
        rel_search_result = (RelativeLayout) findViewById(R.id.rel_search_result); //搜索结果
        edit_search = (ClearEditText) findViewById(R.id.edit_search);
        linear_back = (LinearLayout) findViewById(R.id.linear_back);
        search_result_list = (PullToRefreshListView) findViewById(R.id.search_result_list);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_amount = (TextView) findViewById(R.id.tv_amount);

        rel_default_result = (RelativeLayout) findViewById(R.id.rel_default_result);
        tv_shopping_num = (TextView) findViewById(R.id.tv_shopping_num);
        rel_car = (RelativeLayout) findViewById(R.id.rel_car);
        linear_choose = (LinearLayout) findViewById(R.id.linear_choose);
        tv_default = (TextView) findViewById(R.id.tv_default);
        rel_price = (RelativeLayout) findViewById(R.id.rel_price);
        iv_price_arrow = (ImageView) findViewById(R.id.iv_price_arrow);
        rel_amount = (RelativeLayout) findViewById(R.id.rel_amount);
        categtory1_lv = (ListView) findViewById(R.id.categtory1_lv);
        categtory2_lv = (ListView) findViewById(R.id.categtory2_lv);
        categtory3_lv = (ListView) findViewById(R.id.categtory3_lv);
        iv_amount_arrow = (ImageView) findViewById(R.id.iv_amount_arrow);
        rel_choose = (RelativeLayout) findViewById(R.id.rel_choose);
        iv_choose = (ImageView) findViewById(R.id.iv_choose);
        tv_choose = (TextView) findViewById(R.id.tv_choose);
        list_choose_category = (MyListview) findViewById(R.id.list_choose_category);
        rel_default = (RelativeLayout) findViewById(R.id.rel_default);
        view_default = findViewById(R.id.view_default);
        view_price = findViewById(R.id.view_price);
        // The default tab starts selected, which matches curSort being null at start.
        tv_default.setSelected(true); //默认为已经激活选中
        view_default.setVisibility(View.VISIBLE);
        view_amount = findViewById(R.id.view_amount);
        linear_good_result = (LinearLayout) findViewById(R.id.linear_good_result);

        // Item clicks come from this inner ListView. The pull-to-refresh list puts a header row
        // above the goods, which is why the click handler reads position - 1.
        mListView = search_result_list.getRefreshableView();
        // BOTH lets the user pull down to refresh and pull up to load more; refreshLogic narrows
        // this after each refresh.
        search_result_list.setMode(PullToRefreshBase.Mode.BOTH);
        resultAdapter = new SearchResultAdapter(this, resuliList, this);
        mListView.setAdapter(resultAdapter);

        //获取传过来的分类信息
        mCatName = getIntent().getStringExtra("name");
        // An id missing from the intent becomes 0, so that level is not sent as a filter.
        mgCatId = getIntent().getIntExtra("mgCatId", 0);
        mgCat2Id = getIntent().getIntExtra("mgCat2Id", 0);
        mgCat3Id = getIntent().getIntExtra("mgCat3Id", 0);
        classify_search_title_tv.setText(mCatName.trim());

        tv_default.setSelected(true);
        view_default.setSelected(true);

        // Listeners are registered before initChildViews, because initChildViews ends by sending
        // the first search.
        initViewEvent();

        //查询购物车数量
        findNum();

        // Must run after resultAdapter and mListView are set up, since the first search result is
        // delivered to them.
        initChildViews();

    }

    private void initChildViews() {
        /**
         * 初始化分类界面
         */
        categoryAdapter1_new = new Category1Adapter(category1List, this);
        categtory1_lv.setAdapter(categoryAdapter1_new);
        categoryAdapter1_new.setCallback(this);

        categoryAdapter2_new = new Category2Adapter(category2List, this);
        categtory2_lv.setAdapter(categoryAdapter2_new);
        // Levels 2 and 3 stay hidden until a parent with children is picked in searchItemClick.
        categtory2_lv.setVisibility(View.GONE);
        categoryAdapter2_new.setCallback(this);

        categoryAdapter3_new = new Category3Adapter(category3List, this);
        categtory3_lv.setAdapter(categoryAdapter3_new);
        categtory3_lv.setVisibility(View.GONE);
        categoryAdapter3_new.setCallback(this);


        //首先获取数据
        getSearchList(curSort);

    }

    private void initViewEvent() {
        rel_car.setOnClickListener(this);
        linear_back.setOnClickListener(this);
        rel_default.setOnClickListener(this);
        rel_price.setOnClickListener(this);
        rel_amount.setOnClickListener(this);

        rel_choose.setOnClickListener(this);


        // Chooses a detail screen from the goods activity. With no activity it opens
        // GoodsDetailActivity; type 1 opens promotion, type 2 opens group buying, and any other
        // type opens presale.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //处理是否是活动商品
                /**
                 * 活动商品
                 * 1：促销，2：团购，3：预售
                 */
                if (resuliList.get(position - 1).getGoodsActivity() == null || resuliList.get(position - 1).getGoodsActivity().equals("")
                        || resuliList.get(position - 1).getGoodsActivity().equals("null")) {
                    Intent intent = new Intent(ClassifyToSearchActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", resuliList.get(position - 1).getGoodsId());
                    intent.putExtra("shopId", resuliList.get(position - 1).getShopId());
                    intent.putExtra("categoryId", resuliList.get(position - 1).getMgCatId());
                    intent.putExtra("agentGoodsId", resuliList.get(position - 1).getAgentGoodsId());
                    startActivity(intent);
                } else {
                    //促销活动
                    if (resuliList.get(position - 1).getGoodsActivity().getActivityType() == 1) {
                        Intent intent = new Intent(ClassifyToSearchActivity.this, PromotionDetailActivity.class);
                        intent.putExtra("goodsId", resuliList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", resuliList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", resuliList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", resuliList.get(position - 1).getAgentGoodsId());
                        // Activity detail screens also get the activity id and the
                        // finished-or-out-of-stock flag, which the plain detail screen does not
                        // receive.
                        intent.putExtra("goodsActivityId", resuliList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", resuliList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    } else if (resuliList.get(position - 1).getGoodsActivity().getActivityType() == 2) { //团购活动
                        Intent intent = new Intent(ClassifyToSearchActivity.this, GroupDetailActivity.class);
                        intent.putExtra("goodsId", resuliList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", resuliList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", resuliList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", resuliList.get(position - 1).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", resuliList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", resuliList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    } else { //预售活动
                        Intent intent = new Intent(ClassifyToSearchActivity.this, AdvanceDetailActivity.class);
                        intent.putExtra("goodsId", resuliList.get(position - 1).getGoodsId());
                        intent.putExtra("shopId", resuliList.get(position - 1).getShopId());
                        intent.putExtra("categoryId", resuliList.get(position - 1).getMgCatId());
                        intent.putExtra("agentGoodsId", resuliList.get(position - 1).getAgentGoodsId());
                        intent.putExtra("goodsActivityId", resuliList.get(position - 1).getGoodsActivity().getId());
                        intent.putExtra("isFinishedOrNoStock", resuliList.get(position - 1).isFinishedOrNoStock());
                        startActivity(intent);
                    }
                }

            }
        });

        //默认情况，刷新和加载更多
        search_result_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down starts again from page 1 in replace mode and keeps the current sort.
                handler_num = 1;
                pageNo = 1;
                getSearchList(curSort);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-up asks for the next page in append mode; if the request fails, onFailure
                // lowers pageNo again.
                handler_num = 2;
                pageNo++;
                getSearchList(curSort);
            }
        });
    }


    @Override
    public void onSearchClick(View view, String keyword) {
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back: //返回按钮
                // The keyboard is hidden before the screen closes, so it does not stay on top of
                // the previous screen.
                closeKeyboard();
                finish();
                break;

            case R.id.rel_car: //购物车按钮
                // Only users whose stored IS_VIP flag is true reach the cart. Everyone else is
                // sent to the VIP join screen, with isFromMain set.
                if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
                    Intent intent = new Intent(this, ShoppingCarActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, JoinVipActivity.class);
                    intent.putExtra("isFromMain", true);
                    startActivity(intent);
                }

                break;

            case R.id.rel_default: //综合页面
                // changeState clears every tab before this one is marked. Both direction flags are
                // reset, so the next price click sorts ascending and the next sales click sorts
                // descending.
                changeState();
                isPriceDown = true;
                isAmountDown = false;
                curSort = null;
                tv_default.setSelected(true);
                view_default.setVisibility(View.VISIBLE);
                pageNo = 1;
                handler_num = 1;
                getSearchList(curSort);
                break;

            case R.id.rel_price:
                // Resets the sales direction, so going back to the sales tab starts again at
                // descending.
                isAmountDown = false;
                changeState();
                tv_price.setSelected(true);
                view_price.setVisibility(View.VISIBLE);
                pageNo = 1;
                handler_num = 1;

                // Example: the first price click sees isPriceDown true, shows the up arrow,
                // requests price_asc and sets the flag to false. The second click requests
                // price_desc and sets it back to true.
                if (isPriceDown) {
                    iv_price_arrow.setBackgroundResource(R.mipmap.icon_selected_up);
                    curSort = "price_asc"; //"price_asc" 价格从低到高,"price_desc" 价格从高到低
                    getSearchList("price_asc");
                    isPriceDown = false;


                } else {
                    iv_price_arrow.setBackgroundResource(R.mipmap.icon_selected_down);
                    curSort = "price_desc";
                    getSearchList("price_desc");
                    isPriceDown = true;

                }

                break;

            case R.id.rel_amount:
                isPriceDown = true;
                changeState();
                tv_amount.setSelected(true);

                view_amount.setVisibility(View.VISIBLE);

                pageNo = 1;
                handler_num = 1;
                // isAmountDown starts false, so the first sales click requests sales_desc, and a
                // second click requests sales_asc.
                if (isAmountDown) {
                    iv_amount_arrow.setBackgroundResource(R.mipmap.icon_selected_up);
                    curSort = "sales_asc"; //“sales_asc” 销量从低到高  ，"sales_desc" 销量从高到低
                    getSearchList("sales_asc");
                    isAmountDown = false;


                } else {
                    iv_amount_arrow.setBackgroundResource(R.mipmap.icon_selected_down);
                    curSort = "sales_desc";
                    getSearchList("sales_desc");
                    isAmountDown = true;

                }
                break;

            case R.id.rel_choose:  //筛选界面
                // Switches between the filter panel and the goods results; only one is visible at
                // a time.
                if (isShowChoose) {
                    linear_choose.setVisibility(View.GONE);
                    linear_good_result.setVisibility(View.VISIBLE);
                    isShowChoose = false;
                } else {
                    linear_choose.setVisibility(View.VISIBLE);
                    linear_good_result.setVisibility(View.GONE);
                    isShowChoose = true;
                }
                break;

            case R.id.tv_cancel:
                closeKeyboard();
                finish();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reads the cart count again on return from other screens, where the cart may have
        // changed.
        findNum();
    }

    @Override
    public void addAction(View view, int curPos) { //动画
        // The add request is sent before the animation starts, and the animation runs whatever the
        // request's outcome.
        addSingleGood(curPos);
        NXHooldeView nxHooldeView = new NXHooldeView(this);

        //设置开始位置坐标
        int[] position = new int[2];
        // The start point and the end point, the badge, are both taken in window coordinates,
        // matching the decor view that holds the animation view.
        view.getLocationInWindow(position);   //获取视图在屏幕中的坐标
        nxHooldeView.setStartPosition(new Point(position[0], position[1]));

        //设置你的贝塞尔曲线动画执行时所在的容器（这里的容器可以是窗口的根视图）
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(nxHooldeView);

        //设置你的贝塞尔曲线动画结束位置坐标
        int[] endPosition = new int[2];
        tv_shopping_num.getLocationInWindow(endPosition);
        nxHooldeView.setEndPosition(new Point(endPosition[0], endPosition[1]));
        nxHooldeView.startBeizerAnimation(); //开始动画
    }

    /**
     * 改变状态
     */
    private void changeState() {
        // Sets all three sort tabs to unselected, hides their underlines and puts both arrows back
        // to the neutral icon; each caller then marks one tab.
        tv_default.setSelected(false);
        tv_price.setSelected(false);
        tv_amount.setSelected(false);
        view_default.setVisibility(View.INVISIBLE);
        view_price.setVisibility(View.INVISIBLE);
        view_amount.setVisibility(View.INVISIBLE);
        iv_price_arrow.setBackgroundResource(R.mipmap.icon_sort);
        iv_amount_arrow.setBackgroundResource(R.mipmap.icon_sort);
    }

    /**
     * 判断刷新
     *
     * @param mlist
     * @param mPullToRefreshListView
     * @param cpageSize
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        // Fewer rows than a full page means the server has no further page, so pull-up loading is
        // turned off.
        if (mlist.size() < cpageSize)
            mPullToRefreshListView
                    .setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        else
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    }


    /**
     * Builds the query from the shared paging, sort and category fields and sends it
     * asynchronously. The response is handed to the handler or, when the page is empty, handled
     * here.
     */
    private void getSearchList(String sort) {
        //显示数据
        Map<String, Object> map = new HashMap<>();
        // The agent shop and market ids are read from PropertyConfig on each request.
        map.put("agentShopId", PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        // The sort key is sent only when curSort is set. Callers pass either curSort or the value
        // they just stored in it, so the two always agree.
        if (curSort != null) {
            map.put("sort", sort);
        }
        // An id is sent only when it is nonzero and below 10000. For example 12 is sent, while 0
        // or 10000 is left out.
        if (mgCatId != 0 && mgCatId < 10000) {
            map.put("mgCatId", mgCatId);
        }
        if (mgCat2Id != 0 && mgCat2Id < 10000) {
            map.put("mgSecondCatId", mgCat2Id);
        }
        if (mgCat3Id != 0 && mgCat3Id < 10000) {
            map.put("mgThirdCatId", mgCat3Id);
        }
        Call<Example<SearchResultInfo>> call = HttpMethods.getInstance().getGitHubService().getSearchList(map);
        call.enqueue(new Callback<Example<SearchResultInfo>>() {
            @Override
            public void onResponse(Call<Example<SearchResultInfo>> call, Response<Example<SearchResultInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        SearchResultInfo info = response.body().getData();
                        // A page with rows is cached and passed to the handler under handler_num,
                        // which decides between replacing and appending.
                        if (info.getList().size() > 0) {
                            search_result_list.setVisibility(View.VISIBLE);
                            rel_default_result.setVisibility(View.GONE);
                            cache_resuliList.clear();
                            cache_resuliList.addAll(info.getList());
                            handler.sendEmptyMessage(handler_num);
                        } else {
                            // An empty page while loading more only stops the indicator if rows
                            // are already shown; with no rows, the no-result view is shown
                            // instead.
                            if (handler_num != 1) {
                                if (resuliList.size() > 0) {
                                    search_result_list.onRefreshComplete();
                                } else {
                                    search_result_list.setVisibility(View.GONE);
                                    rel_default_result.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // An empty refresh clears the old rows, so results from an earlier
                                // filter or sort do not stay on screen beside the no-result view.
                                resuliList.clear();
                                resultAdapter.notifyDataSetChanged();
                                search_result_list.onRefreshComplete();
                                search_result_list.setVisibility(View.GONE);
                                rel_default_result.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        // A nonzero response code shows the server's message as a toast.
                        MyUtil.Tosi(ClassifyToSearchActivity.this, response.body().getMessage());
                    }
                } else {
                    MyUtil.Tosi(ClassifyToSearchActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(Call<Example<SearchResultInfo>> call, Throwable t) {
                t.printStackTrace();
                // A failed load takes pageNo back, so the next pull-up asks for the same page
                // again.
                if (handler_num == 2) {
                    pageNo--;
                }
                search_result_list.onRefreshComplete();
                MyUtil.Tosi(ClassifyToSearchActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * 查询购物车数量
     */
    private void findNum() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));

        Call<Example<CartNumInfo>> call = HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        CartNumInfo num = response.body().getData();
                        // Counts above 99 are shown as "99+"; for example 150 shows "99+" and 8
                        // shows "8".
                        if (num.getNum() > 99) {
                            tv_shopping_num.setText("99+");
                        } else {
                            tv_shopping_num.setText(num.getNum() + "");
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * 加入购物车
     */
    private void addSingleGood(final int position) {

        // curPos from the adapter callback is used directly as an index into resuliList, without
        // the one-row header offset that item clicks apply.
        final Goods goods = resuliList.get(position);
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("mgCatId", resuliList.get(position).getMgCatId());
        map.put("agentShopId", PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("shopId", resuliList.get(position).getShopId());
        map.put("goodsId", resuliList.get(position).getGoodsId());
        map.put("addType", 1);

        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Log.e("SearchActivity", "添加成功");
                        CartNumBean bean = response.body().getData();
                        // The server returns the new cart total, which is turned into a string for
                        // changeCartNum.
                        String cartNum = bean.getCartNum() + "";
                        changeCartNum(cartNum);
                        // The goods id is stored locally only after the server confirms the add.
                        DataBaseUtil.addCarToSqlite(ClassifyToSearchActivity.this, goods.getGoodsId());

                    } else {
                        MyUtil.Tosi(ClassifyToSearchActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {
                Log.e("SearchActivity", "添加失败");
                MyUtil.Tosi(ClassifyToSearchActivity.this, "加入购物车失败");
            }
        });

    }

    /**
     * 修改数量
     *
     * @param cartNum
     */
    public void changeCartNum(String cartNum) {
        // Once the badge reads "99+" it stays that way. Otherwise the new total is parsed: "120"
        // shows "99+" and "7" shows "7".
        if ("99+".equals(tv_shopping_num.getText().toString().trim())) {
            tv_shopping_num.setText("99+");
        } else {
            Integer num = Integer.valueOf(cartNum);
            if (num > 99) {
                tv_shopping_num.setText("99+");
            } else {
                tv_shopping_num.setText(num + "");
            }
        }
    }

    /**
     * 关闭键盘
     */
    private void closeKeyboard() {
        // peekDecorView can return null before the window's decor exists; in that case there is no
        // window token, and the keyboard is left alone.
        View view = getWindow().peekDecorView();
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view
                    .getWindowToken(), 0);
        }
    }

    /**
     * 将搜索记录添加到数据库记录里
     *
     * @param tempName
     */
    private void insertData(String tempName) {
        // Opens a writable database, inserts one row into records and closes it again, keeping the
        // connection only for this call.
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        db.close();
    }

    /**
     * 从数据库查询记录
     *
     * @param tempName
     */
    private void queryData(String tempName) {
        // Matches the text anywhere in name, newest id first, and replaces the contents of
        // searchHistory with the names found.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + tempName + "%"});
        searchHistory.clear();
        while (cursor.moveToNext()) {
            searchHistory.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        cursor.close();
    }

    /**
     * 判断数据是否存在
     *
     * @param tempName
     */
    private boolean hasData(String tempName) {
        // Returns true when at least one record has exactly this name.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{tempName});
        //判断是否有下一个
        return cursor.moveToNext();
    }


    /**
     * 清空数据库
     */
    private void deleteData() {
        // Deletes every row of records, not only rows that match a name.
        db = helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * 筛选
     */
    private void shuaixuan() {
        //隐藏左侧ListView
        categtory1_lv.setVisibility(View.GONE);
        categtory2_lv.setVisibility(View.VISIBLE);
        //设置右侧Lisview以及出现动画
        categtory1_lv.setAnimation(AnimationUtils.makeOutAnimation(this, true));
        categtory2_lv.setAnimation(AnimationUtils.makeInAnimation(this, true));

        categtory1_lv.setVisibility(View.VISIBLE);
        categtory2_lv.setVisibility(View.GONE);

        //设置右侧Lisview以及出现动画
        categtory1_lv.setAnimation(AnimationUtils.makeInAnimation(this, false));
        categtory2_lv.setAnimation(AnimationUtils.makeOutAnimation(this, false));

        categtory1_lv.setVisibility(View.GONE);
        categtory2_lv.setVisibility(View.VISIBLE);

        categtory1_lv.setAnimation(AnimUtils.moveToViewBottom());
        categtory2_lv.setAnimation(AnimUtils.moveToViewLocation());

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void searchItemClick(int type, int position) {
        switch (type) {
            case 1://一级

                // Clears the choose marks on levels 2 and 3 before the new pick is marked.
                initStatus();
                for (int i = 0; i < category1List.size(); i++) {
                    // Only the clicked row is marked with 1; every other row at this level gets 0.
                    category1List.get(i).setChoose(i == position ? 1 : 0);
                }
                category1 = category1List.get(position);

                // Picking a level-1 category again throws away the lower lists and picks, so
                // hideShaixuan never combines it with a second or third level from another branch.
                category2List.clear();
                category2 = null;
                category3List.clear();
                category3 = null;
                // A level-1 category with no children is final, so the filter is applied right
                // away.
                if (category1List.get(position).getChildren() == null || category1List.get(position).getChildren().size() == 0) {
                    LogUtils.showLog("全部：1");
                    categoryAdapter1_new.notifyDataSetChanged();
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    hideShaixuan();
                    break;
                }
                category2List.addAll(category1.getChildren());
                categoryAdapter1_new.notifyDataSetChanged();
                categoryAdapter2_new.notifyDataSetChanged();
                categoryAdapter3_new.notifyDataSetChanged();

                categtory2_lv.setVisibility(View.VISIBLE);
                // Level 2 slides in and level 3 stays hidden until a level-2 category is picked.
                categtory2_lv.setAnimation(AnimationUtils.makeInAnimation(this, false));
                categtory3_lv.setVisibility(View.GONE);
                break;
            case 2://二级
                // Works like level 1 one step lower. The level-1 pick is kept, while the level-3
                // list and pick are cleared.
                initStatus();
                for (int i = 0; i < category2List.size(); i++) {
                    category2List.get(i).setChoose(i == position ? 1 : 0);
                }
                category2 = category2List.get(position);
                category3List.clear();
                category3 = null;
                if (category2List.get(position).getChildren() == null || category2List.get(position).getChildren().size() == 0) {
                    LogUtils.showLog("全部：2");
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    hideShaixuan();
                    break;
                }
                category3List.addAll(category2.getChildren());
                categoryAdapter2_new.notifyDataSetChanged();
                categoryAdapter3_new.notifyDataSetChanged();

                //显示三级分类ListView
                categtory3_lv.setVisibility(View.VISIBLE);
                categtory3_lv.setAnimation(AnimationUtils.makeInAnimation(this, false));
                break;
            case 3://三级
                // Level 3 has no deeper list, so any pick there applies the filter. initStatus is
                // not called, so the level-2 marks stay in place.
                for (int i = 0; i < category3List.size(); i++) {
                    category3List.get(i).setChoose(i == position ? 1 : 0);
                }
                category3 = category3List.get(position);
                categoryAdapter3_new.notifyDataSetChanged();
                hideShaixuan();
                break;
        }
    }

    /**
     * The deepest non-null pick decides the ids and the title. For example, with a level-2 pick
     * and no level 3, the request sends level-1 and level-2 ids and the title shows the level-2
     * name. The level-1 id is a string and is parsed to an int.
     */
    private void hideShaixuan() {

        //分类重组
        if (category3 != null) {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = category2.getId();
            mgCat3Id = category3.getId();
            mCatName = category3.getName();
        } else if (category2 != null) {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = category2.getId();
            mgCat3Id = 0;
            mCatName = category2.getName();
        } else {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = 0;
            mgCat3Id = 0;
            mCatName = category1.getName();
        }
        classify_search_title_tv.setText(mCatName);
        // Posting a Runnable runs it directly instead of going through handleMessage, so the 1 and
        // 2 message codes are not used here. The 300 ms delay lets the selection show before the
        // panel closes.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linear_good_result.setVisibility(View.VISIBLE);
                linear_choose.setVisibility(View.GONE);

                isShowChoose = false;
                //请求网络
                pageNo = 1;
                handler_num = 1;
                getSearchList(curSort);
            }
        }, 300);
    }

    /**
     * Sets every row's choose mark to 0 on levels 2 and 3; when both lists are empty, it changes
     * nothing.
     */
    private void initStatus() {
        if (category2List != null && category2List.size() != 0) {
            for (int i = 0; i < category2List.size(); i++) {
                category2List.get(i).setChoose(0);
            }
        }
        if (category3List != null && category3List.size() != 0) {
            for (int i = 0; i < category3List.size(); i++) {
                category3List.get(i).setChoose(0);
            }
        }
    }
}

/*
 * Runs a goods search screen with three views. The start view shows hot tags and a search history
 * kept in a local table. Typing in searchEditText fetches a paged suggestion list. Submitting a
 * keyword, or picking a suggestion, copies the keyword into edit_search, and getSearchList reads
 * its key from there to load a paged result list that can be sorted and filtered. Network
 * callbacks store each page in a cache list and post a message number to the handler. Messages 1
 * and 2 replace or append results, and 3 and 4 do the same for suggestions. The category filter is
 * built by packageData, which prunes the full category tree down to the ids returned with each
 * result page. The filter lists then set mgCatId, mgCat2Id and mgCat3Id and reload the results.
 */
package com.briravia.caigou.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.CateGoryAdapter;
import com.briravia.caigou.adapter.SearchAdapter;
import com.briravia.caigou.adapter.SearchResultAdapter;
import com.briravia.caigou.adapter.TagAdapter;
import com.briravia.caigou.adapter.TagHotAdapter;
import com.briravia.caigou.adapter.classify.Category1Adapter;
import com.briravia.caigou.adapter.classify.Category2Adapter;
import com.briravia.caigou.adapter.classify.Category3Adapter;
import com.briravia.caigou.adapter.classify.SearchItemCallback;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.app.MyApplication;
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.HotTagBean;
import com.briravia.caigou.bean.MarketCategoryBean;
import com.briravia.caigou.bean.SearchBean;
import com.briravia.caigou.bean.SearchListBean;
import com.briravia.caigou.bean.SearchResultInfo;
import com.briravia.caigou.bean.category.GoodsCategory;
import com.briravia.caigou.bean.category.GoodsCategory2;
import com.briravia.caigou.bean.category.GoodsCategory3;
import com.briravia.caigou.bean.category.GoodsCategoryDataBean;
import com.briravia.caigou.bean.category.Market_category;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.OnTagClickListener;
import com.briravia.caigou.utils.AnimUtils;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.KeyBoardUtils;
import com.briravia.caigou.utils.LogUtils;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.RecordSQLiteOpenHelper;
import com.briravia.caigou.utils.SDFileHelper;
import com.briravia.caigou.weight.ClearEditText;
import com.briravia.caigou.weight.FlowTagLayout;
import com.briravia.caigou.weight.MyListview;
import com.briravia.caigou.weight.NXHooldeView;
import com.briravia.caigou.weight.SearchEditText;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mabeijianxi.camera.util.FileUtils;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Serves as its own listener for clicks, for add-to-cart taps from SearchResultAdapter and for
 * category taps from the three category adapters (searchItemClick). It also receives the
 * SearchEditText search-click callback.
 */
public class SearchActivity extends BaseActivity implements SearchEditText.OnSearchClickListener, View.OnClickListener, SearchResultAdapter.AddCartCallback, SearchItemCallback {
    @ViewInject(R.id.rel_car)
    RelativeLayout rel_car;
    @ViewInject(R.id.iv_refresh_hot)
    ImageView iv_refresh_hot;
    @ViewInject(R.id.flow_hot)
    FlowTagLayout flow_hot;
    private TagHotAdapter tagHotAdapter;
    @ViewInject(R.id.flow_history)
    FlowTagLayout flow_history;
    private TagAdapter tagAdapter;
    @ViewInject(R.id.tv_cancel)
    TextView tv_cancel;
    @ViewInject(R.id.iv_trash)
    ImageView iv_trash;
    @ViewInject(R.id.search_result_list)
    PullToRefreshListView search_result_list;
    private ListView listview, mListView;
    @ViewInject(R.id.search_goods_list)
    PullToRefreshListView mPullToRefreshListView;
    @ViewInject((R.id.edit_search))
    ClearEditText edit_search;
    @ViewInject(R.id.searchEditText)
    SearchEditText searchEditText;
    @ViewInject((R.id.tv_default))
    TextView tv_default;
    @ViewInject((R.id.tv_price))
    TextView tv_price;
    @ViewInject((R.id.tv_amount))
    TextView tv_amount;
    @ViewInject((R.id.tv_choose))
    TextView tv_choose;
    @ViewInject((R.id.view_default))
    View view_default;
    @ViewInject((R.id.view_price))
    View view_price;
    @ViewInject((R.id.view_amount))
    View view_amount;
    @ViewInject((R.id.iv_choose))
    ImageView iv_choose;
    @ViewInject((R.id.iv_price_arrow))
    ImageView iv_price_arrow;
    @ViewInject((R.id.iv_amount_arrow))
    ImageView iv_amount_arrow;
    @ViewInject((R.id.rel_default))
    RelativeLayout rel_default;
    @ViewInject((R.id.rel_amount))
    RelativeLayout rel_amount;
    @ViewInject((R.id.rel_price))
    RelativeLayout rel_price;
    @ViewInject((R.id.rel_choose))
    RelativeLayout rel_choose;
    @ViewInject((R.id.tv_shopping_num))
    TextView tv_shopping_num;
    /**
     * pageNo pages the result list and curPage pages the suggestion list. pageSize is both the
     * request size and the threshold refreshLogic uses to decide whether pull-up loading stays
     * enabled. The fields are boxed, so pageNo++ and curPage-- unbox and rebox.
     */
    private Integer pageNo=1, pageSize=20, curPage= 1;
    /**
     * Holds only the latest suggestion request. Each keystroke replaces it, and the IME search
     * action cancels it so a late suggestion response cannot switch the screen back to the
     * suggestion panel.
     */
    private Call<Example<SearchListBean>> call;
    @ViewInject((R.id.linear_hot))
    LinearLayout linear_hot;
    @ViewInject((R.id.iv_back))
    ImageView iv_back;
    @ViewInject((R.id.linear_search_defaul))
    LinearLayout linear_search_defaul;
    @ViewInject((R.id.rel_default_list))
    RelativeLayout rel_default_list;
    @ViewInject(R.id.rel_default_result)
    RelativeLayout rel_default_result;
    @ViewInject((R.id.linear_search_list))
    LinearLayout linear_search_list;
    @ViewInject((R.id.linear_result))
    LinearLayout linear_result;
    @ViewInject(R.id.rel_search_result)
    RelativeLayout rel_search_result;
    /**
     * Message the next suggestion response posts to the handler: 3 replaces the suggestion rows, 4
     * appends a further page.
     */
    private int search_handler_num = 3;
    @ViewInject(R.id.linear_good_result)
    LinearLayout linear_good_result;
    private List<HotTagBean> hotTagList=new ArrayList();
    /**
     * Plain strings taken from hotTagList, in the same order, and handed to tagHotAdapter.
     */
    private List<String> hotList=new ArrayList();
    /**
     * Filled by queryData from the records table, newest first. The same list instance was given
     * to tagAdapter, so it must be changed in place, never reassigned.
     */
    private List<String> searchHistory=new ArrayList();  //模糊搜索数据
    private SearchAdapter mAdapter;
    /**
     * dataList backs mAdapter. cache_dataList holds only the last fetched suggestion page until
     * handler message 3 or 4 merges it.
     */
    private List<SearchBean> dataList=new ArrayList();
    private List<SearchBean> cache_dataList=new ArrayList();
    private SearchResultAdapter resultAdapter;
    /**
     * resuliList backs resultAdapter and is indexed by the result-row clicks and by addSingleGood.
     * cache_resuliList holds the last fetched page until message 1 or 2 merges it.
     */
    private List<Goods> resuliList=new ArrayList(), cache_resuliList=new ArrayList();
    @ViewInject((R.id.linear_choose))
    LinearLayout linear_choose;
    private List<MarketCategoryBean> categoryList=new ArrayList();
    @ViewInject((R.id.list_choose_category))
    MyListview list_choose_category;
    private CateGoryAdapter cateGoryAdapter;
    /**
     * The full category tree from the server, or from the cached file. packageData filters it into
     * category1List.
     */
    private List<GoodsCategory> categoryAllList=new ArrayList();
    private List<GoodsCategory> category1List=new ArrayList();
    /**
     * category2List and category3List hold the children of the current level-1 and level-2
     * selection. The level-2 and level-3 adapters were built over these same instances, so they
     * are cleared and refilled in place.
     */
    private List<GoodsCategory2> category2List=new ArrayList();
    private List<GoodsCategory3> category3List=new ArrayList();

    private boolean isFirst=true;
    /**
     * Message the next result response posts: 1 replaces the result rows, 2 appends a page. It is
     * also read on failure and on empty pages to tell a reload from a load-more.
     */
    private int handler_num = 1;
    private Handler handler;
    /**
     * Sort key sent with result searches. null means default order, and getSearchList then leaves
     * the sort parameter out.
     */
    private String curSort= "price_asc";
    /**
     * True while the category panel is shown in place of the result list; rel_choose toggles it.
     */
    private boolean isShowChoose=false;
    /**
     * Built in a field initializer, so the helper exists before onCreate. Each history method asks
     * it for a database when it runs.
     */
    private RecordSQLiteOpenHelper helper=new RecordSQLiteOpenHelper(this);
    private SQLiteDatabase db;
    private boolean isChooseSelected=false;
    /**
     * When true, the next tap on the price tab sorts ascending; the tap then flips it. The default
     * tab and the sales tab set it back to true.
     */
    private boolean isPriceDown=true;  //默认是升序
    /**
     * When false, the next tap on the sales tab sorts descending; the tap then flips it. The
     * default tab and the price tab set it back to false.
     */
    private boolean isAmountDown=false;  //默认是降序
    /**
     * Name of the category chosen most recently; the search resets it to empty for a new keyword.
     */
    private String mCatName = "";
    /**
     * Category filters for getSearchList. 0 means no filter, and values of 10000 or more are never
     * sent. This drops the synthetic "all" entries, whose ids are 10001, 20001 and 30001.
     */
    private int mgCatId=0, mgCat2Id=0, mgCat3Id=0;
    /**
     * Current selection at each level of the category lists. hideShaixuan reads the deepest
     * non-null one, and category1 must be set whenever it runs.
     */
    GoodsCategory category1;
    GoodsCategory2 category2;
    GoodsCategory3 category3;
    private Category1Adapter categoryAdapter1_new;
    private Category2Adapter categoryAdapter2_new;
    private Category3Adapter categoryAdapter3_new;
    /**
     * key2 remembers the keyword sent by the previous getSearchList call. The key1 field is
     * shadowed by a local of the same name in getSearchList.
     */
    String key1 = "", key2 = "";
    /**
     * Set by getSearchList when the keyword differs from key2. It makes the next response rebuild
     * the category filter from that response's category ids.
     */
    boolean isChange = false;
    /**
     * Category ids returned with the last result response that rebuilt the filter. packageData
     * keeps only tree nodes whose ids appear here.
     */
    private Market_category correlation_category;  //搜索条件中的关联分类
    /**
     * Last category response, kept so onRequestPermissionsResult can write the file cache once
     * storage access is granted.
     */
    private GoodsCategoryDataBean categoryAll;
    /**
     * Set when a new keyword is searched, forcing the next result response to rebuild the category
     * filter; it is cleared after that rebuild.
     */
    boolean isInit = false;

    @ViewInject(R.id.categtory1_lv)
    ListView categtory1_lv;  //一级分类
    @ViewInject(R.id.categtory2_lv)
    ListView categtory2_lv;   //二级分类
    @ViewInject(R.id.categtory3_lv)
    ListView categtory3_lv;   //三级分类

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Clears all three sort tabs, then marks the default tab as selected. curSort keeps its
        // initial "price_asc" here.
        changeState();
        tv_default.setSelected(true);
        view_default.setVisibility(View.VISIBLE);
        // The handler must exist before any request below can post page messages to it.
        initHandler();
        initChildViews();
        //查看效果
        listview = mPullToRefreshListView.getRefreshableView();
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mAdapter = new SearchAdapter(this, dataList);
        listview.setAdapter(mAdapter);
        //搜索结果
        mListView = search_result_list.getRefreshableView();
        search_result_list.setMode(PullToRefreshBase.Mode.BOTH);
        resultAdapter = new SearchResultAdapter(this, resuliList, this);
        mListView.setAdapter(resultAdapter);

        initViewEvent();
        // Hot tags and the cart badge load once at start. onResume loads the cart badge again on
        // every return to the screen.
        getHotTag();
        findNum();
    }

    private void initChildViews() {
        //热门搜索标签
        tagHotAdapter = new TagHotAdapter(this);
        // Both tag layouts use checked mode 0. A tap rebuilds the tapped tag's view through the
        // adapter to read its String tag, then writes that into searchEditText. This fires the
        // TextWatcher and so starts a suggestion search.
        flow_hot.setTagCheckedMode(0);
        flow_hot.setAdapter(tagHotAdapter);
        flow_hot.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                View view1=parent.getAdapter().getView(position, null, null);
                String tag= (String) view1.getTag();
                searchEditText.requestFocus();
                searchEditText.setText(tag);
            }
        });

        //历史搜索标签
        tagAdapter=new TagAdapter(this,searchHistory);
        flow_history.setTagCheckedMode(0);
        flow_history.setAdapter(tagAdapter);
        // Loads every history row, because "" makes the LIKE pattern "%%". It must run after
        // tagAdapter is created, since queryData notifies that adapter.
        queryData("");
        flow_history.setOnTagClickListener(new OnTagClickListener() {
            @Override
            public void onItemClick(FlowTagLayout parent, View view, int position) {
                View view1=parent.getAdapter().getView(position, null, null);
                String tag= (String) view1.getTag();
                searchEditText.requestFocus();
                searchEditText.setText(tag);
            }
        });

        //选择二级分类
        cateGoryAdapter = new CateGoryAdapter(this, categoryList);
        list_choose_category.setAdapter(cateGoryAdapter);

        //新布局
        categoryAdapter1_new = new Category1Adapter(category1List, this);
        categtory1_lv.setAdapter(categoryAdapter1_new);
        categoryAdapter1_new.setCallback(this);
        categoryAdapter2_new = new Category2Adapter(category2List, this);
        categtory2_lv.setAdapter(categoryAdapter2_new);
        categtory2_lv.setVisibility(View.GONE);
        categoryAdapter2_new.setCallback(this);
        categoryAdapter3_new = new Category3Adapter(category3List, this);
        categtory3_lv.setAdapter(categoryAdapter3_new);
        categtory3_lv.setVisibility(View.GONE);
        categoryAdapter3_new.setCallback(this);
        getGoodsCategory();


        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for other actions lets
                // the default handling go on. On submit the keyword is added to history once, the
                // result panel is shown and the keyword is copied into edit_search, where
                // getSearchList reads it. Category filters are then cleared, isInit forces a
                // filter rebuild, and page 1 is loaded.
                if(actionId== EditorInfo.IME_ACTION_SEARCH){
                    KeyBoardUtils.hideSoftInput(searchEditText);
                    // The emptiness check uses the untrimmed text, while the history and the
                    // search use the trimmed keyword.
                    if(searchEditText.getText().toString().equals("")){
                        Toast.makeText(SearchActivity.this,"请输入搜索内容",Toast.LENGTH_SHORT).show();
                    }else{
                        //进入结果页
                        boolean hasData=hasData(searchEditText.getText().toString().trim());
                        // hasData does an exact-match lookup, so a keyword already in the table
                        // adds no second row; queryData then reloads the tag list.
                        if(!hasData){
                            insertData(searchEditText.getText().toString().trim());
                            queryData("");
                        }
                        linear_search_defaul.setVisibility(View.GONE);
                        linear_search_list.setVisibility(View.GONE);
                        rel_search_result.setVisibility(View.VISIBLE);
                        linear_result.setVisibility(View.VISIBLE);
                        edit_search.setText(searchEditText.getText().toString().trim());
                        mCatName = "";
                        mgCatId = 0;
                        mgCat2Id = 0;
                        mgCat3Id = 0;
                        isInit = true;
                        resuliList.clear();
                        pageNo=1;
                        handler_num=1;
                        // A cancelled suggestion call ends in its onFailure, not in onResponse, so
                        // it cannot show the suggestion panel over the results.
                        if(call != null) {
                            call.cancel();
                        }
                        getSearchList(curSort);
                    }
                    return true;
                }
                return false;
            }
        });

        //设置输入框变化监听
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every change, including setText from tags and from the edit_search focus
                // handler. Empty or blank text returns to the hot-tag view. Other text resets
                // suggestion paging to page 1 in replace mode (message 3) and fires a new request.
                if("".equals(searchEditText.getText().toString().trim())){
                    linear_search_list.setVisibility(View.GONE);
                    linear_result.setVisibility(View.GONE);
                    linear_hot.setVisibility(View.VISIBLE);
                }else{
                    // The result rows are cleared here too, so an old result list is not left
                    // behind a new keyword.
                    resuliList.clear();
                    pageNo=1;
                    curPage = 1;
                    search_handler_num = 3;
                    searchGoodsList(searchEditText.getText().toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    private void initViewEvent() {
        rel_car.setOnClickListener(this);
        iv_refresh_hot.setOnClickListener(this);
        searchEditText.setOnSearchClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_trash.setOnClickListener(this);
        iv_back.setOnClickListener(this);

        rel_default.setOnClickListener(this);
        rel_price.setOnClickListener(this);
        rel_amount.setOnClickListener(this);
        rel_choose.setOnClickListener(this);

        //查看item监听
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //进入结果页
                boolean hasData=hasData(searchEditText.getText().toString().trim());
                // History records the typed text, while the result search below uses the name of
                // the tapped suggestion.
                if(!hasData){
                    insertData(searchEditText.getText().toString().trim());
                    queryData("");
                }
                linear_search_defaul.setVisibility(View.GONE);
                linear_hot.setVisibility(View.GONE);
                linear_search_list.setVisibility(View.GONE);
                rel_search_result.setVisibility(View.VISIBLE);
                linear_result.setVisibility(View.VISIBLE);
                closeKeyboard();
                // position-1 skips the row the list puts before the suggestions. Writing into
                // edit_search sets the keyword that getSearchList sends.
                edit_search.setText(dataList.get(position-1).getName());
                mCatName = "";
                mgCatId = 0;
                mgCat2Id = 0;
                mgCat3Id = 0;
                isInit = true;
                pageNo = 1;
                handler_num = 1;
                getSearchList(curSort);
            }
        });

        //结果listview的点击
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picks the detail screen from goodsActivity. A null value, or one equal to "" or
                // "null", opens plain goods details. activityType 1 opens promotion details and 2
                // opens group details; any other value opens advance details. Activity goods also
                // pass the activity id and the finished-or-no-stock flag.
                if(resuliList.get(position-1).getGoodsActivity() == null || resuliList.get(position-1).getGoodsActivity().equals("") ||
                        resuliList.get(position-1).getGoodsActivity().equals("null")) {  //普通商品
                    Intent intent = new Intent(SearchActivity.this, GoodsDetailActivity.class);
                    intent.putExtra("goodsId", resuliList.get(position-1).getGoodsId());
                    intent.putExtra("shopId", resuliList.get(position-1).getShopId());
                    intent.putExtra("categoryId", resuliList.get(position-1).getMgCatId());
                    intent.putExtra("agentGoodsId", resuliList.get(position-1).getAgentGoodsId());
                    startActivity(intent);
                }else {  //活动商品
                    if(resuliList.get(position-1).getGoodsActivity().getActivityType() == 1) {  //普通促销
                        Intent intent_promotion = new Intent(SearchActivity.this, PromotionDetailActivity.class);
                        intent_promotion.putExtra("goodsId", resuliList.get(position-1).getGoodsId());
                        intent_promotion.putExtra("shopId", resuliList.get(position-1).getShopId());
                        intent_promotion.putExtra("categoryId", resuliList.get(position-1).getMgCatId());
                        intent_promotion.putExtra("agentGoodsId", resuliList.get(position-1).getAgentGoodsId());
                        intent_promotion.putExtra("goodsActivityId", resuliList.get(position-1).getGoodsActivity().getId());
                        intent_promotion.putExtra("isFinishedOrNoStock", resuliList.get(position-1).isFinishedOrNoStock());
                        startActivity(intent_promotion);
                    }else if(resuliList.get(position-1).getGoodsActivity().getActivityType() == 2) {  //团购
                        Intent intent_group = new Intent(SearchActivity.this, GroupDetailActivity.class);
                        intent_group.putExtra("goodsId", resuliList.get(position-1).getGoodsId());
                        intent_group.putExtra("shopId", resuliList.get(position-1).getShopId());
                        intent_group.putExtra("categoryId", resuliList.get(position-1).getMgCatId());
                        intent_group.putExtra("agentGoodsId", resuliList.get(position-1).getAgentGoodsId());
                        intent_group.putExtra("goodsActivityId", resuliList.get(position-1).getGoodsActivity().getId());
                        intent_group.putExtra("isFinishedOrNoStock", resuliList.get(position-1).isFinishedOrNoStock());
                        startActivity(intent_group);
                    }else {  //预约
                        Intent intent_goods = new Intent(SearchActivity.this, AdvanceDetailActivity.class);
                        intent_goods.putExtra("goodsId", resuliList.get(position-1).getGoodsId());
                        intent_goods.putExtra("shopId", resuliList.get(position-1).getShopId());
                        intent_goods.putExtra("categoryId", resuliList.get(position-1).getMgCatId());
                        intent_goods.putExtra("agentGoodsId", resuliList.get(position-1).getAgentGoodsId());
                        intent_goods.putExtra("goodsActivityId", resuliList.get(position-1).getGoodsActivity().getId());
                        intent_goods.putExtra("isFinishedOrNoStock", resuliList.get(position-1).isFinishedOrNoStock());
                        startActivity(intent_goods);
                    }
                }
            }
        });

        //焦点监听
        edit_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focusing the result-page box returns to suggestion mode: it hides the category
                // panel and results and copies the box text back into searchEditText. That copy
                // fires the TextWatcher and refreshes the suggestions.
                if(hasFocus) {
                    linear_choose.setVisibility(View.GONE);
                    isShowChoose = false;
                    rel_search_result.setVisibility(View.GONE);
                    linear_result.setVisibility(View.GONE);
                    linear_search_defaul.setVisibility(View.VISIBLE);
                    linear_search_list.setVisibility(View.VISIBLE);
                    searchEditText.setText(edit_search.getText().toString().trim());
                }
            }
        });

        //搜索结果下拉刷新
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down reloads suggestion page 1 and replaces the rows. Pull-up requests the
                // next page for appending; onFailure in searchGoodsList undoes the curPage
                // increment.
                search_handler_num=3;
                curPage = 1;
                searchGoodsList(searchEditText.getText().toString().trim());
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                search_handler_num=4;
                curPage++;
                searchGoodsList(searchEditText.getText().toString().trim());
            }
        });

        //结果listview下拉刷新
        search_result_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Same paging scheme for results: pull-down is page 1 with message 1, and pull-up
                // is the next page with message 2. On failure getSearchList decrements pageNo
                // back.
                handler_num = 1;
                pageNo = 1;
                getSearchList(curSort);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                handler_num = 2;
                pageNo++;
                getSearchList(curSort);
            }
        });
    }

    /**
     * Left empty; searches are started by the editor action listener and by suggestion taps.
     */
    @Override
    public void onSearchClick(View view, String keyword) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rel_car:
                // Opens the cart only when the stored IS_VIP flag is true. Otherwise it opens
                // JoinVipActivity with isFromMain set.
                if(PropertyConfig.getInstance(this).getBoolean("IS_VIP")){
                    Intent intent=new Intent(this, ShoppingCarActivity.class);
                    startActivity(intent);
                }else{
                    Intent intent=new Intent(this,JoinVipActivity.class);
                    intent.putExtra("isFromMain",true);
                    startActivity(intent);
                }
                break;

            // Default order: curSort becomes null, so the sort parameter is left out. Both toggle
            // flags go back to their start values, so the next price tap sorts ascending and the
            // next sales tap descending. Results reload from page 1 in replace mode.
            case R.id.rel_default:
                changeState();
                isPriceDown = true;
                isAmountDown = false;
                curSort =null;
                tv_default.setSelected(true);
                view_default.setVisibility(View.VISIBLE);
                pageNo=1;
                handler_num=1;
                getSearchList(curSort);
                break;

            case R.id.rel_price:
                isAmountDown = false;
                // changeState resets the arrows and highlights, then price is marked. Resetting
                // isAmountDown makes a later sales tap start over at descending.
                changeState();
                tv_price.setSelected(true);
                view_price.setVisibility(View.VISIBLE);
                pageNo=1;
                handler_num=1;
                // Alternates on each tap. With isPriceDown true, the first tap sends "price_asc"
                // and sets the flag false. The second tap sends "price_desc" and sets it back to
                // true.
                if(isPriceDown){
                    //是升序
                    iv_price_arrow.setBackgroundResource(R.mipmap.icon_selected_up);
                    curSort= "price_asc";
                    getSearchList("price_asc");
                    isPriceDown = false;
                }else{
                    iv_price_arrow.setBackgroundResource(R.mipmap.icon_selected_down);
                    curSort= "price_desc";
                    getSearchList("price_desc");
                    isPriceDown = true;
                }
                break;

            case R.id.rel_amount:
                isPriceDown = true;
                changeState();
                tv_amount.setSelected(true);
                view_amount.setVisibility(View.VISIBLE);
                pageNo=1;
                handler_num=1;
                // With isAmountDown false from the reset, the first sales tap sends "sales_desc"
                // and sets the flag true. The next tap sends "sales_asc".
                if(isAmountDown){
                    iv_amount_arrow.setBackgroundResource(R.mipmap.icon_selected_up);
                    curSort= "sales_asc";
                    getSearchList("sales_asc");
                    isAmountDown = false;
                }else{
                    iv_amount_arrow.setBackgroundResource(R.mipmap.icon_selected_down);
                    curSort= "sales_desc";
                    getSearchList("sales_desc");
                    isAmountDown = true;
                }
                break;

            case R.id.rel_choose:
                // Switches between the category panel and the result list. It only changes
                // visibility; filters change when an item in the panel is chosen.
                if(isShowChoose){
                    //隐藏
                    linear_choose.setVisibility(View.GONE);
                    linear_good_result.setVisibility(View.VISIBLE);
                    isShowChoose=false;
                }else{
                    //显示
                    linear_choose.setVisibility(View.VISIBLE);
                    linear_good_result.setVisibility(View.GONE);
                    isShowChoose=true;
                }
                break;

            case R.id.tv_cancel:
                closeKeyboard();
                finish();
                break;

            case R.id.iv_back:
                closeKeyboard();
                finish();
                break;

            case R.id.iv_refresh_hot:
                getHotTag();
                break;

            case R.id.iv_trash:
                // Clears the table first, then the in-memory list, so the tag layout and the
                // stored rows both end up empty.
                deleteData();
                searchHistory.clear();
                tagAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the badge count whenever the screen returns to the foreground.
        findNum();
    }

    //加入购车动画
    @Override
    public void addAction(View view, int curPos) {
        // Called by SearchResultAdapter with the tapped view and its row index. The cart request
        // is sent first. An NXHooldeView is then added to the window's decor view, with start and
        // end points set from window coordinates of the tapped view and the cart badge, and its
        // animation is started.
        addSingleGood(curPos);
        NXHooldeView nxHooldeView = new NXHooldeView(this);
        int[] location = new int[2];
        view.getLocationInWindow(location);
        nxHooldeView.setStartPosition(new Point(location[0], location[1]));
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(nxHooldeView);

        int[] location2 = new int[2];
        tv_shopping_num.getLocationInWindow(location2);
        nxHooldeView.setEndPosition(new Point(location2[0], location2[1]));

        nxHooldeView.startBeizerAnimation();
    }

    /**
     * Puts all three sort tabs into their unselected look. Each sort click calls this and then
     * highlights its own tab.
     */
    private void changeState() {
        tv_default.setSelected(false);
        tv_price.setSelected(false);
        tv_amount.setSelected(false);

        view_default.setVisibility(View.INVISIBLE);
        view_price.setVisibility(View.INVISIBLE);
        view_amount.setVisibility(View.INVISIBLE);

        iv_price_arrow.setBackgroundResource(R.mipmap.icon_sort);
        iv_amount_arrow.setBackgroundResource(R.mipmap.icon_sort);
    }

    private void initHandler() {
        // A Handler made without a Looper argument uses the Looper of the thread that creates it,
        // here the thread running onCreate. The handler also serves postDelayed in hideChoose and
        // hideShaixuan.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Replace mode: the visible rows become exactly the fetched page. Setting
                        // the adapter again returns the list to its first row. refreshLogic then
                        // decides from the page size whether pull-up stays enabled.
                        resuliList.clear();
                        resuliList.addAll(cache_resuliList);
                        mListView.setAdapter(resultAdapter);
                        refreshLogic(cache_resuliList, search_result_list, pageSize);
                        resultAdapter.notifyDataSetChanged();
                        search_result_list.onRefreshComplete();
                        break;
                    case 2:
                        // Append mode: a non-empty page is added below the current rows, and an
                        // empty page only shows a notice. Pull mode is not recomputed here.
                        if(cache_resuliList.size() > 0) {
                            resuliList.addAll(cache_resuliList);
                            resultAdapter.notifyDataSetChanged();
                        }else {
                            if(SearchActivity.this != null)
                                MyUtil.Tosi(SearchActivity.this, "最后一页了");
                        }
                        search_result_list.onRefreshComplete();
                        break;

                    case 3:
                        // Suggestion counterpart of message 1, working on dataList and
                        // mPullToRefreshListView.
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        listview.setAdapter(mAdapter);
                        refreshLogic(cache_dataList, mPullToRefreshListView, pageSize);
                        mAdapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 4:
                        // Suggestion counterpart of message 2.
                        if(cache_dataList.size() > 0) {
                            dataList.addAll(cache_dataList);
                            mAdapter.notifyDataSetChanged();
                        }else {
                            if(SearchActivity.this != null)
                                MyUtil.Tosi(SearchActivity.this, "最后一页了");
                        }
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                }
            }
        };
    }

    /**
     * A page shorter than the size asked for is taken to be the last one, so pull-up is switched
     * off. For example, 12 rows with size 20 gives PULL_FROM_START only, while 20 rows keeps BOTH.
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    //热门标签
    private void getHotTag() {
        // Fetches hot tags for the stored market id. With code 0 and data, hotList is rebuilt in
        // order and passed to tagHotAdapter.onlyAddAll, and flow_hot is shown only if tags came
        // back. If code 0 comes back with no data, only hotTagList is cleared; the tags already
        // shown stay.
        Map<String,Object> map = new HashMap<>();
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<ExampleList<HotTagBean>> call= HttpMethods.getInstance().getGitHubService().getHotTag(map);
        call.enqueue(new retrofit2.Callback<ExampleList<HotTagBean>>() {
            @Override
            public void onResponse(Call<ExampleList<HotTagBean>> call, Response<ExampleList<HotTagBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        hotTagList.clear();
                        if (response.body().getData().size() > 0) {
                            hotTagList.addAll(response.body().getData());
                            hotList.clear();
                            for(int i = 0; i < hotTagList.size(); i ++) {
                                hotList.add(hotTagList.get(i).getContent());
                            }
                            if(hotList.size() > 0) {
                                flow_hot.setVisibility(View.VISIBLE);
                            }else {
                                flow_hot.setVisibility(View.GONE);
                            }
                            tagHotAdapter.onlyAddAll(hotList);
                        }
                    } else {
                        MyUtil.Tosi(SearchActivity.this, response.body().getMessage());
                    }
                }else {
                    MyUtil.Tosi(SearchActivity.this, "网络请求失败");
                }
            }

            @Override
            public void onFailure(Call<ExampleList<HotTagBean>> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Fetches one suggestion page for key, using curPage and the stored shop and market ids.
     * Callers set curPage and search_handler_num first. A successful response always switches to
     * the suggestion panel, hiding the hot tags and the results.
     */
    private void searchGoodsList (String key) {
        Map<String, Object> map = new HashMap<>();
        map.put("key",key);
        map.put("pageNo",curPage);
        map.put("pageSize",pageSize);
        map.put("agentShopId",PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        call = HttpMethods.getInstance().getGitHubService().searchGoodsList(map);
        call.enqueue(new Callback<Example<SearchListBean>>() {
            @Override
            public void onResponse(Call<Example<SearchListBean>> call, Response<Example<SearchListBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        SearchListBean bean = response.body().getData();
                        linear_hot.setVisibility(View.GONE);
                        linear_result.setVisibility(View.GONE);
                        linear_search_list.setVisibility(View.VISIBLE);
                        // A non-empty page goes through cache_dataList and the handler. An empty
                        // page during load-more with rows already present only ends the refresh;
                        // otherwise the list is hidden and the empty view is shown.
                        if (bean.getList().size() > 0) {
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                            rel_default_list.setVisibility(View.GONE);
                            cache_dataList.clear();
                            cache_dataList.addAll(bean.getList());
                            handler.sendEmptyMessage(search_handler_num);
                        } else {
                            if(search_handler_num == 4 && dataList.size() > 0) {
                                mPullToRefreshListView.onRefreshComplete();
                            }else {
                                mPullToRefreshListView.setVisibility(View.GONE);
                                rel_default_list.setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        MyUtil.Tosi(SearchActivity.this, response.body().getMessage());
                    }
                } else {
                    MyUtil.Tosi(SearchActivity.this, "请求失败");
                }
            }

            @Override
            public void onFailure(Call<Example<SearchListBean>> call, Throwable throwable) {
                throwable.printStackTrace();
                // Undoes the page step taken by a failed pull-up, so the next pull-up asks for the
                // same page again.
                if (search_handler_num == 4) {
                    curPage--;
                }
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    //搜索商品结果
    private void getSearchList(String sort) {
        // Loads one result page for the keyword in edit_search. Callers set pageNo and handler_num
        // first.
        Map<String, Object> map = new HashMap<>();
        String key1 = edit_search.getText().toString().trim();
        // isChange is computed only once a previous keyword exists. For example, "apple" then
        // "pear" sets it true, and "pear" again sets it false. On the first call key2 is empty, so
        // isChange keeps its earlier value.
        if(!TextUtils.isEmpty(key2)) {
            isChange = !key1.equals(key2);
        }
        key2 = key1;
        map.put("key",key1);
        map.put("agentShopId",PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("pageNo",pageNo);
        map.put("pageSize",pageSize);
        map.put("marketId",PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        // The check is on the curSort field but the value sent is the argument. Every caller
        // passes either curSort or the value just assigned to it.
        if(curSort!=null){
            map.put("sort", sort);
        }
        // Each level is sent only when it is nonzero and below 10000. For example, choosing the
        // first-level "all" entry sets mgCatId to 10001, so no mgCatId is sent and the search is
        // unfiltered.
        if(mgCatId != 0 && mgCatId < 10000) {
            map.put("mgCatId", mgCatId);
        }
        if(mgCat2Id != 0 && mgCat2Id < 10000) {
            map.put("mgSecondCatId", mgCat2Id);
        }
        if(mgCat3Id != 0 && mgCat3Id < 10000) {
            map.put("mgThirdCatId", mgCat3Id);
        }
        if(!search_result_list.isRefreshing()) {

        }
        Call<Example<SearchResultInfo>> call = HttpMethods.getInstance().getGitHubService().getSearchList(map);
        call.enqueue(new Callback<Example<SearchResultInfo>>() {
            @Override
            public void onResponse(Call<Example<SearchResultInfo>> call, Response<Example<SearchResultInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        linear_hot.setVisibility(View.GONE);
                        SearchResultInfo info = response.body().getData();
                        // The category filter is rebuilt only on the first response, after a
                        // keyword change, or after a new search set isInit. tv_choose then goes
                        // back to "全部". Page turns and sort changes keep the current filter tree.
                        if(correlation_category == null || isChange || isInit) {
                            correlation_category = response.body().getData().getCategory();
                            tv_choose.setText("全部");
                            packageData();
                            isInit = false;
                        }
                        if (info.getList().size() > 0) {
                            search_result_list.setVisibility(View.VISIBLE);
                            rel_default_result.setVisibility(View.GONE);
                            cache_resuliList.clear();
                            cache_resuliList.addAll(info.getList());
                            handler.sendEmptyMessage(handler_num);
                        } else {
                            // Empty page in append mode: existing rows stay and only the refresh
                            // ends; with no rows at all the empty view is shown. In replace mode
                            // the old rows are cleared and the empty view is shown.
                            if(handler_num != 1) {
                                if(resuliList.size() > 0) {
                                    search_result_list.onRefreshComplete();
                                }else {
                                    search_result_list.setVisibility(View.GONE);
                                    rel_default_result.setVisibility(View.VISIBLE);
                                }
                            }else {
                                resuliList.clear();
                                resultAdapter.notifyDataSetChanged();
                                search_result_list.onRefreshComplete();
                                search_result_list.setVisibility(View.GONE);
                                rel_default_result.setVisibility(View.VISIBLE);
                            }
                        }
                    }else {
                        MyUtil.Tosi(SearchActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<SearchResultInfo>> call, Throwable throwable) {
                throwable.printStackTrace();
                // A failed load-more undoes its pageNo increment, so the same page is requested
                // next time.
                if (handler_num == 2) {
                    pageNo--;
                }
                search_result_list.onRefreshComplete();
                MyUtil.Tosi(SearchActivity.this, "网络请求失败");
            }
        });
    }

    /**
     * Fetches the cart count for the stored user and market. Counts above 99 show as "99+"; for
     * example 120 shows "99+" and 7 shows "7". Failures leave the badge unchanged.
     */
    private void findNum() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<CartNumInfo>> call = HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if(response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        CartNumInfo num = response.body().getData();
                        if(num.getNum() > 99) {
                            tv_shopping_num.setText("99+");
                        }else {
                            tv_shopping_num.setText(""+num.getNum());
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable throwable) {

            }
        });
    }
    /*
   添加单个商品
    */
    private void addSingleGood(final int position) {
        // Captured for the callback, so the local record uses the goods chosen when the tap
        // happened, even if resuliList changes before the response.
        final Goods goods = resuliList.get(position);
        Map<String, Object> map = new HashMap<>();
        map.put("userId",PropertyConfig.getInstance(this).getInt("USER_ID"));
        // position indexes resuliList directly, with no header offset. The goods at that index is
        // kept for the response, to record its id locally.
        map.put("mgCatId",resuliList.get(position).getMgCatId());
        map.put("agentShopId",PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID"));
        map.put("shopId", resuliList.get(position).getShopId());
        map.put("goodsId", resuliList.get(position).getGoodsId());
        // Sends a single add with addType 1. On code 0 the badge is updated from the returned cart
        // total through changeCartNum, and the goods id is recorded through DataBaseUtil.
        map.put("addType", 1);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addSingleGood(map);
        call.enqueue(new Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if(response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        Log.e("SearchActivity", "添加成功");
                        CartNumBean bean=response.body().getData();
                        String cartNum=""+bean.getCartNum();
                        changeCartNum(cartNum);
                        DataBaseUtil.addCarToSqlite(SearchActivity.this, goods.getGoodsId());
                    }else {
                        MyUtil.Tosi(SearchActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable throwable) {
                Log.e("SearchActivity", "添加失败");
                MyUtil.Tosi(SearchActivity.this, "加入购物车失败");
            }
        });
    }

    /**
     * Loads the full category tree for the market. When the list is not empty it replaces
     * categoryAllList, keeps the response in categoryAll and writes it to the file cache. On
     * Android M and later the cache is written only if storage read permission is held; otherwise
     * a permission request with code 223 is made and onRequestPermissionsResult writes it later.
     * packageData runs next, but it does nothing until a result response has set
     * correlation_category.
     */
    private void getGoodsCategory(){
        Map<String, Object> map = new HashMap<>();
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<GoodsCategoryDataBean>> call = HttpMethods.getInstance().getGitHubService().goodsCategoryList(map);
        call.enqueue(new Callback<Example<GoodsCategoryDataBean>>() {
            @Override
            public void onResponse(Call<Example<GoodsCategoryDataBean>> call, Response<Example<GoodsCategoryDataBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if(response.body().getData().getList().size() > 0) {
                            categoryAllList.clear();
                            categoryAll = response.body().getData();
                            categoryAllList.addAll(response.body().getData().getList());
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                int che = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                                if (che == PackageManager.PERMISSION_GRANTED) {
                                    cacheCategoryJson(response.body().getData());
                                }else {
                                    ActivityCompat.requestPermissions(SearchActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 223);
                                }
                            }else {
                                cacheCategoryJson(response.body().getData());
                            }
                            packageData();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<GoodsCategoryDataBean>> call, Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Builds the filtered category tree. It stops early when there is no tree, when the result
     * gave no category ids at any level, or when it gave no first-level ids. In any of those cases
     * the category lists and adapters are left as they were.
     */
    private void packageData() {
        if(categoryAllList == null || categoryAllList.size() == 0) {
            return;
        }
        if(correlation_category == null || (correlation_category.getMarket_first_category_id().size() == 0 &&
                correlation_category.getMarket_second_category_id().size() == 0 &&
                correlation_category.getMarket_third_category_id().size() == 0)) {
           return;
        }
        if(correlation_category.getMarket_first_category_id().size() == 0) {
           return;
        }
        category1List.clear();
        category2List.clear();
        category3List.clear();

        // A non-empty cached file takes priority over the in-memory list. Parsing it gives fresh
        // objects each call, so the setChildren pruning below starts from the full tree.
        String categoryJson = getCategoryJson();
        if(!TextUtils.isEmpty(categoryJson)) {
            categoryAllList.clear();
            Gson gson = new Gson();
            GoodsCategoryDataBean goodsCategoryDataBean = gson.fromJson(categoryJson, GoodsCategoryDataBean.class);
            categoryAllList.addAll(goodsCategoryDataBean.getList());
        }

        //先将一级分类筛选出来
        for(int i = 0; i < categoryAllList.size(); i ++) {
            // Keeps first-level nodes whose id equals an id in the first-level list, in tree
            // order. For example, a tree 1,3,5,7 with ids 3 and 7 yields 3 and 7.
            for(int k = 0; k < correlation_category.getMarket_first_category_id().size(); k ++) {
                if(correlation_category.getMarket_first_category_id().get(k).equals(categoryAllList.get(i).getId())) {
                    GoodsCategory goodsCategory = categoryAllList.get(i);
                    category1List.add(goodsCategory);
                }
            }
        }

        //将二级分类筛选出来
        if(correlation_category.getMarket_second_category_id().size() != 0) {  //不是空的
            // Second-level ids are turned into strings with +"" before being compared with the id
            // list. A first-level node with children keeps only the matching ones. If any match, a
            // synthetic "全部<name>" entry with id 20001 is put first. With no match its children
            // become an empty list, so choosing it applies the filter at once.
            for(int i = 0; i < category1List.size(); i ++) {
                if(category1List.get(i).getChildren() != null && category1List.get(i).getChildren().size() != 0) {  //一级分类是有二级分类的
                    List<GoodsCategory2> temp_category2List = new ArrayList<>();
                    for(int m = 0; m < category1List.get(i).getChildren().size(); m ++) {
                        for(int n = 0; n < correlation_category.getMarket_second_category_id().size(); n ++) {
                            if((category1List.get(i).getChildren().get(m).getId()+"").equals(correlation_category.getMarket_second_category_id().get(n))) {
                                temp_category2List.add(category1List.get(i).getChildren().get(m));
                            }
                        }
                    }
                    if(temp_category2List.size() > 0) {
                        GoodsCategory2 category2All = new GoodsCategory2();
                        category2All.setId(20001);
                        category2All.setName("全部" + category1List.get(i).getName());
                        temp_category2List.add(0, category2All);
                    }
                    category1List.get(i).setChildren(temp_category2List);
                }
            }

            //三级分类
            if(correlation_category.getMarket_third_category_id().size() != 0) {
                // Same pruning one level down, with a synthetic entry of id 30001 named
                // "全部<second-level name>". Second-level nodes with no children, including the
                // 20001 entries, are skipped.
                for(int i = 0; i < category1List.size(); i ++) {
                    if(category1List.get(i).getChildren() != null && category1List.get(i).getChildren().size() != 0) {
                        for(int n = 0; n < category1List.get(i).getChildren().size(); n ++) {
                            if(category1List.get(i).getChildren().get(n).getChildren() != null && category1List.get(i).getChildren().get(n).getChildren().size() != 0) {
                                //三级存在
                                List<GoodsCategory3> temp_list = new ArrayList<>();
                                for(int m = 0; m < category1List.get(i).getChildren().get(n).getChildren().size(); m ++) {
                                    for(int k = 0; k < correlation_category.getMarket_third_category_id().size(); k ++) {
                                        if((category1List.get(i).getChildren().get(n).getChildren().get(m).getId()+"").equals(correlation_category.getMarket_third_category_id().get(k))){
                                            temp_list.add(category1List.get(i).getChildren().get(n).getChildren().get(m));
                                        }
                                    }
                                }
                                if(temp_list.size() > 0) {
                                    GoodsCategory3 category3All = new GoodsCategory3();
                                    category3All.setId(30001);
                                    category3All.setName("全部" + category1List.get(i).getChildren().get(n).getName());
                                    temp_list.add(0, category3All);
                                }
                                category1List.get(i).getChildren().get(n).setChildren(temp_list);
                            }

                        }
                    }
                }
            }else {  //没有三级分类
                // With no third-level ids, every second-level node loses its children. Choosing
                // one then applies the filter directly instead of opening a third list.
                for (int i = 0; i < category1List.size(); i++) {
                    if (category1List.get(i).getChildren() != null && category1List.get(i).getChildren().size() != 0) {
                        for (int j = 0; j < category1List.get(i).getChildren().size(); j++) {
                            category1List.get(i).getChildren().get(j).setChildren(null);
                        }
                    }
                }
            }
        }else {  //所有二级分类都为空
            // With no second-level ids, first-level nodes become leaves and choosing one filters
            // at once.
            for (int i = 0; i < category1List.size(); i++) {
                category1List.get(i).setChildren(null);
            }
        }

        //增加一级分类“全部”
        GoodsCategory categoryAll = new GoodsCategory();
        // The first-level "全部" entry has id "10001". hideShaixuan parses it into mgCatId, and
        // getSearchList drops any value of 10000 or more, so choosing it clears the category
        // filter. It has no children, so a tap applies it at once.
        categoryAll.setName("全部");
        categoryAll.setId("10001");
        category1List.add(0, categoryAll);



        //新布局
        categoryAdapter1_new = new Category1Adapter(category1List, this);
        categtory1_lv.setAdapter(categoryAdapter1_new);
        categoryAdapter1_new.setCallback(this);
        categoryAdapter2_new = new Category2Adapter(category2List, this);
        categtory2_lv.setAdapter(categoryAdapter2_new);
        categtory2_lv.setVisibility(View.GONE);
        categoryAdapter2_new.setCallback(this);
        categoryAdapter3_new = new Category3Adapter(category3List, this);
        categtory3_lv.setAdapter(categoryAdapter3_new);
        categtory3_lv.setVisibility(View.GONE);
        categoryAdapter3_new.setCallback(this);
    }

    /**
     * Sets or clears the first two filter levels from its arguments; mgCat3Id is left unchanged.
     * After 300 ms it closes the category panel and reloads results from page 1 in replace mode.
     */
    public void hideChoose(int catId, int id, boolean ischoose) {
        isChooseSelected = ischoose;
        if(isChooseSelected) {
            mgCatId = catId;
            mgCat2Id = id;
        }else {
            mgCatId = 0;
            mgCat2Id = 0;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linear_good_result.setVisibility(View.VISIBLE);
                linear_choose.setVisibility(View.GONE);
                isShowChoose=false;
                pageNo = 1;
                handler_num = 1;
                getSearchList(curSort);
            }
        }, 300);
    }

    public void changeCartNum(String cartNum) {
        // Once the badge reads "99+" it stays so. Otherwise the new total is parsed with
        // Integer.valueOf, which throws on non-numeric text. For example "150" shows "99+" and
        // "12" shows "12".
        if ("99+".equals(tv_shopping_num.getText().toString().trim())) {
            tv_shopping_num.setText("99+");
        } else {
            Integer sumNum = Integer.valueOf(cartNum);
            if (sumNum >99){
                tv_shopping_num.setText("99+");
            }else {
                tv_shopping_num.setText(""+sumNum);
            }
        }
    }
    /**
     * 关闭软件盘 不管是否打开 都关闭
     */
    private void closeKeyboard() {
        // 拿到InputMethodManager
        View view = getWindow().peekDecorView();
        // peekDecorView returns null when the window has no decor view yet; in that case there is
        // no window token and nothing is hidden.
        if (view != null) {
            InputMethodManager inputmanger = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 插入
     */
    private void insertData(String tempName){
        // Appends one history row using a bound argument, opening and closing the writable
        // database on each call. Duplicates are kept out by callers checking hasData first.
        db=helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        db.close();
    }


    /**
     * 查询
     */
    private void queryData(String tempName){
        // Reloads the history tags from rows whose name contains tempName, highest id first, so
        // the latest search comes first. The shown calls pass "", which matches every row.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ", new String[]{"%" + tempName + "%"});
               searchHistory.clear();
        while (cursor.moveToNext()) {
            searchHistory.add(cursor.getString(cursor.getColumnIndex("name")));
        }
        tagAdapter.notifyDataSetChanged();
        cursor.close();
    }

    /**
     * 判断表中是否存在此名
     */
    private boolean hasData(String tempName ) {
        // Exact-match lookup; true when at least one row has this name. The cursor is closed
        // before returning.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                        "select id as _id,name from records where name =?", new String[]{tempName});
                      //判断是否有下一个
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * 删除表中所有数据
     */
    private void deleteData(){
        // Removes every history row; the caller clears the in-memory list separately.
        db=helper.getWritableDatabase();
        db.execSQL("delete from records");
        db.close();
    }

    //控件的动画效果
    private void shuaixuan(){
        // Switches the first and second category lists three times, setting an animation each
        // time. The net effect is list 1 hidden and list 2 shown, with the AnimUtils animations as
        // the last ones set.
        categtory1_lv.setVisibility(View.GONE);
        categtory2_lv.setVisibility(View.VISIBLE);

        categtory1_lv.setAnimation(AnimationUtils.makeOutAnimation(this, true));
        categtory2_lv.setAnimation(AnimationUtils.makeInAnimation(this, true));

        categtory1_lv.setVisibility(View.VISIBLE);
        categtory2_lv.setVisibility(View.GONE);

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

    /**
     * type is the level tapped (1, 2 or 3) and position indexes that level's list. A tapped item
     * with no children sets the label and applies the filter through hideShaixuan. An item with
     * children opens the next list instead.
     */
    @Override
    public void searchItemClick(int type, int position) {
        switch (type) {
            case 1:  //1级
                // Clears the marks on levels 2 and 3. The tapped level-1 item gets choose and
                // pitch 1 and its siblings get 0. The lower selections and lists are then reset,
                // so a stale category2 or category3 cannot reach hideShaixuan.
                initStatus();
                for (int i = 0; i < category1List.size(); i++) {
                    category1List.get(i).setChoose(i == position ? 1 : 0);
                    category1List.get(i).setPitch(i == position ? 1 : 0);
                }
                category1 = category1List.get(position);
                category2List.clear();
                category2 = null;
                category3List.clear();
                category3 = null;
                if (category1List.get(position).getChildren() == null || category1List.get(position).getChildren().size() == 0) {
                    LogUtils.showLog("全部：1");
                    categoryAdapter1_new.notifyDataSetChanged();
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    tv_choose.setText(category1.getName());
                    hideShaixuan();
                } else {
                    category2List.addAll(category1.getChildren());
                    categoryAdapter1_new.notifyDataSetChanged();
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    categtory2_lv.setVisibility(View.VISIBLE);
                    categtory2_lv.setAnimation(AnimationUtils.makeInAnimation(this, false));
                    categtory3_lv.setVisibility(View.GONE);
                }
                break;
            case 2:  //2级
                // Level-1 items lose their pitch mark but keep their choose mark, so the chosen
                // parent still reads as chosen. category3 is reset, so hideShaixuan applies a
                // level-2 filter here.
                if (category1List != null && category1List.size() != 0) {
                    for (int i = 0; i < category1List.size(); i++) {
                        category1List.get(i).setPitch(0);
                    }
                }
                initStatus();
                for (int i = 0; i < category2List.size(); i++) {
                    category2List.get(i).setChoose(i == position ? 1 : 0);
                    category2List.get(i).setPitch(i == position ? 1 : 0);
                }
                category2 = category2List.get(position);
                category3List.clear();
                category3 = null;
                if (category2List.get(position).getChildren() == null || category2List.get(position).getChildren().size() == 0) {
                    LogUtils.showLog("全部：2");
                    categoryAdapter1_new.notifyDataSetChanged();
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    if (category2.getId() > 10000) {
                    }
                    tv_choose.setText(category2.getName());
                    hideShaixuan();
                } else {

                    category3List.addAll(category2.getChildren());
                    categoryAdapter1_new.notifyDataSetChanged();
                    categoryAdapter2_new.notifyDataSetChanged();
                    categoryAdapter3_new.notifyDataSetChanged();
                    categtory3_lv.setVisibility(View.VISIBLE);
                    categtory3_lv.setAnimation(AnimationUtils.makeInAnimation(this, false));
                }
                break;
            case 3:  //3级
                // Level-2 items lose their pitch mark. The tapped level-3 item is marked, and
                // hideShaixuan then uses all three selections.
                if (category2List != null && category2List.size() != 0) {
                    for (int i = 0; i < category2List.size(); i++) {
                        category2List.get(i).setPitch(0);
                    }
                }
                for (int i = 0; i < category3List.size(); i++) {
                    category3List.get(i).setChoose(i == position ? 1 : 0);
                    category3List.get(i).setPitch(i == position ? 1 : 0);
                }
                category3 = category3List.get(position);
                categoryAdapter2_new.notifyDataSetChanged();
                categoryAdapter3_new.notifyDataSetChanged();
                if (category3.getId() > 10000) {
                }
                tv_choose.setText(category3.getName());
                hideShaixuan();
                break;
            default:
                break;
        }
    }

    /**
     * Copies the deepest chosen level and every level above it into the filter fields, and sets
     * mCatName. category1's id is a String parsed with Integer.parseInt; for example "10001" from
     * the "all" entry becomes 10001, which getSearchList leaves out. After 300 ms it closes the
     * panel and reloads page 1 in replace mode.
     */
    private void hideShaixuan() {
        if(category3 != null) {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = category2.getId();
            mgCat3Id = category3.getId();
            mCatName = category3.getName();
        }else if(category2 != null) {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = category2.getId();
            mgCat3Id = 0;
            mCatName = category2.getName();
        }else {
            mgCatId = Integer.parseInt(category1.getId());
            mgCat2Id = 0;
            mgCat3Id = 0;
            mCatName = category1.getName();
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                linear_good_result.setVisibility(View.VISIBLE);
                linear_choose.setVisibility(View.GONE);
                isShowChoose=false;
                pageNo = 1;
                handler_num = 1;
                getSearchList(curSort);
            }
        }, 300);
    }

    /**
     * Clears the choose and pitch marks on every level-2 and level-3 item; level-1 marks are left
     * unchanged.
     */
    private void initStatus() {
        if(category2List != null && category2List.size() != 0) {
            for(int i = 0; i < category2List.size(); i ++) {
                category2List.get(i).setChoose(0);
                category2List.get(i).setPitch(0);
            }
        }

        if(category3List != null && category3List.size() != 0) {
            for(int i = 0; i < category3List.size(); i ++) {
                category3List.get(i).setChoose(0);
                category3List.get(i).setPitch(0);
            }
        }
    }

    /**
     * Serializes the category response to JSON and writes it under the name "all_category" through
     * SDFileHelper. Any exception is printed and the cache is not updated.
     */
    private void cacheCategoryJson(GoodsCategoryDataBean datas) {
        SDFileHelper sdFileHelper = new SDFileHelper(SearchActivity.this);
        try {
            sdFileHelper.savaFileToSD("all_category", new Gson().toJson(datas).getBytes());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads "all_category" from MyApplication.cachePath. On Android M and later it returns "" when
     * the read permission is not held, and packageData then keeps the in-memory tree.
     */
    private String getCategoryJson() {
        String json = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int che = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (che == PackageManager.PERMISSION_GRANTED) {
                json = FileUtils.readFile(new File(MyApplication.cachePath, "all_category"));
            }
        }else {
            json = FileUtils.readFile(new File(MyApplication.cachePath, "all_category"));
        }
        LogUtils.showLog("Json::"+json);
        return json;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch(requestCode){
            case 223 :
                // Handles request 223 from getGoodsCategory. If the first permission was granted
                // and a category response is held, the cache file is written. Other request codes
                // go to the superclass.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    if(categoryAll != null) {
                        cacheCategoryJson(categoryAll);
                    }
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }
}

/*
 * Builds the push role's shop dashboard, with a store header, account figures and a horizontal
 * strip of goods, all filled from server data. Loading is chained: initView asks for the store by
 * USER_ID, the store callback saves STORE_ID and asks for account info, and the account callback
 * asks for the goods list, which fills the strip. Separately, getAgentInfo fetches a push alias
 * and tags and posts message 4 to the handler, which registers them with JPush and retries after a
 * timeout. Pull-to-refresh, RxBus events and onResume restart parts of this chain, and onDestroy
 * releases the helpers and any queued handler messages.
 */
package com.briravia.caigou.pushhand.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.ZMainActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.JpushBean;
import com.briravia.caigou.bean.User;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.pushhand.adapter.GoodsPicAdapter;
import com.briravia.caigou.pushhand.bean.AccountInfo;
import com.briravia.caigou.pushhand.bean.Store;
import com.briravia.caigou.pushhand.bean.StoreGoodBean;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.AccountInfoHelper;
import com.briravia.caigou.pushhand.helper.AllGoodsHelper;
import com.briravia.caigou.pushhand.helper.StoreHelper;
import com.briravia.caigou.utils.ExampleUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.SpaceItemDecoration2;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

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
 * 推手的我的店铺
 */

public class PushShopActivity extends BasePushActivity implements View.OnClickListener, StoreHelper.StoreCallBack, AccountInfoHelper.AccountInfoCallBack, AllGoodsHelper.GoodsCallBack {
    /**
     * Tag used only for logging the JPush registration result codes.
     */
    private static final String TAG = PushShopActivity.class.getSimpleName();

    private PullToRefreshScrollView mPullRefreshScrollView;
    //采购互转布局
    private FrameLayout framelayout;
    private LinearLayout linear_change_to_cg;
    //店铺头部信息
    private ImageView iv_message;
    private CircleImageView iv_shop_head;
    private TextView tv_into_shop;
    private TextView tv_shop_name;
    private TextView tv_shop_business;
    private TextView tv_visit_num;
    private ImageView iv_type;
    //账户信息
    private TextView tv_into_income_detail;
    private TextView tv_income_today;
    private TextView tv_can_withdraw;
    private TextView tv_income_month;
    private TextView tv_turnover_num;
    private TextView tv_into_order_detail;
    //商品信息
    private TextView tv_goods_num;
    private RelativeLayout rel_no_goods;
    private LinearLayout linear_no_goods;
    private LinearLayout linear_have_goods;
    private RecyclerView recycleview;
    private GoodsPicAdapter mAdapter;
    /**
     * Backing list handed to GoodsPicAdapter at construction, so addSucc(StoreGoodBean) refills
     * this same instance in place and then notifies the adapter, rather than assigning a new list.
     */
    private List<StoreGoods> dataList = new ArrayList<>();
    private TextView tv_into_goods_detail;

    private Handler handler;
    private StoreHelper helper;
    private AccountInfoHelper accountHelper;
    private AllGoodsHelper goodsHelper;

    /**
     * The next five fields are copied from the store response and only sent as extras to
     * ShopManageActivity; until addSucc(Store) runs they hold null and isPerson is false.
     */
    private String shopName;
    private String businessCategory;
    private String shopAddress;
    private String inviteCode;
    private boolean isPerson;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTranslucentStatus is marked for KITKAT, so both it and the status bar tint run only
        // on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {//4.4以上才可以设置沉浸式
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.push_main);
        }
        setContentView(R.layout.activity_push_shop);
        initView();
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Setting ORs the translucent-status bit into the window flags and clearing ANDs with its
        // complement, so all other flags are kept.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Order matters here: the helpers exist before any listener or request uses them, mAdapter
     * exists before initViewEvent attaches its item listener, and initHandler runs before
     * getAgentInfo so the response has a handler to post to.
     */
    private void initView() {
        helper = new StoreHelper(this, this);
        accountHelper = new AccountInfoHelper(this, this);
        goodsHelper = new AllGoodsHelper(this, this);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_scroll);
        //采购互转布局
        framelayout = (FrameLayout) findViewById(R.id.framelayout);
        linear_change_to_cg = (LinearLayout) findViewById(R.id.linear_change_to_cg);
        //店铺头部信息
        iv_message = (ImageView) findViewById(R.id.iv_message);
        iv_shop_head = (CircleImageView) findViewById(R.id.iv_shop_head);
        tv_into_shop = (TextView) findViewById(R.id.tv_into_shop);
        tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
        tv_shop_business = (TextView) findViewById(R.id.tv_shop_business);
        tv_visit_num = (TextView) findViewById(R.id.tv_visit_num);
        //账户信息
        tv_into_income_detail = (TextView) findViewById(R.id.tv_into_income_detail);
        tv_income_today = (TextView) findViewById(R.id.tv_income_today);
        tv_can_withdraw = (TextView) findViewById(R.id.tv_can_withdraw);
        tv_income_month = (TextView) findViewById(R.id.tv_income_month);
        tv_turnover_num = (TextView) findViewById(R.id.tv_turnover_num);
        tv_into_order_detail = (TextView) findViewById(R.id.tv_into_order_detail);
        //商品信息
        tv_goods_num = (TextView) findViewById(R.id.tv_goods_num);
        rel_no_goods = (RelativeLayout) findViewById(R.id.rel_no_goods);
        linear_no_goods = (LinearLayout) findViewById(R.id.linear_no_goods);
        linear_have_goods = (LinearLayout) findViewById(R.id.linear_have_goods);
        recycleview = (RecyclerView) findViewById(R.id.recycleview);
        tv_into_goods_detail = (TextView) findViewById(R.id.tv_into_goods_detail);
        iv_type = (ImageView) findViewById(R.id.iv_type);
        //设置焦点，防止rv直接获取焦点
        framelayout.setFocusable(true);
        framelayout.setFocusableInTouchMode(true);
        framelayout.requestFocus();
        //实现下拉刷新
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycleview.setLayoutManager(linearLayoutManager);
        mAdapter = new GoodsPicAdapter(this, dataList, recycleview);
        recycleview.setAdapter(mAdapter);
        // Adds spacing between goods pictures; the decoration also gets the adapter and the value
        // 10.
        recycleview.addItemDecoration(new SpaceItemDecoration2(this, mAdapter, 10));
        initHandler();
        initViewEvent();
        // First link of the load chain; the account and goods requests follow from the store
        // callback, not from here.
        helper.getData(PropertyConfig.getInstance(this).getInt("USER_ID"));
        getAgentInfo();
    }

    private void initViewEvent() {
        linear_change_to_cg.setOnClickListener(this);
        iv_message.setOnClickListener(this);
        tv_into_shop.setOnClickListener(this);
        tv_into_income_detail.setOnClickListener(this);
        tv_into_order_detail.setOnClickListener(this);
        linear_no_goods.setOnClickListener(this);
        tv_into_goods_detail.setOnClickListener(this);
        // Every picture opens the same goods management screen; the position is not used.
        mAdapter.setItemOnClickListener(new GoodsPicAdapter.MyItemOnClickListener() {
            @Override
            public void onItemOnClick(View view, int position) {
                jump(HandGoodsManageActivity.class, false);
            }
        });
        mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Refresh restarts the store request and the goods request together; a store
                // success then also asks for account info, which asks for goods again, so goods
                // can arrive twice per pull.
                helper.getData(PropertyConfig.getInstance(PushShopActivity.this).getInt("USER_ID"));
                goodsHelper.getData(PropertyConfig.getInstance(PushShopActivity.this).getInt("USER_ID"));
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_change_to_cg://切换采购
                // Switches to the purchase side and finishes this screen, so Back does not return
                // to the push shop.
                Intent intent = new Intent(this, ZMainActivity.class);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_message://消息
                jump(PushMessageActivity.class, false);
                break;
            case R.id.tv_into_shop://进入店铺
                // Passes the cached store fields; if the store has not loaded yet these extras are
                // null and false.
                Intent intent2 = new Intent(this, ShopManageActivity.class);
                intent2.putExtra("PUSH_SHOP_NAME", shopName);
                intent2.putExtra("PUSH_SHOP_CATEGORY", businessCategory);
                intent2.putExtra("PUSH_SHOP_ADDRESS", shopAddress);
                intent2.putExtra("PUSH_IS_PERSON", isPerson);
                intent2.putExtra("PUSH_INVITE_CODE", inviteCode);
                startActivity(intent2);
                break;
            case R.id.tv_into_income_detail://收益详情
                jump(RevenueManagementActivity.class, false);
                break;
            case R.id.tv_into_order_detail://订单管理
                jump(PushOrderActivity.class, false);
                break;
            case R.id.linear_no_goods://商品管理
                jump(HandGoodsManageActivity.class, false);
                break;
            case R.id.tv_into_goods_detail://商品管理
                jump(HandGoodsManageActivity.class, false);
                break;
        }
    }


    /**
     * Starts the given activity and, only when isFinish is true, closes this one; every call here
     * passes false.
     */
    private void jump(Class<?> cls, boolean isFinish) {
        Intent intent = new Intent(this, cls);
        startActivity(intent);
        if (isFinish) {
            finish();
        }
    }

    @Override
    public void addSucc(Store data) {
        shopName = data.getName();
        businessCategory = data.getBusinessCategory();
        // Address and community name are joined with no separator.
        shopAddress = data.getAddress() + data.getCommunityName();
        inviteCode = data.getInviteCode();
        // STORE_ID must be saved before the account request below, which reads it back; onResume
        // also relies on it being above zero.
        PropertyConfig.getInstance(PushShopActivity.this).save("STORE_ID", data.getStoreId());
        PropertyConfig.getInstance(PushShopActivity.this).save("STORE_LOGO", data.getLogo());
        // An empty name leaves the previous text in place, while an empty category falls back to a
        // fixed string after the prefix.
        if (!TextUtils.isEmpty(data.getName())) {
            tv_shop_name.setText(data.getName());
        }
        if (!TextUtils.isEmpty(data.getBusinessCategory())) {
            tv_shop_business.setText("主营  " + data.getBusinessCategory());
        } else {
            tv_shop_business.setText("主营  " + getString(R.string.hand_goods_tip_42));
        }
        // Calling equals on the constant handles a null type, which takes the company branch; only
        // FREELANCE and PROPERTY_STAFF count as a person.
        if ("FREELANCE".equals(data.getBusinessType()) || "PROPERTY_STAFF".equals(data.getBusinessType())) {
            iv_type.setBackgroundResource(R.mipmap.icon_push_person);
            isPerson = true;
        } else {
            iv_type.setBackgroundResource(R.mipmap.icon_push_company);
            isPerson = false;
        }
        // Skips loading the logo once the activity is finishing, since the response may arrive
        // after the user has left.
        if (!this.isFinishing()) {
            // Appends an OSS image-processing query so the logo is fetched resized to width 150.
            Glide.with(this).load(PropertyConfig.getInstance(this).getString("STORE_LOGO") + "?x-oss-process=image/resize,w_150").into(iv_shop_head);
        }
        accountHelper.getData(PropertyConfig.getInstance(this).getInt("STORE_ID"));
    }

    @Override
    public void addFail(String msg) {
        // A failed store load ends the chain here, so the refresh indicator has to be closed in
        // this callback or it would keep spinning.
        if (mPullRefreshScrollView.isRefreshing()) {
            mPullRefreshScrollView.onRefreshComplete();
        }
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void addSucc(AccountInfo data) {
        // Each amount is converted to a double and formatted by NumberUitls.kp2Num before display.
        tv_income_today.setText(NumberUitls.kp2Num(data.getDayIncome().doubleValue()));
        tv_can_withdraw.setText(NumberUitls.kp2Num(data.getCash().doubleValue()));
        tv_income_month.setText(NumberUitls.kp2Num(data.getMonthIncome().doubleValue()));
        // Concatenating with an empty string makes a String; passing the int itself to setText
        // would be read as a resource id.
        tv_turnover_num.setText(data.getOrderCount() + "");
        // Last link of the chain: the goods request whose callback closes the refresh indicator.
        goodsHelper.getData(PropertyConfig.getInstance(this).getInt("USER_ID"));
    }

    @Override
    public void addFailAccountInfo(String msg) {
        if (mPullRefreshScrollView.isRefreshing()) {
            mPullRefreshScrollView.onRefreshComplete();
        }
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void addSucc(StoreGoodBean data) {
        // This closes the pull-to-refresh indicator when goods arrive. The failure callbacks
        // close it as well.
        if (mPullRefreshScrollView.isRefreshing()) {
            mPullRefreshScrollView.onRefreshComplete();
        }
        // With 3 goods the strip is shown and the count reads 共3件商品; with none the placeholder is
        // shown instead, and dataList is left as it was, only hidden.
        if (data.getStoreGoodsList().size() > 0) {
            rel_no_goods.setVisibility(View.GONE);
            linear_have_goods.setVisibility(View.VISIBLE);
            dataList.clear();
            dataList.addAll(data.getStoreGoodsList());
            tv_goods_num.setText("共" + dataList.size() + "件商品");
            mAdapter.notifyDataSetChanged();
        } else {
            rel_no_goods.setVisibility(View.VISIBLE);
            linear_have_goods.setVisibility(View.GONE);
        }

    }

    @Override
    public void addFailGoods(String msg) {
        if (mPullRefreshScrollView.isRefreshing()) {
            mPullRefreshScrollView.onRefreshComplete();
        }
        MyUtil.Tosi(this, msg);
    }

    /**
     * Triggered by the goodsDataChanged RxBus event on the main thread; reloads only the goods
     * section, not the store or account.
     */
    @Subscribe(tags = {@Tag("goodsDataChanged")}, thread = EventThread.MAIN_THREAD)
    public void updateGoodsData(String goodsDataChanged) {
        if(goodsHelper!=null){
            goodsHelper.getData(PropertyConfig.getInstance(this).getInt("USER_ID"));
        }
    }

    /**
     * Alias and tags are written by the getAgentInfo callback and read when the handler processes
     * message 4.
     */
    private String alias;

    private String[] tags;

    /**
     * Insertion-ordered and free of duplicates; it is never cleared, so tags from repeated
     * responses add up.
     */
    Set<String> tagSet = new LinkedHashSet<String>();

    /**
     * 获取极光推送所需数据
     */
    private void getAgentInfo() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        Call<Example<User>> call = HttpMethods.getInstance().getGitHubService().getAgentInfo(map);
        call.enqueue(new Callback<Example<User>>() {
            @Override
            public void onResponse(Call<Example<User>> call, Response<Example<User>> response) {
                if (response.isSuccessful()) {
                    // Code 0 means success; any other code shows the server message, and a
                    // non-successful HTTP response is ignored.
                    if (response.body().getCode() == 0) {
                        User user = response.body().getData();
                        JpushBean jpushBean = user.getJpush();
                        alias = jpushBean.getAlias();
                        tags = jpushBean.getTags();
                        // One invalid tag aborts the whole setup: no message is sent, so neither
                        // alias nor tags get registered, and tags added before it stay in tagSet.
                        for (String sTagItem : tags) {
                            if (!ExampleUtil.isValidTagAndAlias(sTagItem)) {
                                return;
                            }
                            tagSet.add(sTagItem);
                        }
                        // Hands registration to the handler, which calls JPushInterface with the
                        // alias and tagSet just stored.
                        handler.sendEmptyMessage(4);
                        return;
                    } else {
                        MyUtil.Tosi(PushShopActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<User>> call, Throwable throwable) {
                // A network failure is only printed; no retry and no message to the user.
                throwable.printStackTrace();
            }
        });
    }

    private void initHandler() {
        // Created with no Looper argument inside onCreate, so messages run on the main thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 4:
                        // 设置极光推送的别名和标签
                        JPushInterface.setAliasAndTags(PushShopActivity.this, alias, tagSet, new TagAliasCallback() {
                            @Override
                            public void gotResult(int code, String alias, Set<String> tags) {
                                // Code 0 is success; 6002 is a timeout, which re-queues message 4
                                // after 60 * 1000 = 60000 ms when online, and this repeats on
                                // every timeout; other codes are only logged.
                                switch (code) {
                                    case 0:
                                        Log.i(TAG, "Set tag and alias success");
                                        break;
                                    case 6002:
                                        Log.i(TAG, "Failed to set alias and tags due to timeout. Try again after 60s.");
                                        if (ExampleUtil.isConnected(getApplicationContext())) {
                                            handler.sendEmptyMessageDelayed(4, 60 * 1000);
                                        } else {
                                            Log.i(TAG, "No network");
                                        }
                                        break;
                                    default:
                                        Log.e(TAG, "Failed with errorCode = " + code);
                                }
                            }
                        });
                        break;
                }
            }
        };
    }

    @Subscribe(tags = {@Tag("REFRESH_RED_POINT")}, thread = EventThread.MAIN_THREAD)
    public void refreshPoint(String message) {
        // Marks the message icon as selected when another screen posts REFRESH_RED_POINT.
        iv_message.setSelected(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-reads the saved flag each time the screen returns, so the icon matches state changed
        // elsewhere.
        if (PropertyConfig.getInstance(this).getBoolean("IS_SHOW_RED_POINT")) {
            iv_message.setSelected(true);
        } else {
            iv_message.setSelected(false);
        }
        // STORE_ID is above zero only once a store has been saved, possibly by an earlier session;
        // the account callback then also reloads goods, so returning to this screen refreshes
        // both.
        if (PropertyConfig.getInstance(this).getInt("STORE_ID") > 0) {
            accountHelper.getData(PropertyConfig.getInstance(this).getInt("STORE_ID"));
        }
    }

    @Override
    protected void onDestroy() {
        // Releases all three helpers and drops queued handler messages, including a pending
        // 60-second JPush retry.
        super.onDestroy();
        if (helper != null) {
            helper.onDestory();
        }
        if (accountHelper != null) {
            accountHelper.onDestory();
        }
        if (goodsHelper != null) {
            goodsHelper.onDestory();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}

/*
 * Lists the signed-in user's customers in a pull-to-refresh, load-more list sorted by join time or
 * by spend, and opens a full-screen popup with one customer's details when a row is tapped. Every
 * load goes through CustomerListHelper.getList with the USER_ID from PropertyConfig, the fixed
 * "1", curPage and curSort, and the reply comes back through addSucc or addFail. Those callbacks
 * stage the page in cache_dataList and post a Handler message whose what is handler_num (1
 * replaces the list, 2 appends) or 3/4 for an empty or failed page. The Handler then updates
 * dataList, the adapter and the count label, so callers must set handler_num and curPage before
 * each getList. An RxBus event tagged REFRESH_CUSTOMER_LIST reloads page one.
 */
package com.briravia.caigou.pushhand.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.MyCustomerAdapter;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.pushhand.helper.CustomerListHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

public class CustomerActivity extends BasePushActivity implements View.OnClickListener, CustomerListHelper.CuseomerListCallBack {
    @ViewInject(R.id.recycleview)
    LRecyclerView recyclerView;
    @ViewInject(R.id.tv_cur_customer_num)
    TextView tv_cur_customer_num;
    @ViewInject(R.id.tv_time)
    TextView tv_time;
    @ViewInject(R.id.tv_consume)
    TextView tv_consume;
    @ViewInject(R.id.iv_time)
    ImageView iv_time;
    @ViewInject(R.id.iv_consume)
    ImageView iv_consume;
    @ViewInject(R.id.rel_join_time)
    RelativeLayout rel_join_time;
    @ViewInject(R.id.rel_consume_price)
    RelativeLayout rel_consume_price;
    @ViewInject(R.id.view_time)
    View view_time;
    @ViewInject(R.id.view_consume)
    View view_consume;
    @ViewInject(R.id.linear_share)
    LinearLayout linear_share;
    @ViewInject(R.id.linear_message)
    LinearLayout linear_message;
    @ViewInject(R.id.rel_no_order)
    RelativeLayout rel_no_order;

    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private MyCustomerAdapter mAdapter;
    /**
     * Rows shown by the adapter and read by position in CustomerWindow; changed in place, and only
     * inside the Handler.
     */
    private List<ClientInfo> dataList = new ArrayList<>();
    /**
     * Staging buffer filled by addSucc with the latest page, then copied into dataList by the
     * Handler.
     */
    private List<ClientInfo> cache_dataList = new ArrayList<>();
    /**
     * One-based page number; advanced before a load-more request and stepped back when that page
     * comes back empty or fails.
     */
    private int curPage = 1;
    /**
     * Holds totalNum from the last successful reply and is passed to refreshComplete on every
     * outcome.
     */
    private int pageSize;
    private Handler handler;
    /**
     * Selects how the next reply is applied: 1 replaces dataList, 2 appends to it; sent as the
     * Handler message's what.
     */
    private int handler_num = 1;
    private CustomerListHelper helper;
    /**
     * Direction of the last time sort; starts true to match the default "timedown" in curSort.
     */
    private boolean isTimeDown = true;
    /**
     * Direction of the last spend sort; false means the next spend tap asks for "moneydown".
     */
    private boolean isPriceDown = false;
    /**
     * One of "timedown", "timeup", "moneydown" or "moneyup"; reused by refresh, load-more and the
     * RxBus refresh so paging keeps the chosen order.
     */
    private String curSort;
    private CustomerWindow popWindow;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and above the status bar is made translucent and tinted black.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.black);
        }
        setContentView(R.layout.activity_push_customer);
        // Pads the top bar down by the status-bar height so it isn't drawn under the translucent
        // bar; must follow setContentView so lin_top exists.
        if (Build.VERSION.SDK_INT >= 19) {
            LinearLayout lin_top = (LinearLayout) findViewById(R.id.lin_top);
            lin_top.setPadding(0, MyUtil.getStatusHeight(CustomerActivity.this), 0, 0);
        }
        x.view().inject(this);
        initView();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        helper = new CustomerListHelper(this, this);
        curSort = "timedown";//默认按时间倒序

        // dataList itself is handed to the adapter and later changed in place;
        // notifyDataSetChanged on the LRecyclerViewAdapter wrapper is what redraws the rows.
        mAdapter = new MyCustomerAdapter(CustomerActivity.this, dataList);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray,R.color.font_middle,R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.recycleview_small_item)
                .setColorResource(R.color.bg_push)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        // Initial header state matches curSort: time column selected with the down arrow, spend
        // column neutral.
        tv_time.setSelected(true);
        view_time.setVisibility(View.VISIBLE);
        iv_time.setBackgroundResource(R.mipmap.icon_push_sort_down);
        iv_consume.setBackgroundResource(R.mipmap.icon_push_sort_default);

        showLoadingDialog(getString(R.string.hand_net_loading_text));
        // First request: curPage is 1 and handler_num still has its initial 1, so the reply
        // replaces the list.
        helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);

        initHandler();
        initViewEvent();
    }

    private void initViewEvent() {
        rel_join_time.setOnClickListener(this);
        rel_consume_price.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_message.setOnClickListener(this);

        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A new popup is built for each tap, filled from dataList at the tapped position.
                popWindow = new CustomerWindow(CustomerActivity.this,position);
                popWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page one in replace mode, keeping the current sort.
                handler_num = 1;
                curPage = 1;
                helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);
            }
        });
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more switches to append mode and asks for the next page; addSucc or addFail
                // roll curPage back if nothing usable comes back.
                handler_num = 2;
                curPage++;
                helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);
            }
        });
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Case 1 replaces the rows with the staged page; case 2 below appends it
                        // instead.
                        dataList.clear();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        // The count is the number of rows loaded so far, not totalNum: after pages
                        // of 10 and 4 rows it reads 14.
                        tv_cur_customer_num.setText("当前客户共" + dataList.size() + "人");
                        break;
                    case 2:
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        tv_cur_customer_num.setText("当前客户共" + dataList.size() + "人");
                        break;
                    case 3:
                        // Case 3 is an empty or failed load-more: the footer stops loading and a
                        // toast appears, while the rows already shown stay.
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(CustomerActivity.this, getString(R.string.hand_goods_tip_10));
                        break;
                    case 4:
                        // Case 4 is an empty or failed first page: the list is hidden and the
                        // empty-state view shown.
                        recyclerView.refreshComplete(pageSize);
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_message:
                Intent intent = new Intent(CustomerActivity.this,RequestActivity.class);
                startActivity(intent);
                break;
            // Tapping the time header resets the spend direction, so the next spend tap starts at
            // "moneydown". The time direction toggles: with isTimeDown true the request is
            // "timeup" and the flag turns false; the next tap asks for "timedown".
            case R.id.rel_join_time:
                isPriceDown = false;
                clearState();
                handler_num = 1;
                curPage = 1;
                tv_time.setSelected(true);
                view_time.setVisibility(View.VISIBLE);
                if (isTimeDown) {
                    curSort = "timeup";
                    iv_time.setBackgroundResource(R.mipmap.icon_push_sort_up);
                    isTimeDown = false;
                } else {
                    curSort = "timedown";
                    iv_time.setBackgroundResource(R.mipmap.icon_push_sort_down);
                    isTimeDown = true;
                }
                showLoadingDialog();
                helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);
                break;
            case R.id.rel_consume_price:
                // Mirror of the time branch: clearing isTimeDown makes a later time tap ask for
                // "timedown". From isPriceDown false the request is "moneydown" and the flag turns
                // true; the next tap asks for "moneyup".
                isTimeDown = false;
                clearState();
                handler_num = 1;
                curPage = 1;
                tv_consume.setSelected(true);
                view_consume.setVisibility(View.VISIBLE);
                if (isPriceDown) {
                    curSort = "moneyup";
                    iv_consume.setBackgroundResource(R.mipmap.icon_push_sort_up);
                    isPriceDown = false;
                } else {
                    curSort = "moneydown";
                    iv_consume.setBackgroundResource(R.mipmap.icon_push_sort_down);
                    isPriceDown = true;
                }
                showLoadingDialog();
                helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);
                break;
        }
    }

    /**
     * Resets both headers to unselected with neutral icons; callers then mark the tapped one.
     */
    private void clearState(){
        tv_time.setSelected(false);
        view_time.setVisibility(View.INVISIBLE);
        tv_consume.setSelected(false);
        view_consume.setVisibility(View.INVISIBLE);
        iv_time.setBackgroundResource(R.mipmap.icon_push_sort_default);
        iv_consume.setBackgroundResource(R.mipmap.icon_push_sort_default);
    }


    /**
     * Full-screen popup inflated from popup_window_customer and filled from dataList at the given
     * position. Tapping the backdrop (linear_all) dismisses it. Being focusable with a non-null
     * background lets it handle outside touches and the back key.
     */
    public class CustomerWindow extends PopupWindow {
        private View mMenuView;
        private LinearLayout linear_all,linear_card,linear_company;
        private CircleImageView iv_head;
        private TextView tv_customer_name,tv_phone,tv_price,tv_identity_type,tv_customer_company,tv_customer_address,tv_customer_join_time;
        private ImageView iv_invite;

        public CustomerWindow(Activity context, int position) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_customer, null);

            linear_all = (LinearLayout) mMenuView.findViewById(R.id.linear_all);
            linear_card = (LinearLayout) mMenuView.findViewById(R.id.linear_card);
            iv_head = (CircleImageView) mMenuView.findViewById(R.id.iv_head);
            tv_customer_name = (TextView) mMenuView.findViewById(R.id.tv_customer_name);
            tv_phone = (TextView) mMenuView.findViewById(R.id.tv_phone);
            tv_price = (TextView) mMenuView.findViewById(R.id.tv_price);
            tv_identity_type = (TextView) mMenuView.findViewById(R.id.tv_identity_type);
            iv_invite = (ImageView) mMenuView.findViewById(R.id.iv_invite);
            tv_customer_company = (TextView) mMenuView.findViewById(R.id.tv_customer_company);
            tv_customer_address = (TextView) mMenuView.findViewById(R.id.tv_customer_address);
            tv_customer_join_time = (TextView) mMenuView.findViewById(R.id.tv_customer_join_time);
            linear_company = (LinearLayout) mMenuView.findViewById(R.id.linear_company);

            if(dataList==null){}
            else{
                ClientInfo bean = dataList.get(position);
                tv_customer_name.setText(bean.getName());
                tv_phone.setText(bean.getPhone());
                // Amounts up to 10000 go through kp2Num unchanged; larger ones are divided by
                // 10000 and suffixed 万 (ten thousand), so exactly 10000 still shows in full.
                if(bean.getMoney()<=10000){
                    tv_price.setText("¥"+NumberUitls.kp2Num(bean.getMoney()));
                }else {
                    tv_price.setText("¥"+NumberUitls.kp2Num(bean.getMoney()/10000)+"万");
                }
                // User type 1 shows the personal label and 2 the enterprise label; any other value
                // leaves the layout's own text.
                if(bean.getUserType()==1){
                    tv_identity_type.setText(getString(R.string.hand_authentication_personal_user));
                }else if(bean.getUserType()==2){
                    tv_identity_type.setText(getString(R.string.hand_authentication_enterprise_user));
                }
                // The invite badge is hidden when the value is null, the literal string "null" or
                // empty; the company row below uses the same test.
                if(bean.getInvite()==null||bean.getInvite().equals("null")||bean.getInvite().equals("")){
                    iv_invite.setVisibility(View.GONE);
                }else {
                    iv_invite.setVisibility(View.VISIBLE);
                }
                if(bean.getEnterpriseName()==null||bean.getEnterpriseName().equals("null")||bean.getEnterpriseName().equals("")){
                    linear_company.setVisibility(View.GONE);
                }else {
                    linear_company.setVisibility(View.VISIBLE);
                    tv_customer_company.setText(bean.getEnterpriseName());
                }
                tv_customer_address.setText(bean.getAddress());
                tv_customer_join_time.setText(bean.getCreatedTime());
                // The avatar URL gets an image-processing query asking the server for a copy
                // resized to 150 pixels wide.
                Glide.with(CustomerActivity.this).load(dataList.get(position).getHead()+"?x-oss-process=image/resize,w_" +
                        "150").into(iv_head);
            }

            linear_all.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // Swallows clicks on the card so only taps outside it close the popup
            linear_card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
            setContentView(mMenuView);
            setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimBottom);
            setBackgroundDrawable(new BitmapDrawable());
        }
    }

    /**
     * RxBus handler run on the main thread; the string payload is ignored and the list is reloaded
     * from page one in replace mode with the current sort.
     */
    @Subscribe(
            tags = {
                    @com.hwangjr.rxbus.annotation.Tag("REFRESH_CUSTOMER_LIST")
            },
    thread = EventThread.MAIN_THREAD
    )
    public void refreshList(String str){
        handler_num = 1;
        curPage = 1;
        helper.getList(PropertyConfig.getInstance(CustomerActivity.this).getInt("USER_ID"), "1", curPage, curSort);
    }

    //客户列表请求成功
    @Override
    public void addSucc(List<ClientInfo> list,int totalNum,int totalPage) {
        hideDialog();
        pageSize = totalNum;
        if(list.size()>0){
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_dataList.clear();
            cache_dataList.addAll(list);
            handler.sendEmptyMessage(handler_num);
        }else{
            // An empty page past the first rolls curPage back so the next scroll asks for the same
            // page again: an empty page 3 sets curPage to 2, and the next load-more requests 3.
            if(curPage!=1){
                curPage--;
                handler.sendEmptyMessage(3);
            }else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addFail(String msg) {
        hideDialog();
        MyUtil.Tosi(CustomerActivity.this,msg);
        if(curPage!=1){
            curPage--;
            handler.sendEmptyMessage(3);
        }else {
            handler.sendEmptyMessage(4);
        }
    }
}

/*
 * Lists every purchase order of the current store in a paged pull-to-refresh list, and opens an
 * order's detail screen when a row is tapped. Each request goes through PurchaseHelper with the
 * stored STORE_ID and curPage, and its results come back through addPurchaseListSucc or
 * addPurchaseListFail. Those callbacks stage the rows in cache_dataList and post a message code to
 * the Handler. The Handler then replaces or appends dataList, ends the list's loading state, and
 * rolls back the page or shows the empty view. handler_num and curPage must be set before each
 * request, because the callbacks read them to choose the message.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.OrderTotalAdapter;
import com.briravia.caigou.pushhand.bean.StorePurchaseOrder;
import com.briravia.caigou.pushhand.helper.PurchaseHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 流程：
    * 查看该店铺所有的约货单，能进入单个约货单中查看详情
 */

public class OrderTotalActivity extends BasePushActivity implements View.OnClickListener , PurchaseHelper.PurchaseListCallBack {

    @ViewInject(R.id.recycleview)
    LRecyclerView recyclerView;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.rel_no_data)
    RelativeLayout rel_no_data;

    /**
     * 1-based page number sent with every request. Load-more raises it first, and message 3 lowers
     * it again when that page comes back empty or fails.
     */
    private int curPage = 1;//当前页吗
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Size value reported by the helper with the last successful or empty result. The Handler
     * passes it to refreshComplete for every message code.
     */
    private int pageSize;
    private Handler handler;
    /**
     * Message code for the next non-empty result: 1 replaces the list (initial load or
     * pull-to-refresh) and 2 appends to it (load-more).
     */
    private int handler_num = 1;

    /**
     * Backing list shared with OrderTotalAdapter, so it is changed in place and never reassigned.
     */
    private List<StorePurchaseOrder> dataList = new ArrayList<>();
    /**
     * Holds the last received page only until the Handler copies it into dataList.
     */
    private List<StorePurchaseOrder> cache_dataList = new ArrayList<>();
    private PurchaseHelper helper;
    private OrderTotalAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_order_total);
        x.view().inject(this);
        initView();
    }

    private void initView() {

        helper = new PurchaseHelper(this, this);

        mAdapter = new OrderTotalAdapter(this, dataList);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.default_divider_height)
                .setColorResource(R.color.push_line)
                .build();
        recyclerView.addItemDecoration(divider);
        //设置为线性布局
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        initHandler();
        initViewEvent();
        //数据请求
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        // The first request uses page 1, and handler_num starts at 1, so its result replaces the
        // still-empty list.
        helper.getPurchaseOrderList(PropertyConfig.getInstance(this).getInt("STORE_ID"), curPage);
    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        //设置item点击事件
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                //跳到该约货单的详情
                Intent intent = new Intent(OrderTotalActivity.this , PurchaseTotalActivity .class);
                // The position indexes dataList directly because the wrapped OrderTotalAdapter was
                // built on that same list.
                intent.putExtra("StorePurchaseOrderId" , dataList .get(position) .getStorePurchaseOrderId());
                startActivity(intent);
            }
        });
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 in replace mode, so a later result clears the
                // old rows before adding the new ones.
                handler_num = 1;
                curPage = 1;
                helper.getPurchaseOrderList(PropertyConfig.getInstance(OrderTotalActivity.this).getInt("STORE_ID"), curPage);
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load-more moves to the next page before requesting it. For example, curPage goes
                // from 1 to 2; if page 2 is empty or fails, message 3 sets it back to 1 so the
                // next attempt asks for page 2 again.
                handler_num = 2;
                curPage++;
                helper.getPurchaseOrderList(PropertyConfig.getInstance(OrderTotalActivity.this).getInt("STORE_ID"), curPage);
            }
        });
    }

    private void initHandler() {
        // Handler() is created during onCreate, so these messages run on the main thread, where
        // the list and views may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        //刷新数据
                        dataList .clear();
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        //加载更多
                        dataList.addAll(cache_dataList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Undoes the increment made by load-more and shows the no-more-data hint.
                        curPage--;
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(OrderTotalActivity.this, getString(R.string.hand_goods_tip_10));
                        break;
                    case 4:
                        //无数据页面
                        recyclerView.refreshComplete(pageSize);
                        // The empty view appears only if nothing was loaded before. A refresh that
                        // returns no rows leaves the old rows visible, because dataList is not
                        // cleared on this path.
                        if (dataList.isEmpty()) {
                            rel_no_data.setVisibility(View.VISIBLE);
                            recyclerView.setVisibility(View.GONE);
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back:
                finish();//退出
                break;
        }
    }

    @Override
    public void addPurchaseListSucc(List<StorePurchaseOrder> data, int size) {
        hideDialog();
        pageSize = size;
        if (data.size() > 0) {
            rel_no_data.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            //有数据
            cache_dataList .clear();
            cache_dataList .addAll(data);
            // handler_num picks case 1 or case 2, depending on whether this page came from a
            // refresh or a load-more.
            handler .sendEmptyMessage(handler_num);
        } else {
            //无数据，设置下状态
            if (curPage != 1) {
                handler.sendEmptyMessage(3);
            } else {
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addPurchaseListFail(String msg) {
        hideDialog();
        MyUtil.Tosi(OrderTotalActivity.this, msg);
        //无数据，设置下状态
        if (curPage != 1) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(4);
        }
    }
}

/*
 * Shows the user's refund orders in a pull-to-refresh list, loaded from the server page by page
 * with 20 rows per request. findOrderRefundList posts the request; its callback copies a non-empty
 * page into cache_orderList and sends message 1 to replace the shown rows or message 2 to append
 * them, and the Handler applies that to orderList and the adapter. curPage tracks the last
 * requested page: pull-down and the CHANGE_PAID_STATE broadcast reset it to 1, pull-up increments
 * it, and loadFailed rolls back a failed increment. refreshLogic enables pull-up only after a full
 * page arrives.
 */
package com.briravia.caigou.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briravia.caigou.R;
import com.briravia.caigou.adapter.OrderReturnAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.RefundBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class OrderReturnListActivity extends BaseActivity implements View.OnClickListener {

    private OrderReturnAdapter adapter;
    private Handler handler;
    /**
     * Backs the adapter; after construction only the Handler changes it, and row clicks read from
     * it.
     */
    private List<RefundBean> orderList = new ArrayList<>();
    /**
     * Staging buffer filled by the network callback and copied into orderList by the Handler; it
     * is cleared before each fill, so it holds only the latest page.
     */
    private List<RefundBean> cache_orderList = new ArrayList<>();
    /**
     * Page number sent as pageNo, starting at 1.
     */
    private Integer curPage = 1;
    private int pageSize = 20;

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.list_return)
    PullToRefreshListView mPullToRefreshListView;
    @ViewInject(R.id.linear_no_order)
    LinearLayout linear_no_order;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_return_list);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        // Registered here and unregistered in onDestroy, so the receiver stays live for the whole
        // life of the activity.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_PAID_STATE");
        registerReceiver(broadcastReceiver, intentFilter);

        initHandler();

        linear_back.setOnClickListener(this);

        // Starts with pull-down only; refreshLogic opens pull-up once a page comes back full.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new OrderReturnAdapter(this, orderList);
        mPullToRefreshListView.setAdapter(adapter);
        mPullToRefreshListView
                .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(
                            AdapterView<?> parent,
                            View view,
                            int position,
                            long id) {

                        Intent intent = new Intent(
                                OrderReturnListActivity.this,
                                RefundDetailActivity.class);
                        // Positions here run one ahead of orderList indexes, so position 1 opens
                        // orderList.get(0).
                        intent.putExtra("refundId", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }
                });
        mPullToRefreshListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
                    @Override
                    public void onPullDownToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        /**
                         * 下拉刷新
                         */
                        curPage = 1;
                        findOrderRefundList(curPage, 1);
                    }

                    @Override
                    public void onPullUpToRefresh(
                            PullToRefreshBase<ListView> refreshView) {

                        /**
                         * 上拉加载更多
                         */
                        curPage++;
                        // Message 2 appends the next page; if the request fails, loadFailed undoes
                        // the increment.
                        findOrderRefundList(curPage, 2);
                    }

                });
        // The first load uses message 1, so its rows replace the empty list.
        findOrderRefundList(curPage, 1);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.linear_back:
                finish();
                break;
        }
    }
    /**
     * Treats a short page as the last one. With pageSize 20, a page of 20 rows switches to BOTH so
     * pull-up can load more, while 13 rows switch back to pull-down only.
     */
    private void refreshLogic(List mlist,PullToRefreshListView mPullToRefreshListView,int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }
    private void initHandler() {

        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);

                // Message 1 replaces the shown rows with the new page; message 2 appends it, or,
                // when the page was empty, shows a last-page toast and keeps the current rows.
                switch (msg.what) {
                    case 1:
                        hideDialog();
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2:
                        hideDialog();
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_orderList.size() > 0) {
                            refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                            orderList.addAll(cache_orderList);
                            adapter.notifyDataSetChanged();
                        } else {
                            MyUtil.Tosi(OrderReturnListActivity.this, "最后一页了");
                        }
                        break;

                    default:
                        break;
                }
            }
        };


    }

    /**
     * handler_num selects how the Handler merges the page, 1 to replace and 2 to append; userId
     * comes from the stored USER_ID setting.
     */
    private void findOrderRefundList(Integer pageNo, final Integer handler_num) {
        showLoadingDialog("正在加载");

        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt(
                "USER_ID"));
        map.put("pageNo", pageNo);
        map.put("pageSize", pageSize);
        Call<ExampleList<RefundBean>> call;
        call = HttpMethods.getInstance().getGitHubService().getRefundOrderList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<RefundBean>>() {

            @Override
            public void onResponse(Call<ExampleList<RefundBean>> call, Response<ExampleList<RefundBean>> response) {
                hideDialog();
                // An unsuccessful HTTP response leaves the list views as they were.
                if (response.isSuccessful()) {
                    // A non-zero code shows the server's message and is treated as a failed load.
                    if (response.body().getCode() == 0) {
                        if (response.body().getData().size()>0) {
                            linear_no_order.setVisibility(View.GONE);
                            mPullToRefreshListView.setVisibility(View.VISIBLE);
                            cache_orderList.clear();
                            cache_orderList.addAll(response.body().getData());
                            handler.sendEmptyMessage(handler_num);
                        } else if (handler_num == 2) {
                            // An empty further page keeps the loaded list
                            cache_orderList.clear();
                            handler.sendEmptyMessage(handler_num);
                        } else {
                            // An empty first page hides the list and shows the no-order view; no
                            // message is sent, so orderList keeps its old rows behind the hidden
                            // list.
                            mPullToRefreshListView.setVisibility(View.GONE);
                            linear_no_order.setVisibility(View.VISIBLE);
                            mPullToRefreshListView.onRefreshComplete();
                        }
                    } else {
                        MyUtil.Tosi(OrderReturnListActivity.this, response.body().getMessage());
                        loadFailed(handler_num);
                    }
                } else {
                    loadFailed(handler_num);
                }

            }

            @Override
            public void onFailure(Call<ExampleList<RefundBean>> call, Throwable t) {
                //网络失败或请求失败
                hideDialog();
                // Any network failure shows the empty view, even when it happens while appending
                // to a list that already has rows.
                mPullToRefreshListView.setVisibility(View.GONE);
                linear_no_order.setVisibility(View.VISIBLE);
                loadFailed(handler_num);
            }
        });

    }

    /**
     * For an append, the page number steps back so the next pull-up asks for the same page again:
     * curPage 3 fails and becomes 2, and the next pull-up requests 3 again.
     */
    private void loadFailed(int handler_num) {
        if (handler_num == 2) {
            curPage--;
        }
        mPullToRefreshListView.onRefreshComplete();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 and replaces the rows, as a pull-down does.
            curPage = 1;
            findOrderRefundList(curPage, 1);
        }
    };
}

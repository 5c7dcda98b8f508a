/*
 * Shows the user's orders whose status is MERCHANT_UNDELIVERY in a pull-to-refresh list, loading
 * them one page at a time from the order-list service. findOrderList sends the request, and its
 * callback copies the returned page into cache_orderList, then posts message 1 or 2 to the
 * handler. Message 1 replaces the shown rows and message 2 appends them to orderList, the list the
 * adapter reads. Page 1 is reloaded on pull-down, on the RxBus tag REFRESH_MY_ORDER and on the
 * CHANGE_PAID_STATE broadcast. Tapping a row opens a detail screen chosen from the order's
 * category and status.
 */
package com.briravia.caigou.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.CommonCompletedActivity;
import com.briravia.caigou.activity.CommonWaitGetActivity;
import com.briravia.caigou.activity.CommonWaitPayActivity;
import com.briravia.caigou.activity.CommonWaitSendActivity;
import com.briravia.caigou.activity.ContinuePayFinalActivity;
import com.briravia.caigou.activity.ContinuePayFrontActivity;
import com.briravia.caigou.adapter.AllOrderAdapter2;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderListBean2;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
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
 * 待发货对应的订单
 */

public class WaitSendFragment extends BaseFragment {
    public static final String TAG = WaitSendFragment.class.getSimpleName();
    private View rootView;
    private LinearLayout linear_no_order;
    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Rows the adapter displays; the adapter holds this same instance, so it is only changed in
     * place with clear and addAll, never reassigned.
     */
    private List<OrderListBean2> orderList = new ArrayList<>();
    /**
     * Holds the page from the latest successful response until the handler merges it into
     * orderList on the main thread.
     */
    private List<OrderListBean2> cache_orderList = new ArrayList<>();
    private AllOrderAdapter2 adapter;
    /**
     * Page last requested; pull-up raises it before the request, and a failed pull-up lowers it
     * again so the next pull-up asks for the same page.
     */
    private Integer curPage = 1;
    /**
     * Page size reported by the server, stored before the handler message is sent so that
     * refreshLogic compares against the current value.
     */
    private int pageSize;
    private Handler handler;
    //布尔变量来保存Fragment的可见性状态
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_all, null);
        initView();
        // Registration lets refreshOrder receive REFRESH_MY_ORDER events; onDestroyView
        // unregisters, so each created view registers once.
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_PAID_STATE");//给广播添加匹配的action
        // Receiver is registered on the host activity, not the fragment, and onDestroyView removes
        // it from the same activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // Handler must exist before the first findOrderList call, because the response callback
        // posts to it.
        initHandler();
        linear_no_order = (LinearLayout) rootView.findViewById(R.id.linear_no_order);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_paid);
        // Starts with pull-down only; refreshLogic switches to BOTH once a full page arrives,
        // which enables pull-up loading.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new AllOrderAdapter2(getActivity(), orderList);
        mPullToRefreshListView.setAdapter(adapter);
        initViewEvent();
        curPage = 1;
        // First load uses mode 1, so the result replaces orderList rather than appending.
        findOrderList(curPage, 1);
    }

    private void initViewEvent() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // PullToRefreshListView adds a header row to its inner list, so the tapped row's
                // order sits at position - 1; categories 1, 3 and 4 share one routing table,
                // category 5 has its own, and any other category opens nothing.
                if (orderList.get(position - 1).getOrderCategory() == 1 || orderList.get(position - 1).getOrderCategory() == 3
                        || orderList.get(position - 1).getOrderCategory() == 4) {
                    // Routing for categories 1, 3 and 4: unpaid opens the pay screen, awaiting
                    // delivery opens the send screen, and awaiting receipt or received opens the
                    // receive screen.
                    if ("USER_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("MERCHANT_UNDELIVERY".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNRECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("RECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("CANCEL".equals(orderList.get(position - 1).getStatus())) {
                        // CANCEL and CLOSED both open the pay screen with state "cancel", which is
                        // the only thing telling it that the order is no longer payable.
                        Intent intent = new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "cancel");
                        startActivity(intent);
                    } else if ("CLOSED".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "cancel");
                        startActivity(intent);
                    } else {
                        // Any status not matched above opens the send screen for these categories.
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }
                } else if (orderList.get(position - 1).getOrderCategory() == 5) {
                    // Category 5 is paid in two parts: an unpaid deposit goes to the front-payment
                    // screen, while USER_UNPAYMENT goes to the final-payment screen together with
                    // the order's payOrNot value.
                    if ("DEPOSIT_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), ContinuePayFrontActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), ContinuePayFinalActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("payOrNot", orderList.get(position - 1).getPayOrNot());
                        startActivity(intent);
                    } else if ("MERCHANT_UNDELIVERY".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNRECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("RECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("CANCEL".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "cancel");
                        startActivity(intent);
                    } else if ("CLOSED".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "cancel");
                        startActivity(intent);
                    } else {
                        // For category 5, any other status falls through to the completed screen
                        // rather than the send screen used by the other categories.
                        Intent intent = new Intent(getActivity(), CommonCompletedActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "已完成");
                        startActivity(intent);
                    }
                }
            }
        });
        // OnRefreshListener2 separates the two gestures, so pull-down and pull-up can use
        // different pages and handler modes.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                curPage = 1;
                // Pull-down restarts from page 1 in replace mode, discarding appended pages.
                findOrderList(curPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-up asks for the next page in append mode; for example, from page 2 it
                // requests page 3.
                curPage++;
                findOrderList(curPage, 2);
            }
        });

    }

    //记录Fragment当前是否对用户可见
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Visibility is read back after super, and findOrderList uses it to decide whether to show
        // the loading dialog.
        if (this.getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    //接收事件-订单状态改变
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("REFRESH_MY_ORDER")
            }
    )
    public void refreshOrder(String content) {
        // Reloads page 1 in replace mode and restarts paging from there.
        curPage = 1;
        findOrderList(curPage, 1);
    }

    /**
     * 上拉加载下拉刷新的公共设置
     *
     * @param mlist               当前页返回的数据
     * @param mPullToRefreshListView      控件
     * @param cpageSize           当前服务器返回的pagesize大小
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        // A page shorter than the server's page size is taken as the last one; for example, with a
        // pageSize of 10, 7 rows leave only pull-down, while 10 rows enable pull-up as well.
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initHandler() {
        // Message codes match the handler_num argument of findOrderList: 1 replaces the list and 2
        // appends to it.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1://刷新
                        // Clearing then adding keeps the adapter's list instance while swapping
                        // its contents for the new first page.
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                        adapter.notifyDataSetChanged();
                        // Stops the pull spinner after the adapter has been told about the new
                        // rows.
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2://滑动
                        mPullToRefreshListView.onRefreshComplete();
                        // An empty appended page adds no rows and leaves the mode unchanged, so
                        // the user only sees a last-page toast.
                        if (cache_orderList.size() > 0) {
                            refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                            orderList.addAll(cache_orderList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The message can arrive after the fragment has left its activity, so
                            // the toast is shown only while an activity is attached.
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        break;
                }
            }
        };
    }

    private void findOrderList(final Integer pageNo, final Integer handler_num) {
        Map<String, Object> map = new HashMap<>();
        // Request is tied to the stored USER_ID and always filtered to orders awaiting merchant
        // delivery.
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("pageNo", pageNo);
        map.put("orderStatus", "MERCHANT_UNDELIVERY");
        // Dialog is shown only when the fragment is visible and no pull spinner is running, so a
        // pull gesture does not show two loading indicators.
        if (isVisible) {
            if (!mPullToRefreshListView.isRefreshing()) {
                showLoadingDialog(getActivity(), "正在加载");
            }
        }
        Call<ExampleList<OrderListBean2>> call = HttpMethods.getInstance().getGitHubService().getMyOrderList(map);
        call.enqueue(new Callback<ExampleList<OrderListBean2>>() {

            @Override
            public void onResponse(Call<ExampleList<OrderListBean2>> call, Response<ExampleList<OrderListBean2>> response) {
                hideDialog();
                // Success with rows: shows the list instead of the no-order view, caches the page,
                // records the page size, then lets the handler merge the page on the main thread.
                if (response.isSuccessful() && response.body().getCode() == 0 && response.body().getData().size() > 0) {
                    linear_no_order.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    cache_orderList.clear();
                    cache_orderList.addAll(response.body().getData());
                    pageSize = response.body().getPage().getPageSize();
                    handler.sendEmptyMessage(handler_num);
                } else if (handler_num == 2 && response.isSuccessful() && response.body().getCode() == 0) {
                    //上拉加载没有更多数据时保留已有列表
                    cache_orderList.clear();
                    // With the cache emptied, message 2 shows the last-page toast and keeps the
                    // existing rows; curPage stays at the empty page's number.
                    handler.sendEmptyMessage(handler_num);
                } else {
                    // An error code while paging keeps the loaded rows; an error code or an empty
                    // result on a replace load hides the list and shows the no-order view.
                    mPullToRefreshListView.onRefreshComplete();
                    if (handler_num == 2) {
                        // Undoes the increment from onPullUpToRefresh; for example, a failed page
                        // 3 sets curPage back to 2.
                        curPage--;
                    } else {
                        // On a replace load, an error code or an empty result hides the list and
                        // shows the no-order view.
                        mPullToRefreshListView.setVisibility(View.GONE);
                        linear_no_order.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderListBean2>> call, Throwable t) {
                hideDialog();
                // A network failure keeps any loaded rows so the user can pull again; only an
                // empty list is replaced with the no-order view.
                mPullToRefreshListView.onRefreshComplete();
                if (handler_num == 2) {
                    curPage--;
                } else if (orderList.isEmpty()) {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    linear_no_order.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    /**
     * Asks the server to set the given order to COMPLETED for the stored user, and on success
     * reloads page 1 in replace mode; a failed request changes nothing on screen.
     */
    private void changOrderState(Integer orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("orderStatus", "COMPLETED");
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    // Passes page 1 directly without resetting curPage.
                    findOrderList(1, 1);
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * 收到支付状态改变的广播后刷新列表，
     * action与initView中intentFilter.addAction(String action)的参数相对应。
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reloads page 1 in replace mode and restarts paging from there.
            curPage = 1;
            // Broadcast reload mirrors refreshOrder, so a payment change seen elsewhere shows up
            // here from page 1.
            findOrderList(curPage, 1);
        }
    };

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes the activity receiver and the RxBus subscription registered in initView and
        // onCreateView, so a later view for this fragment can register them again without
        // duplicates.
        getActivity().unregisterReceiver(broadcastReceiver);
        RxBus.get().unregister(this);
    }
}

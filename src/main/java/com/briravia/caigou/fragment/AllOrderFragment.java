/*
 * Shows the user's orders in a pull-to-refresh list that is loaded page by page from a Retrofit
 * service. Every load goes through findOrderList. The first load, a pull down, a
 * "CHANGE_PAID_STATE" broadcast and a "REFRESH_MY_ORDER" RxBus event all ask for page 1 with
 * handler code 1, which replaces the list. A pull up moves curPage forward and asks with code 2,
 * which appends. A good response is copied into a Message whose Handler changes orderList on the
 * main thread, refreshes the adapter and sets the pull mode from the page size. Tapping a row
 * opens a detail screen chosen by the order's category and status string.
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
import retrofit2.Response;

/**
 * The broadcast receiver and the RxBus registration are made while the view is created and are
 * undone in onDestroyView, so each view lifetime registers once.
 */
public class AllOrderFragment extends BaseFragment {
    public static final String TAG = AllOrderFragment.class.getSimpleName();
    private View rootView;
    private List<OrderListBean2> orderList = new ArrayList<>();
    private List<OrderListBean2> cache_orderList = new ArrayList<>();
    /**
     * This is the 1-based page last requested. A failed or empty append moves it back so that the
     * next pull up asks for the same page again.
     */
    private Integer curPage = 1;
    private AllOrderAdapter2 adapter;
    private PullToRefreshListView mPullToRefreshListView;
    private Handler handler;
    /**
     * This is the page size from the last non-empty response. refreshLogic compares each new page
     * against it to tell whether more pages may follow.
     */
    private int pageSize;
    private LinearLayout linear_no_order;
    /**
     * This mirrors setUserVisibleHint. findOrderList shows the loading dialog only while it is
     * true.
     */
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_all, null);
        initView();
        // Registration comes after initView, so the first event can only arrive once the list and
        // adapter exist.
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        // A "CHANGE_PAID_STATE" broadcast reloads page 1 and replaces the whole list with it.
        intentFilter.addAction("CHANGE_PAID_STATE");
        // The receiver is registered on the host activity. onDestroyView removes it with the same
        // instance.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        initHandler();
        linear_no_order = (LinearLayout) rootView.findViewById(R.id.linear_no_order);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_paid);
        // Only pull down is allowed at first. refreshLogic enables pull up once a full page has
        // arrived.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // The adapter keeps orderList itself, so the handler must clear and add to this same list
        // and never reassign it.
        adapter = new AllOrderAdapter2(getActivity(), orderList);
        mPullToRefreshListView.setAdapter(adapter);
        initViewEvent();
        curPage = 1;
        findOrderList(curPage, 1);
    }

    private void initViewEvent() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Categories 1, 3 and 4 share one status-to-screen mapping, and category 5 has its
            // own. A row of any other category does nothing when tapped. Example: tapping the
            // first order gives position 1, which reads orderList index 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the pull-to-refresh header
                if (orderList.get(position - 1).getOrderCategory() == 1 || orderList.get(position - 1).getOrderCategory() == 3 || orderList.get(position - 1).getOrderCategory() == 4) {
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
                        // CANCEL and CLOSED both reuse the unpaid screen and add the "cancel"
                        // state extra.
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
                        // Any other status in these categories opens the awaiting-shipment screen.
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);

                    }
                } else if (orderList.get(position - 1).getOrderCategory() == 5) {
                    // Category 5 has two payment stages. DEPOSIT_UNPAYMENT opens the first-payment
                    // screen, and USER_UNPAYMENT opens the final-payment screen together with the
                    // order's payOrNot value.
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
                        // Any other category-5 status opens the completed screen with a fixed
                        // state label.
                        Intent intent = new Intent(getActivity(), CommonCompletedActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state", "已完成");
                        startActivity(intent);
                    }
                }
            }
        });
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull down always restarts at page 1 and replaces the whole list.
                curPage = 1;
                findOrderList(curPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page number goes up before the request is sent. If the page fails or comes
                // back empty, findOrderList moves it back. Example: curPage 2 becomes 3, page 3 is
                // empty, and curPage returns to 2.
                curPage++;
                findOrderList(curPage, 2);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    /**
     * Events are delivered on the main thread, so findOrderList may touch views directly. The
     * message text is not read.
     */
    @Subscribe(tags = {@Tag("REFRESH_MY_ORDER")}, thread = EventThread.MAIN_THREAD)
    public void refreshOrder(String message) {
        // Reloads page 1 and replaces the list. curPage is reset to match.
        curPage = 1;
        findOrderList(curPage, 1);
    }

    /**
     * This is a field, so the instance registered in initView is the same one unregistered in
     * onDestroyView.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses code 1 from page 1, so the list ends up holding only the first page.
            curPage = 1;
            findOrderList(curPage, 1);
        }
    };

    /**
     * 下拉刷新 上拉加载 业务
     *
     * @param mlist
     * @param mPullToRefreshListView
     * @param cpageSize
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        // A page shorter than the page size is the last one, so only pull down stays available. A
        // full page turns on pull up too. Example: with pageSize 10, a page of 7 items gives
        // PULL_FROM_START and a page of 10 gives BOTH. If the last page is exactly full, the next
        // pull up returns empty and the handler shows the last-page toast.
        if (mlist.size() < cpageSize) {//到了最后一页
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {//还有更多
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initHandler() {
        // The Handler is created in initView on the main thread, so handleMessage runs there as
        // well.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // msg.obj is its own list, built when the message was posted, so the page is read
                // from the message and not from whatever the callback last left in the shared
                // cache.
                cache_orderList.clear();
                cache_orderList.addAll((List<OrderListBean2>) msg.obj);
                switch (msg.what) {
                    case 1:
                        // Code 1 replaces the list with this page.
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2:
                        // Code 2 ends the pull-up indicator first. An empty page means no more
                        // orders, and the toast is skipped when the fragment is no longer
                        // attached.
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_orderList.size() > 0) {
                            refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                            orderList.addAll(cache_orderList);
                            adapter.notifyDataSetChanged();
                        } else {
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        break;
                }
            }
        };
    }

    /**
     * pageNo is 1-based. A message is posted only when the code is 0 and the page is non-empty, or
     * when an appended page comes back empty. A failed append, or a network failure while orders
     * are shown, keeps the list. Otherwise an empty page, an error code, or a network failure
     * instead hides the list and shows the empty layout.
     */
    private void findOrderList(Integer pageNo, final Integer handler_num) {
        // The request body carries the stored user id and the page number.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("pageNo", pageNo);
        if (isVisible) {
            // While the pull-to-refresh indicator is already showing, no second progress dialog is
            // opened.
            if (!mPullToRefreshListView.isRefreshing())
                showLoadingDialog(getActivity(), "正在加载");
        }
        // The call is asynchronous, and both callbacks hide the dialog before doing anything else.
        Call<ExampleList<OrderListBean2>> call = HttpMethods.getInstance().getGitHubService().getMyOrderList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<OrderListBean2>>() {
            @Override
            public void onResponse(Call<ExampleList<OrderListBean2>> call, Response<ExampleList<OrderListBean2>> response) {
                hideDialog();
                // An empty page or a nonzero code fails this check. The result then depends on
                // whether the request was an append.
                if (response.isSuccessful() && response.body().getCode() == 0 && response.body().getData().size() > 0) {
                    linear_no_order.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    // The page is copied into the message, so the handler reads this response
                    // even if another one arrives before it runs.
                    cache_orderList.clear();
                    cache_orderList.addAll(response.body().getData());
                    // The page size is taken from every non-empty response, so refreshLogic always
                    // compares against the latest value.
                    pageSize = response.body().getPage().getPageSize();
                    handler.obtainMessage(handler_num, new ArrayList<OrderListBean2>(cache_orderList)).sendToTarget();
                } else if (handler_num == 2) {
                    curPage--;
                    if (response.isSuccessful() && response.body().getCode() == 0) {
                        // A successful but empty append is sent as an empty list, so the handler
                        // shows the last-page toast.
                        handler.obtainMessage(handler_num, new ArrayList<OrderListBean2>()).sendToTarget();
                    } else {
                        mPullToRefreshListView.onRefreshComplete();
                    }
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                    mPullToRefreshListView.setVisibility(View.GONE);
                    linear_no_order.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderListBean2>> call, Throwable t) {
                hideDialog();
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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // This undoes the receiver registration made in initView. Without it, each new view would
        // add another receiver on the activity.
        getActivity().unregisterReceiver(broadcastReceiver);
        RxBus.get().unregister(this);
    }

    /**
     * 确认收货
     *
     * @param orderId
     */
    private void changOrderState(Integer orderId) {
        // Sends a COMPLETED status for the given order. On code 0 it reloads page 1 and replaces
        // the list. A failed call leaves the list as it is.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("orderStatus", "COMPLETED");
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    findOrderList(1, 1);
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }
}

/*
 * Shows the signed-in user's orders in the USER_UNRECEIPT status as a paged pull-to-refresh list
 * and opens a detail screen when a row is tapped. findOrderList sends an asynchronous request,
 * stores the returned page in cache_orderList and posts message 1 (replace) or 2 (append) to the
 * handler. The handler then moves the cached rows into orderList, which the adapter displays. Page
 * 1 is reloaded on first view creation, on pull-down, on a CHANGE_PAID_STATE broadcast, on a
 * REFRESH_MY_ORDER bus event and after a successful changOrderState. The broadcast receiver and
 * bus registration made while the view is created are undone in onDestroyView.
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

public class WaitGetFragment extends BaseFragment {

    public static final String TAG = WaitGetFragment.class.getSimpleName();
    private View rootView;

    private PullToRefreshListView mPullToRefreshListView;
    /**
     * Backing list handed to the adapter; it is only cleared and refilled in place, because the
     * adapter keeps this same reference.
     */
    private List<OrderListBean2> orderList = new ArrayList<>();
    /**
     * Staging copy of the most recently received page, filled by the network callback and read by
     * the handler when it updates orderList.
     */
    private List<OrderListBean2> cache_orderList = new ArrayList<>();
    private AllOrderAdapter2 adapter;
    /**
     * Page most recently requested; pull-up increments it before the request and failures
     * decrement it, so a retried pull-up asks for the same page again.
     */
    private Integer curPage = 1;
    private Handler handler;
    private LinearLayout linear_no_order;
    /**
     * Page size reported by the last non-empty response; refreshLogic compares each page against
     * it to decide whether pull-up stays enabled.
     */
    private int pageSize;
    /**
     * Mirrors the user-visible hint and decides whether findOrderList may show its loading dialog.
     */
    protected boolean isVisible;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_all, null);
        initView();
        // Subscribes refreshOrder to the REFRESH_MY_ORDER tag; onDestroyView unregisters it.
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_PAID_STATE");
        // Registered on the host activity, so onDestroyView must unregister it from that same
        // activity.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        // The handler must exist before the first findOrderList call below, because the response
        // callback posts its result to it.
        initHandler();
        linear_no_order = (LinearLayout) rootView.findViewById(R.id.linear_no_order);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_paid);
        // Only pull-down is allowed at first; refreshLogic turns on pull-up once a full page has
        // been received.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        adapter = new AllOrderAdapter2(getActivity(), orderList);
        mPullToRefreshListView.setAdapter(adapter);
        initViewEvent();
        curPage = 1;
        // The first load always asks for page 1 in replace mode.
        findOrderList(curPage, 1);
    }

    private void initViewEvent() {

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The pull-to-refresh header occupies list position 0, so position 1 is orderList
                // index 0. Categories 1, 3 and 4 use the ordinary order screens, category 5 uses
                // the deposit flow, and a tap on any other category does nothing.
                if (orderList.get(position - 1).getOrderCategory()==1||orderList.get(position - 1).getOrderCategory()==3||orderList.get(position - 1).getOrderCategory()==4){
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
                    }
                    else if ("RECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }else if ("CANCEL".equals(orderList.get(position - 1).getStatus())){
                        Intent intent=new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state","cancel");
                        startActivity(intent);
                    }else if ("CLOSED".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent=new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state","cancel");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }
                }else if (orderList.get(position - 1).getOrderCategory()==5){
                    // Category 5 has an extra deposit stage: an unpaid deposit opens the
                    // front-payment screen, and an unpaid balance opens the final-payment screen.
                    if ("DEPOSIT_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), ContinuePayFrontActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), ContinuePayFinalActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        // The row's payOrNot value is forwarded so the final-payment screen
                        // receives it together with the order id.
                        intent.putExtra("payOrNot",orderList.get(position - 1).getPayOrNot());
                        startActivity(intent);
                    } else if ("MERCHANT_UNDELIVERY".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNRECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }
                    else if ("RECEIPT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), CommonWaitGetActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }else if ("CANCEL".equals(orderList.get(position - 1).getStatus())){
                        Intent intent=new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state","cancel");
                        startActivity(intent);
                    }else if ("CLOSED".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent=new Intent(getActivity(), CommonWaitPayActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state","cancel");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), CommonCompletedActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        intent.putExtra("state","已完成");
                        startActivity(intent);
                    }
                }
            }
        });

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Pull-down always restarts from page 1 and replaces the whole list.
                curPage = 1;
                findOrderList(curPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; findOrderList steps it back if that
                // page fails or, for a non-zero code, is rejected.
                curPage++;
                findOrderList(curPage, 2);
            }
        });
    }

    /**
     * A CHANGE_PAID_STATE broadcast reloads page 1 in replace mode.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            curPage = 1;
            findOrderList(curPage, 1);
        }
    };



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Mirrors the hint into isVisible so that loads running while the fragment is off screen
        // do not pop up the loading dialog.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    /**
     * Runs on the main thread for every REFRESH_MY_ORDER event; the string payload is ignored, and
     * the list is reloaded from page 1.
     */
    @Subscribe(
            tags = {
                    @Tag("REFRESH_MY_ORDER")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void refreshOrder(String data) {
        curPage = 1;
        findOrderList(curPage, 1);
    }

    /**
     * A page shorter than pageSize is taken as the last page. For example, with pageSize 10, a
     * 7-row page leaves only pull-down enabled, while a 10-row page enables both directions so
     * another page can be requested.
     */
    private void refreshLogic(List list, PullToRefreshListView mPullToRefreshListView, int pageSize) {
        if (list.size() < pageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initHandler() {
        // A Handler built without a Looper binds to the current thread's looper, which here is the
        // main thread that runs onCreateView, so handleMessage may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Replace mode: the visible list becomes exactly the cached page, and the pull
                    // mode is recomputed from that page's size.
                    case 1:
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                        adapter.notifyDataSetChanged();
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    // Append mode: a non-empty page is added after the rows already shown; an
                    // empty one means there are no further pages, and a last-page toast is shown
                    // instead.
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        if (cache_orderList.size() > 0) {
                            refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                            orderList.addAll(cache_orderList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The fragment may already be detached when the message runs, in which
                            // case there is no context for the toast.
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }
                        }
                        break;
                }
            }
        };
    }

    /***
     *
     * @param pageNo 第一次加载第一页，下拉到底无数据显示最后一页，
     * @param handlerNum 两种情况(1:表示首次加载或者下拉刷新，也可能是修改后自动刷新首屏，重新加载数据,2:表示底部加载下一页)
     */
    private void findOrderList(Integer pageNo, Integer handlerNum) {
        Map<String, Object> map = new HashMap<>();
        // The user id is read from the locally stored properties under USER_ID and sent with every
        // page request.
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("pageNo", pageNo);
        map.put("orderStatus", "USER_UNRECEIPT");
        // While the pull-to-refresh spinner is active it already shows progress, so the dialog is
        // added only for non-pull loads on a visible fragment.
        if (isVisible && !mPullToRefreshListView.isRefreshing()) {
            showLoadingDialog(getActivity(), "正在加载");
        }
        Call<ExampleList<OrderListBean2>> call = HttpMethods.getInstance().getGitHubService().getMyOrderList(map);
        call.enqueue(new retrofit2.Callback<ExampleList<OrderListBean2>>() {
            @Override
            public void onResponse(Call<ExampleList<OrderListBean2>> call, Response<ExampleList<OrderListBean2>> response) {
                hideDialog();
                // An empty or failed pull-up page keeps the list; any other response with no rows,
                // a non-zero code or an HTTP error hides the list and shows the empty-order view
                // instead.
                if (response.isSuccessful()&&response.body().getCode()==0&&response.body().getData().size()>0) {
                    linear_no_order.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    // Clearing first ensures the handler sees only this response's rows and never
                    // leftovers from an earlier page.
                    cache_orderList.clear();
                    cache_orderList.addAll(response.body().getData());
                    // The page size is taken from the response's paging data before the message is
                    // posted, because refreshLogic reads it in the handler.
                    pageSize = response.body().getPage().getPageSize();
                    handler.sendEmptyMessage(handlerNum);
                } else if (handlerNum == 2 && response.isSuccessful() && response.body().getCode() == 0) {
                    // An empty but successful pull-up page clears the cache, so handler case 2
                    // takes its empty branch and shows the last-page toast.
                    cache_orderList.clear();
                    handler.sendEmptyMessage(handlerNum);
                } else {
                    mPullToRefreshListView.onRefreshComplete();
                    if (handlerNum == 2) {
                        // Undoes the increment made by onPullUpToRefresh so the next pull-up
                        // requests the same page again.
                        curPage--;
                    } else {
                        mPullToRefreshListView.setVisibility(View.GONE);
                        linear_no_order.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderListBean2>> call, Throwable t) {
                // A transport failure stops both progress indicators before anything else, so
                // neither keeps spinning.
                hideDialog();
                mPullToRefreshListView.onRefreshComplete();
                if (handlerNum == 2) {
                    curPage--;
                }
                // Unlike the error branch in onResponse, a failure shows the empty-order view only
                // when no rows are loaded, so rows already on screen stay visible.
                if (orderList.isEmpty()) {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    linear_no_order.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Asks the server to set the given order to COMPLETED for the current user; on a zero response
     * code, page 1 is reloaded in replace mode, and any failure is ignored.
     */
    private void changOrderState(Integer orderId) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("orderStatus", "COMPLETED");
        map.put("orderId", orderId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().changeOrderState(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()&&response.body().getCode()==0) {
                    findOrderList(1, 1);
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the receiver and bus registrations made while the view was created, so no further
        // broadcasts or bus events reach this fragment.
        getActivity().unregisterReceiver(broadcastReceiver);
        RxBus.get().unregister(this);
    }
}

/*
 * Shows the current user's orders requested with status USER_UNPAYMENT as a paged pull-to-refresh
 * list, and opens a detail screen chosen by each order's category and status when a row is tapped.
 * findOrderList sends userId, pageNo and orderStatus; a good response is copied into
 * cache_orderList and pageSize, and a handler message then replaces orderList (code 1) or appends
 * to it (code 2). The adapter wraps the same orderList instance, so it is only changed in place.
 * curPage is shared paging state: pull-down resets it to 1, pull-up increments it, and a failed
 * pull-up takes it back. Reloads from page 1 also come from the CHANGE_PAID_STATE broadcast and
 * the REFRESH_MY_ORDER RxBus tag, both registered when the view is created and removed in
 * onDestroyView.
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

public class WaitPayFragment extends BaseFragment {
    public static final String TAG = WaitPayFragment.class.getSimpleName();
    private View rootView;
    private PullToRefreshListView mPullToRefreshListView;
    private Handler handler;
    private AllOrderAdapter2 adapter;
    /**
     * Rows the adapter displays; the adapter holds this same instance, so it is cleared and
     * refilled but never reassigned.
     */
    private List<OrderListBean2> orderList = new ArrayList<OrderListBean2>();
    /**
     * Holds only the page from the latest good response, between the network callback and the
     * handler message that copies it into orderList.
     */
    private List<OrderListBean2> cache_orderList = new ArrayList<OrderListBean2>();
    /**
     * Page number of the most recent request, starting at 1.
     */
    private Integer curPage = 1;
    private LinearLayout linear_no_order;
    /**
     * Mirrors the user-visible hint and is read only to decide whether a loading dialog is shown.
     */
    protected boolean isVisible;
    /**
     * Page size reported by the server in the last good response; refreshLogic compares the loaded
     * page against it.
     */
    private int pageSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the layout's root layout params are not applied against a
        // container.
        rootView = inflater.inflate(R.layout.fragment_order_all, null);
        initView();
        // Paired with the unregister in onDestroyView; without it refreshOrder never receives
        // REFRESH_MY_ORDER events.
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("CHANGE_PAID_STATE");
        // Registered against the host activity and unregistered in onDestroyView, so the activity
        // must still be attached at both points.
        getActivity().registerReceiver(broadcastReceiver, intentFilter);
        initHandler();
        linear_no_order = (LinearLayout) rootView.findViewById(R.id.linear_no_order);
        mPullToRefreshListView = (PullToRefreshListView) rootView.findViewById(R.id.list_paid);
        // Pull-up starts disabled; refreshLogic enables it only after a full page arrives.
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        adapter = new AllOrderAdapter2(getActivity(), orderList);
        mPullToRefreshListView.setAdapter(adapter);
        initViewEvent();
        curPage = 1;
        // First load uses code 1 so the result replaces the (empty) list.
        findOrderList(curPage, 1);

    }

    private void initViewEvent() {
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is offset by one for the pull-to-refresh header row
                if (orderList.get(position - 1).getOrderCategory() == 1 || orderList.get(position - 1).getOrderCategory() == 3 || orderList.get(position - 1).getOrderCategory() == 4) {
                    // Categories 1, 3 and 4 are routed by status; every branch passes the order id
                    // as PAID_ORDER_ID.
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
                        // CANCEL and CLOSED reuse the unpaid screen with the extra state set to
                        // cancel.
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
                        // Any other status for these categories falls back to the
                        // awaiting-delivery screen.
                        Intent intent = new Intent(getActivity(), CommonWaitSendActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    }
                } else if (orderList.get(position - 1).getOrderCategory() == 5) {
                    // Category 5 orders have a deposit step, so an unpaid deposit opens the
                    // first-payment screen; categories other than 1, 3, 4 and 5 do nothing on tap.
                    if ("DEPOSIT_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        Intent intent = new Intent(getActivity(), ContinuePayFrontActivity.class);
                        intent.putExtra("PAID_ORDER_ID", orderList.get(position - 1).getId());
                        startActivity(intent);
                    } else if ("USER_UNPAYMENT".equals(orderList.get(position - 1).getStatus())) {
                        // The final-payment screen also gets the order's payOrNot value.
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
                        // Any status not matched above opens the completed screen with a state
                        // text.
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
                // Pull-down always restarts from page 1 and replaces the list.
                curPage=1;
                findOrderList(curPage, 1);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; a failed or rejected response
                // decrements it, e.g. curPage 2 becomes 3, the call fails, and it returns to 2 so
                // the next pull-up asks for page 3 again.
                curPage++;
                findOrderList(curPage, 2);
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The stored flag follows the hint whenever it changes, so a hidden page loads without a
        // dialog.
        if (getUserVisibleHint()) {
            isVisible = true;
        } else {
            isVisible = false;
        }
    }

    /**
     * Any broadcast with the CHANGE_PAID_STATE action triggers a reload.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Restarts paging from page 1 with code 1, so the list is replaced by the first page.
            curPage = 1;
            findOrderList(curPage, 1);
        }
    };

    /**
     * Delivered on the main thread, so the view and list can be touched directly.
     */
    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {
                    @Tag("REFRESH_MY_ORDER")
            }
    )
    public void refreshOrder(String data) {
        curPage = 1;
        findOrderList(curPage, 1);
    }

    /**
     * Decides pull-up from the size of the page just loaded, not the whole list: with pageSize 10,
     * a page of 7 leaves only pull-down, while a page of 10 enables both directions because
     * another page may exist.
     */
    private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
        if (mlist.size() < cpageSize) {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    private void initHandler() {
        // Created without a looper argument, it binds to the calling thread; initView runs from
        // onCreateView on the main thread, so list and adapter changes happen there.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // Code 1 replaces the displayed rows with the new page.
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        // Mode is updated before notifying the adapter so the pull-up state
                        // matches the page just shown.
                        refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                        adapter.notifyDataSetChanged();
                        // Ends the pull indicator for both user pulls and programmatic reloads.
                        mPullToRefreshListView.onRefreshComplete();
                        break;
                    case 2:
                        mPullToRefreshListView.onRefreshComplete();
                        // Code 2 appends; an empty page leaves the list and mode unchanged and
                        // only shows a toast.
                        if (cache_orderList.size() > 0) {
                            refreshLogic(cache_orderList, mPullToRefreshListView, pageSize);
                            orderList.addAll(cache_orderList);
                            adapter.notifyDataSetChanged();
                        } else {
                            // The fragment may be detached by the time the message runs, and a
                            // toast needs a context.
                            if (getActivity() != null) {
                                MyUtil.Tosi(getActivity(), "最后一页了");
                            }

                        }
                        break;
                    default:
                        break;
                }

            }
        };
    }

    private void findOrderList(Integer pageNo, final Integer handlerNum) {
        Map<String, Object> map = new HashMap<>();
        // The user id comes from stored preferences under USER_ID.
        map.put("userId", PropertyConfig.getInstance(getActivity()).getInt("USER_ID"));
        map.put("pageNo", pageNo);
        map.put("orderStatus", "USER_UNPAYMENT");
        // The dialog is skipped while a pull is in progress, since the pull indicator already
        // shows loading, and while the page is not visible.
        if (isVisible && !mPullToRefreshListView.isRefreshing()) {
            showLoadingDialog(getActivity(), "正在加载");
        }
        Call<ExampleList<OrderListBean2>> call = HttpMethods.getInstance().getGitHubService().getMyOrderList(map);
        call.enqueue(new Callback<ExampleList<OrderListBean2>>() {
            @Override
            public void onResponse(Call<ExampleList<OrderListBean2>> call, Response<ExampleList<OrderListBean2>> response) {
                // The dialog is hidden on every response before the outcome is checked.
                hideDialog();
                // A failed response, a nonzero code or an empty page that would replace the list
                // shows the empty view instead of the list; a failed pull-up keeps the list. No
                // handler message is sent in that case.
                if (response.isSuccessful()&&response.body().getCode()==0&&(response.body().getData().size()>0||handlerNum==2)) {
                    linear_no_order.setVisibility(View.GONE);
                    mPullToRefreshListView.setVisibility(View.VISIBLE);
                    // Cleared before filling so the handler sees only this page, never rows from
                    // an earlier request.
                    cache_orderList.clear();
                    cache_orderList.addAll(response.body().getData());
                    pageSize=response.body().getPage().getPageSize();
                    // handlerNum doubles as the message code: 1 replaces the list, 2 appends to
                    // it.
                    handler.sendEmptyMessage(handlerNum);
                }else{
                    mPullToRefreshListView.onRefreshComplete();
                    if (handlerNum == 2) {
                        // Undoes the increment from pull-up so the same page is requested next
                        // time.
                        curPage--;
                    } else {
                        // A replacing load that fails swaps the list for the empty view.
                        mPullToRefreshListView.setVisibility(View.GONE);
                        linear_no_order.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<OrderListBean2>> call, Throwable t) {
                // Network or parsing failure: the dialog and pull indicator are cleared in all
                // cases.
                hideDialog();
                mPullToRefreshListView.onRefreshComplete();
                if (handlerNum == 2) {
                    curPage--;
                }
                // The empty view appears only when nothing is already shown, so a failed reload
                // keeps existing rows on screen.
                if (orderList.isEmpty()) {
                    mPullToRefreshListView.setVisibility(View.GONE);
                    linear_no_order.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    /**
     * Asks the server to set the given order's status to COMPLETED for the stored user.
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
                if (response.isSuccessful()&&response.body().getCode()==0) {
                    // On success with code 0, reloads page 1 and replaces the list; other
                    // responses and failures change nothing.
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
        // Matches the registrations made when the view was created; both must be removed here.
        getActivity().unregisterReceiver(broadcastReceiver);
        RxBus.get().unregister(this);
    }


}

/*
 * Shows store orders as a paged list with pull-to-refresh and load-more, requested with 9 as the
 * first argument to OrderHelper.getOrderList, and offers confirm-then-change actions on rows with
 * status 0 or 3. Each answer is staged in cache_orderList and turned into a main-looper Handler
 * message. Message 1 replaces the list, 2 appends a page, 3 ends loading with a toast, and 4 shows
 * the empty view. curPage and handler_num are set by the first load, refresh, load-more and the
 * bus event, and read when the answer comes back. A successful status change posts
 * REFRESH_PUSH_ORDER, which this fragment also subscribes to, so it and every other registered
 * subscriber reload page 1; unlike PushAllOrderFragment, no store check follows a load.
 */
package com.briravia.caigou.pushhand.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnLoadMoreListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.pushhand.activity.PushOrderDetailActivity;
import com.briravia.caigou.pushhand.activity.ToBuyActivity;
import com.briravia.caigou.pushhand.adapter.PushOrderListAdapter;
import com.briravia.caigou.pushhand.bean.StoreOrder;
import com.briravia.caigou.pushhand.helper.OrderHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements only the list and status-change callbacks, matching the two-callback OrderHelper
 * built in initView.
 */
public class PushClosedFragment extends BaseFragment implements OrderHelper.OrderListCallBack,
        OrderHelper.ChangeStatusCallBack,View.OnClickListener{

    public static final String TAG = PushClosedFragment.class.getSimpleName();
    private OrderHelper helper;
    private ImageView iv_to_buy;
    private LRecyclerView recyclerView;
    private RelativeLayout rel_no_order;
    private View rootView;
    private List<StoreOrder> orderList = new ArrayList<>();
    /**
     * Holds the latest nonempty page between addOrderListSucc and the handler message that copies
     * it into orderList.
     */
    private List<StoreOrder> cache_orderList = new ArrayList<>();
    private PushOrderListAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based; load-more raises it before requesting, and a failed load-more lowers it again.
     */
    private int curPage = 1;
    /**
     * Set from totalRows on each successful answer and handed to refreshComplete, so it is a
     * total, not a per-page count.
     */
    private int pageSize;
    /**
     * 1 makes the next nonempty answer replace orderList; 2 makes it append.
     */
    private int handler_num = 1;
    private Handler handler;
    /**
     * Read only in initView, to decide whether the first load shows a loading dialog.
     */
    protected boolean isVisible;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()) {
            isVisible = true;
        }
        else {
            isVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_push_order_list, null);
        initView();
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        // Only two callbacks are passed, so this fragment never receives store-check results.
        helper = new OrderHelper(getActivity(),this,this);
        rel_no_order = (RelativeLayout)rootView.findViewById(R.id.rel_no_order);
        iv_to_buy = (ImageView)rootView.findViewById(R.id.iv_to_buy);
        recyclerView = (LRecyclerView)rootView.findViewById(R.id.recycleview);
        mAdapter = new PushOrderListAdapter(getActivity(),orderList);
        mAdapter.setChangeStatusListener(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle , R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9),getString(R.string.hand_goods_tip_10),getString(R.string.hand_goods_tip_11));
        /***
         * 设置item下划线
         * */
        DividerDecoration divider = new DividerDecoration.Builder(getActivity())
                .setHeight(R.dimen.grid_space_vertical)
                .setColorResource(R.color.bg_push)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        initHandler();
        initViewEvent();
        // hideDialog runs on every list callback whether or not this dialog was shown.
        if(isVisible){
            showLoadingDialog(getActivity(),getString(R.string.hand_net_loading_text));
        }
        curPage = 1;
        handler_num = 1;
        // Page 1 with code 1, so the first answer replaces orderList.
        helper.getOrderList(9,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
    }

    private void initViewEvent() {
        iv_to_buy.setOnClickListener(this);
        /***
         * 跳转订单详情
         * */
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent;
                intent = new Intent(getActivity(),PushOrderDetailActivity.class);
                // The click position indexes orderList directly.
                intent.putExtra("storeOrderId",orderList.get(position).getStoreOrderId());
                startActivity(intent);
            }
        });
        /***
         * 刷新监听
         * */
        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                handler_num = 1;
                curPage = 1;
                helper.getOrderList(9,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
            }
        });
        /***
         * 加载更多监听
         * */
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example curPage 1 becomes 2, and the next nonempty answer is appended.
                handler_num = 2;
                curPage ++;
                helper.getOrderList(9,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
            }
        });
    }

    private void initHandler() {
        // Built on the main thread in onCreateView, so all list edits and view changes below run
        // on the main looper.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Replace: orderList is cleared and refilled, then one notify covers both
                        // steps.
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(getActivity(),getString(R.string.hand_goods_tip_10));
                        break;
                    case 4:
                        // Unlike PushAllOrderFragment, the old rows are removed and the adapter
                        // notified before the empty view replaces the list.
                        orderList.clear();
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register in onCreateView, so refresh events stop once the view is gone.
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        switch (v.getId()){
            case R.id.iv_to_buy:
                Intent intent = new Intent(getActivity(),ToBuyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_operation:
                // Only an Integer tag, the row position, leads to an action; any other tag makes
                // the click a no-op.
                if(tag != null && tag instanceof Integer){
                    final int position = (int)tag;
                    final StoreOrder order = orderList.get(position);
                    // Status 0, once confirmed, requests status 8; status 3 below uses another
                    // prompt and requests status 4; other statuses do nothing.
                    if(orderList.get(position).getStatus() == 0){
                        final MyPopWindow pop = new MyPopWindow(getActivity(), getString(R.string.hand_goods_tip_59));
                        pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                            @Override
                            public void onCancelClick() {
                                // Cancel only closes the popup; no request is sent.
                                pop.dismiss();
                            }
                        });
                        pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                            @Override
                            public void onSureClick() {
                                // The order was captured when the popup opened, so the same order
                                // is changed even if orderList has been refilled since.
                                pop.dismiss();
                                helper.changeOrderStatus(order.getStoreOrderId(),8);
                            }
                        });
                        pop.showPopupWindow(v);
                    }else if(orderList.get(position).getStatus() == 3){
                        final MyPopWindow pop = new MyPopWindow(getActivity(), getString(R.string.hand_goods_tip_60));
                        pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                            @Override
                            public void onCancelClick() {
                                pop.dismiss();
                            }
                        });
                        pop.setSureOnclickListener(new MyPopWindow.onSureOnclickListener() {
                            @Override
                            public void onSureClick() {
                                pop.dismiss();
                                helper.changeOrderStatus(order.getStoreOrderId(),4);
                            }
                        });
                        pop.showPopupWindow(v);
                    }
                }
                break;
        }
    }

    @Subscribe(
            thread = EventThread.MAIN_THREAD,
            tags = {@Tag("REFRESH_PUSH_ORDER")}
    )
    public void refreshPushOrder(String str){
        // Resets curPage and handler_num to 1, so the first page replaces the list.
        curPage = 1;
        handler_num = 1;
        // Status changes made in the other fragment post this tag too, so they also reload this
        // list from page 1.
        helper.getOrderList(9,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
    }

    @Override
    public void addOrderListSucc(List<StoreOrder> list,int totalRows) {
        hideDialog();
        // Saved before the emptiness check, so an empty answer still leaves refreshComplete with
        // the latest total.
        pageSize = totalRows;
        if(list.size() > 0){
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_orderList.clear();
            cache_orderList.addAll(list);
            // handler_num was set by the request started last, so it picks replace or append for
            // this answer.
            handler.sendEmptyMessage(handler_num);
        }else{
            // Past page 1, an empty answer ends loading with a toast (3); on page 1 it shows the
            // empty view (4).
            if(curPage != 1){
                handler.sendEmptyMessage(3);
            }else{
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addOrderListFail(String errMsg) {
        hideDialog();
        MyUtil.Tosi(getActivity(),errMsg);
        if(curPage != 1){
            // Undoes the load-more step: curPage 3 goes back to 2, so the next load-more asks for
            // page 3 again.
            curPage--;
            handler.sendEmptyMessage(3);
        }else if(orderList.size() > 0){
            recyclerView.refreshComplete(pageSize);
        }else{
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void addChangeSucc() {
        curPage = 1;
        handler_num = 1;
        // Posted rather than reloading directly, so every registered subscriber of the tag, this
        // one included, goes back to page 1.
        RxBus.get().post("REFRESH_PUSH_ORDER","REFRESH_PUSH_ORDER");
    }

    @Override
    public void addChangeFail(String errMsg) {
        // Only a message is shown; orderList is left as it is.
        MyUtil.Tosi(getActivity(),errMsg);
    }
}

/*
 * Shows store orders as a paged list with pull-to-refresh and load-more, and lets the user confirm
 * a status change on a row. Each request goes through OrderHelper with -1 as its first argument
 * and the store id read from PropertyConfig. Answers come back through the list callbacks, which
 * stage the page in cache_orderList. They then post a code to a main-looper Handler, which
 * replaces the list, appends to it, ends loading with a toast, or shows the empty view. curPage
 * and handler_num are set when a request starts and read when its answer arrives. A successful
 * status change posts REFRESH_PUSH_ORDER on RxBus, which sends every registered subscriber of that
 * tag, this fragment included, back to page 1, and each nonempty page also starts a store check
 * that may post REFRESH_CANCEL_POINT.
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
import com.briravia.caigou.pushhand.bean.HasUndeliveryBean;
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
 * Implements three OrderHelper callback interfaces and the click listener itself, so one instance
 * receives the helper's results and the buy-button clicks.
 */
public class PushAllOrderFragment extends BaseFragment implements OrderHelper.OrderListCallBack,OrderHelper.ChangeStatusCallBack,
        OrderHelper.CheckStoreOrderCallBack,View.OnClickListener{

    public static final String TAG = PushAllOrderFragment.class.getSimpleName();
    private OrderHelper helper;
    private ImageView iv_to_buy;
    private LRecyclerView recyclerView;
    private RelativeLayout rel_no_order;
    private View rootView;
    /**
     * Rows shown by the list and indexed by position in item and operation clicks; it is changed
     * only inside handleMessage, each time followed by notifyDataSetChanged.
     */
    private List<StoreOrder> orderList = new ArrayList<>();
    /**
     * Staging copy of the last nonempty page, filled in addOrderListSucc and read by handler
     * messages 1 and 2.
     */
    private List<StoreOrder> cache_orderList = new ArrayList<>();
    private PushOrderListAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * 1-based page of the last request; load-more raises it before asking, and a failed load-more
     * lowers it again.
     */
    private int curPage = 1;
    /**
     * Holds totalRows from the last successful answer, a total rather than a per-page count, and
     * is passed to refreshComplete on every path.
     */
    private int pageSize;
    /**
     * Message code for the next nonempty answer: 1 replaces orderList, 2 appends to it.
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
        // The fragment is passed for all three callbacks, so list, status-change and store-check
        // results all come back to the methods below.
        helper = new OrderHelper(getActivity(),this,this,this);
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
        // Page 1 with code 1 makes the first answer replace whatever orderList holds.
        curPage = 1;
        handler_num = 1;
        helper.getOrderList(-1,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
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
                helper.getOrderList(-1,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
            }
        });
        /***
         * 加载更多监听
         * */
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Code 2 makes the next nonempty answer append; for example curPage goes from 2 to
                // 3 before the request.
                handler_num = 2;
                curPage ++;
                helper.getOrderList(-1,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
            }
        });
    }

    private void initHandler() {
        // Created on the main thread in onCreateView, so every case below edits orderList and the
        // views on the main looper.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what){
                    case 1:
                        // Replace: the first notify reports the cleared list, and the second
                        // reports it refilled with the staged page.
                        orderList.clear();
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        // Append: the staged page goes after the existing rows, so earlier
                        // positions keep their orders.
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        // Ends the loading footer and toasts the same string the footer uses as
                        // its second hint.
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(getActivity(),getString(R.string.hand_goods_tip_10));
                        break;
                    case 4:
                        // Shows the empty view in place of the list without clearing orderList, so
                        // earlier rows stay in it behind the hidden list.
                        rel_no_order.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                        recyclerView.refreshComplete(pageSize);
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
        // Balances the register in onCreateView, so refresh events stop reaching this fragment
        // once its view is gone.
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        // For tv_operation the tag carries the row position; a missing or non-Integer tag makes
        // the click do nothing.
        Object tag = v.getTag();
        switch (v.getId()){
            case R.id.iv_to_buy:
                Intent intent = new Intent(getActivity(), ToBuyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_operation:
                if(tag != null && tag instanceof Integer){
                    final int position = (int)tag;
                    final StoreOrder order = orderList.get(position);
                    // Only rows with status 0 or 3 get a prompt; status 0, once confirmed,
                    // requests status 8, and any other status leaves the click with no effect.
                    if(orderList.get(position).getStatus() == 0){
                        final MyPopWindow pop = new MyPopWindow(getActivity(), getString(R.string.hand_goods_tip_59));
                        pop.setCancelOnclickListener(new MyPopWindow.onCancelOnclickListener() {
                            @Override
                            public void onCancelClick() {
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
                        // Status 3 uses a different prompt and, once confirmed, requests status 4.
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
        // Resets curPage and handler_num to 1, so the list is replaced by the first page.
        curPage = 1;
        handler_num = 1;
        // A REFRESH_PUSH_ORDER post from either fragment's addChangeSucc arrives here while this
        // fragment is registered.
        helper.getOrderList(-1,curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
    }

    @Override
    public void addOrderListSucc(List<StoreOrder> list,int totalRows) {
        hideDialog();
        // Stored before branching, so empty answers also pass the latest total to refreshComplete.
        pageSize = totalRows;
        if(list.size() > 0){
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The page is staged rather than written to orderList here; the handler applies it
            // with the code set by the last request, 1 or 2.
            cache_orderList.clear();
            cache_orderList.addAll(list);
            handler.sendEmptyMessage(handler_num);
            // Every nonempty page, first or later, also starts a store check answered through
            // addCheckSucc or addCheckFail.
            helper.checkStoreOrder(PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
        }else{
            // An empty later page ends loading with a toast (3); an empty first page shows the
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
        // A failed load-more undoes its page step: curPage 3 goes back to 2, so the next load-more
        // asks for page 3 again.
        if(curPage != 1){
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
        // The reload goes through the bus, so every registered subscriber of this tag, not only
        // this fragment, fetches page 1 again.
        RxBus.get().post("REFRESH_PUSH_ORDER","REFRESH_PUSH_ORDER");
    }

    @Override
    public void addChangeFail(String errMsg) {
        MyUtil.Tosi(getActivity(),errMsg);
    }

    @Override
    public void addCheckSucc(HasUndeliveryBean data) {
        // REFRESH_CANCEL_POINT is posted only when the check reports 0; any other value sends
        // nothing.
        if(data.getHasUndelivery() == 0){
            RxBus.get().post("REFRESH_CANCEL_POINT","REFRESH_CANCEL_POINT");
        }
    }

    @Override
    public void addCheckFail(String errMsg) {
        MyUtil.Tosi(getActivity(),errMsg);
    }
}

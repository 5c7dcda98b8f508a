/*
 * Shows a paged list of store orders that OrderHelper fetches with type 0 for the store id saved
 * under "STORE_ID", and lets the user open an order or change its status. Before every
 * getOrderList call the code sets curPage and handler_num, which addOrderListSucc later reads to
 * choose a Handler message. That message makes orderList, the adapter's data, replace (1) or
 * append (2) the fetched page. A failed load is mapped onto the same end-of-list or empty-list
 * handling used for empty results. A confirmed status change posts REFRESH_PUSH_ORDER on RxBus,
 * and this fragment answers it by reloading page 1 while it is registered.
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

public class PushWaitPayFragment extends BaseFragment implements OrderHelper.OrderListCallBack, OrderHelper.ChangeStatusCallBack, View.OnClickListener {
    public static final String TAG = PushWaitPayFragment.class.getSimpleName();

    private View rootView;
    private LRecyclerView recyclerView;
    private PushOrderListAdapter mAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    /**
     * Data shown by the adapter; only the Handler adds or clears entries, while clicks look orders
     * up in it by position.
     */
    private List<StoreOrder> orderList = new ArrayList<>();
    private OrderHelper helper;

    /**
     * Holds the most recent non-empty page until the Handler copies it into orderList.
     */
    private List<StoreOrder> cache_orderList = new ArrayList<>();

    //分页数据
    private int curPage = 1;
    /**
     * Last mTotalNum reported by OrderHelper, handed to refreshComplete after each load.
     */
    private int pageSize;
    /**
     * Selects the Handler message for the next non-empty result: 1 replaces orderList, 2 appends
     * to it.
     */
    private int handler_num = 1;
    /**
     * Kept in step with setUserVisibleHint, so the loading dialog in initView appears only if the
     * fragment is visible at that point.
     */
    protected boolean isVisible;

    private RelativeLayout rel_no_order;
    private ImageView iv_to_buy;

    private Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The first request is started inside initView, and the bus registration follows it.
        rootView = inflater.inflate(R.layout.fragment_push_order_list, null);
        initView();
        RxBus.get().register(this);
        return rootView;
    }

    private void initView() {
        // The same fragment serves as both callbacks OrderHelper needs.
        helper = new OrderHelper(getActivity(), this, this);
        rel_no_order = (RelativeLayout) rootView.findViewById(R.id.rel_no_order);
        iv_to_buy = (ImageView) rootView.findViewById(R.id.iv_to_buy);
        recyclerView = (LRecyclerView) rootView.findViewById(R.id.recycleview);
        mAdapter = new PushOrderListAdapter(getActivity(), orderList);
        mAdapter.setChangeStatusListener(this);
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        recyclerView.setLoadingMoreProgressStyle(22);
        recyclerView.setFooterViewColor(R.color.gray, R.color.font_middle, R.color.bg_normal_color);
        recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9), getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
        DividerDecoration divider = new DividerDecoration.Builder(getActivity()).setHeight(R.dimen.grid_space_vertical).setColorResource(R.color.bg_push).build();
        recyclerView.addItemDecoration(divider);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // The Handler must exist before the first getOrderList call, because addOrderListSucc
        // posts to it.
        initHandler();
        initViewEvent();
        //开启网络加载
        if (isVisible) {
            showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
        }
        curPage = 1;
        handler_num = 1;
        // Initial load of page 1 with handler_num 1, so the result replaces whatever orderList
        // holds.
        helper.getOrderList(0, curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
    }


    private void initViewEvent() {
        iv_to_buy.setOnClickListener(this);
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Intent intent = new Intent(getActivity(), PushOrderDetailActivity.class);
                // Passes the tapped order's id to PushOrderDetailActivity under "storeOrderId".
                intent.putExtra("storeOrderId", orderList.get(position).getStoreOrderId());
                startActivity(intent);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull to refresh restarts at page 1 and replaces the list.
                handler_num = 1;
                curPage = 1;
                helper.getOrderList(0, curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));//刷新
            }
        });

        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Requests the page after curPage and appends it. For example, after page 1
                // curPage becomes 2; a failure moves it back to 1 in addOrderListFail.
                handler_num = 2;
                curPage++;
                helper.getOrderList(0, curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));//加载更多
            }
        });
    }


    private void initHandler() {
        // Created on the thread running initView, the main thread via onCreateView, so messages
        // are handled there and view updates happen on that thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1: //刷新
                        // Replacing rather than appending makes a refresh drop orders that are no
                        // longer returned.
                        orderList.clear();
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    case 2: //加载更多
                        orderList.addAll(cache_orderList);
                        recyclerView.refreshComplete(pageSize);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        break;
                    // Ends the loading state and shows the end-of-list tip without touching
                    // orderList.
                    case 3: //没有数据了
                        recyclerView.refreshComplete(pageSize);
                        MyUtil.Tosi(getActivity(), getString(R.string.hand_goods_tip_10));
                        break;
                    // Hides the list and shows the empty-order view; a later non-empty result
                    // switches the views back.
                    case 4: //列表为空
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
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // isVisible follows the value the super call stored, not the raw argument.
        if (getUserVisibleHint()) {//正在显示
            isVisible = true;
        } else {//隐藏
            isVisible = false;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onCreateView.
        RxBus.get().unregister(this);
    }

    @Override
    public void onClick(View v) {
        final Object tag = v.getTag();
        switch (v.getId()) {
            case R.id.iv_to_buy:
                Intent intent = new Intent(getActivity(), ToBuyActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_operation:
                // Only an Integer tag is used, as a position into orderList; other tags and
                // statuses other than 0 or 3 leave the click without effect.
                if (tag != null && tag instanceof Integer) {
                    final int position = (Integer) tag;
                    // Taken before the popup opens, so the id sent on confirm belongs to this
                    // order even if the list changes meanwhile.
                    final StoreOrder order = orderList.get(position);
                    if (orderList.get(position).getStatus() == 0) {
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
                                pop.dismiss();
                                // after confirmation, move the order from status 0 to 8
                                helper.changeOrderStatus(order.getStoreOrderId(), 8);
                            }
                        });
                        pop.showPopupWindow(v);
                    } else if (orderList.get(position).getStatus() == 3) {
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
                                // after confirmation, move the order from status 3 to 4
                                helper.changeOrderStatus(order.getStoreOrderId(), 4);
                            }
                        });
                        pop.showPopupWindow(v);
                    }
                }
                break;
        }
    }


    /**
     * Called on the main thread for every REFRESH_PUSH_ORDER post, also the one from
     * addChangeSucc; the argument is ignored.
     */
    @Subscribe(
            tags = {@Tag("REFRESH_PUSH_ORDER")},
            thread = EventThread.MAIN_THREAD
    )
    public void refreshPushOrder(String str) {
        // Reloads page 1, so page 1 replaces the list.
        curPage = 1;
        handler_num = 1;
        helper.getOrderList(0, curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
    }

    @Override
    public void addOrderListSucc(List<StoreOrder> entities, int mTotalNum) {
        hideDialog();
        // Saved before checking for emptiness, so messages 3 and 4 also pass the new value to
        // refreshComplete.
        this.pageSize = mTotalNum;
        // Makes the list visible again before staging the page, since an earlier empty page 1 may
        // have hidden it; handler_num then decides between replace and append.
        if (entities.size() > 0) {
            rel_no_order.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            cache_orderList.clear();
            cache_orderList.addAll(entities);
            handler.sendEmptyMessage(handler_num);
        } else {
            // Empty results past page 1 signal the end of data (3); an empty page 1 signals no
            // orders (4).
            if (curPage != 1) {//没有数据了
                handler.sendEmptyMessage(3);
            } else {//第一页就没有数据
                handler.sendEmptyMessage(4);
            }
        }
    }

    @Override
    public void addOrderListFail(String msg) {
        hideDialog();
        MyUtil.Tosi(getActivity(), msg);
        // A failed later page steps curPage back and is handled like the end of data. For example,
        // if page 3 fails, curPage returns to 2, the end-of-list tip shows, and the next load more
        // asks for page 3 again.
        if (curPage != 1) {//没有数据了
            curPage--;
            handler.sendEmptyMessage(3);
        } else if (orderList.size() > 0) {
            recyclerView.refreshComplete(pageSize);
        } else {//第一页就没有数据
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void addChangeSucc() {
        curPage = 1;
        handler_num = 1;
        // Resets paging and broadcasts REFRESH_PUSH_ORDER, so each registered subscriber, this
        // fragment included, reloads its first page.
        RxBus.get().post("REFRESH_PUSH_ORDER", "REFRESH_PUSH_ORDER");
    }

    @Override
    public void addChangeFail(String msg) {
        // Only the error text is shown when the status change fails; the list stays unchanged.
        MyUtil.Tosi(getActivity(), msg);
    }
}

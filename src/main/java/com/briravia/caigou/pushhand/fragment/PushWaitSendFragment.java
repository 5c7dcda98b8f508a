/*
 * Shows a paged list of store orders fetched through OrderHelper with list type 3 and the STORE_ID
 * kept in PropertyConfig, and lets the user confirm a status change on an order. Refresh,
 * load-more and the REFRESH_PUSH_ORDER bus event each set curPage and handler_num before they
 * request a page. The list callbacks park the rows in cache_orderList and post a message code to a
 * Handler, which replaces or extends orderList. A successful status change posts
 * REFRESH_PUSH_ORDER, which this fragment receives itself to reload page one. RxBus registration
 * in onCreateView is paired with unregistration in onDestroyView.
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
 * 待发货商户订单列表
 */
public class PushWaitSendFragment extends BaseFragment implements OrderHelper.OrderListCallBack,
		OrderHelper.ChangeStatusCallBack, View.OnClickListener {
	public static final String TAG = PushWaitSendFragment.class.getSimpleName();
	private View rootView;
	private RelativeLayout rel_no_order;
	private LRecyclerView recyclerView;
	private PushOrderListAdapter mAdapter;
	private LRecyclerViewAdapter mLRecyclerViewAdapter;
	/**
	 * This list is handed to the adapter when the adapter is built, and it is only ever changed in
	 * place. Item clicks and the operation button index into it by adapter position.
	 */
	private List<StoreOrder> orderList = new ArrayList<>();
	/**
	 * Holds the last fetched page between the network callback and the Handler message that merges
	 * it into orderList.
	 */
	private List<StoreOrder> cache_orderList = new ArrayList<>();
	/**
	 * The page number is 1-based, and several branches treat page 1 specially: on page 1 the list
	 * is replaced, and an empty result shows the placeholder.
	 */
	private int curPage = 1;
	private int pageSize;
	/**
	 * This is the message code sent when a page arrives with rows. Code 1 replaces orderList
	 * (refresh), and code 2 appends to it (load more).
	 */
	private int handler_num = 1;
	private Handler handler;
	private OrderHelper helper;
	/**
	 * Set from setUserVisibleHint and read once in initView, so the loading dialog is shown on the
	 * first load only if the page is already visible.
	 */
	protected boolean isVisible;
	private ImageView iv_to_buy;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_push_order_list, null);
		initView();
		RxBus.get().register(this);
		return rootView;
	}

	private void initView() {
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
		recyclerView.setFooterViewHint(getString(R.string.hand_goods_tip_9),
				getString(R.string.hand_goods_tip_10), getString(R.string.hand_goods_tip_11));
		DividerDecoration divider = new DividerDecoration.Builder(getActivity())
				.setHeight(R.dimen.grid_space_vertical)
				.setColorResource(R.color.bg_push).build();
		recyclerView.addItemDecoration(divider);
		recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
		initHandler();
		initViewEvent();
		// Both addOrderListSucc and addOrderListFail call hideDialog, so the dialog closes
		// whichever way the first request ends.
		if (isVisible) {
			showLoadingDialog(getActivity(), getString(R.string.hand_net_loading_text));
		}
		curPage = 1;
		handler_num = 1;
		helper.getOrderList(3, curPage, PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
	}

	private void initViewEvent() {
		iv_to_buy.setOnClickListener(this);
		mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				Intent intent=new Intent(getActivity(), PushOrderDetailActivity.class);
				// The click position is used directly as the index into orderList, so orderList
				// must match the rows the adapter shows.
				intent.putExtra("storeOrderId",orderList.get(position).getStoreOrderId());
				startActivity(intent);
			}
		});
		recyclerView.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				handler_num = 1;
				curPage = 1;
				helper.getOrderList(3, curPage,
						PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
			}
		});
		recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Load-more moves to the next page and appends. For example, with page 1 shown it
				// requests page 2; if that request fails, addOrderListFail steps curPage back to 1
				// so the next load-more asks for page 2 again.
				handler_num = 2;
				curPage = curPage + 1;
				helper.getOrderList(3, curPage,
						PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
			}
		});
	}

	private void initHandler() {
		// Created during onCreateView, so it runs on the main thread, and every list change and
		// refreshComplete happens on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case 1:
					orderList.clear();
					orderList.addAll(cache_orderList);
					// Ends the pull-to-refresh or load-more indicator, using the size reported by
					// the last successful callback.
					recyclerView.refreshComplete(pageSize);
					mLRecyclerViewAdapter.notifyDataSetChanged();
					break;
				case 2:
					orderList.addAll(cache_orderList);
					recyclerView.refreshComplete(pageSize);
					mLRecyclerViewAdapter.notifyDataSetChanged();
					break;
				// Sent when a later page is empty or fails. It stops the footer and shows the
				// hand_goods_tip_10 toast without touching the rows.
				case 3:
					recyclerView.refreshComplete(pageSize);
					MyUtil.Tosi(getActivity(), getString(R.string.hand_goods_tip_10));
					break;
				// Sent when page 1 has no rows, or when it fails with nothing shown. The list
				// stays hidden until addOrderListSucc receives rows again.
				case 4:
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

	/**
	 * 监听Fragment显示状态
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
		} else {
			isVisible = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		RxBus.get().unregister(this);
	}

	@Override
	public void onClick(View v) {
		// The operation view carries the row position as an Integer tag; a missing or non-Integer
		// tag is ignored.
		Object tag=v.getTag();
		switch (v.getId()) {
			case R.id.iv_to_buy:
				Intent intent=new Intent(getActivity(), ToBuyActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_operation:
				if(tag!=null&&tag instanceof Integer){
					int position=(int)tag;
					// The order is captured now, so the confirm callback acts on the order the
					// user tapped even if orderList is reloaded before confirmation.
					StoreOrder order=orderList.get(position);
					// Status 0 asks with hand_goods_tip_59 and on confirm requests status 8.
					// Status 3 asks with hand_goods_tip_60 and requests status 4. Any other status
					// does nothing.
					if(orderList.get(position).getStatus()== 0){
						MyPopWindow pop = new MyPopWindow(getActivity(), getString(R.string.hand_goods_tip_59));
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
								helper.changeOrderStatus(order.getStoreOrderId(),
										8);
							}
						});
						pop.showPopupWindow(v);
					}
					else if(orderList.get(position).getStatus()==	3){
						MyPopWindow pop = new MyPopWindow(getActivity(), getString(R.string.hand_goods_tip_60));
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
								helper.changeOrderStatus(order.getStoreOrderId(),
										4);
							}
						});
						pop.showPopupWindow(v);
					}
				}
				break;
			default:
				break;
		}
	}

	@Subscribe(
			tags = {
					@Tag("REFRESH_PUSH_ORDER")
			},
			thread = EventThread.MAIN_THREAD
	)
	public void refreshPushOrder(String str) {
		// This resets curPage and handler_num to 1, so a status change reloads the first page and
		// replaces the list.
		curPage = 1;
		handler_num = 1;
		// This handler runs on the main thread because of EventThread.MAIN_THREAD.
		helper.getOrderList(3, curPage,
				PropertyConfig.getInstance(getActivity()).getInt("STORE_ID"));
	}

	@Override
	public void addOrderListSucc(List<StoreOrder> list, int size) {
		hideDialog();
		// Stored before the branch, so even an empty result updates the count that refreshComplete
		// receives.
		pageSize = size;
		if (list.size() > 0) {
			rel_no_order.setVisibility(View.GONE);
			recyclerView.setVisibility(View.VISIBLE);
			cache_orderList.clear();
			cache_orderList.addAll(list);
			// handler_num was chosen by the caller (refresh, initial load or bus event sets 1;
			// load-more sets 2), so this one send either replaces the list or appends to it.
			handler.sendEmptyMessage(handler_num);
		} else {
			// An empty later page means there is no more data. An empty first page also posts
			// REFRESH_CANCEL_POINT on the bus before it shows the placeholder.
			if (curPage != 1) {
				handler.sendEmptyMessage(3);
			} else {
				RxBus.get().post("REFRESH_CANCEL_POINT", "REFRESH_CANCEL_POINT");
				handler.sendEmptyMessage(4);
			}
		}
	}

	@Override
	public void addOrderListFail(String msg) {
		hideDialog();
		MyUtil.Tosi(getActivity(), msg);
		// A failed first page keeps the rows already shown; with none it shows the empty placeholder.
		if (curPage != 1) {
			// Undoes the increment made by onLoadMore, so a retry requests the same page.
			curPage = curPage - 1;
			handler.sendEmptyMessage(3);
		} else if (orderList.size() > 0) {
			recyclerView.refreshComplete(pageSize);
		} else {
			handler.sendEmptyMessage(4);
		}
	}

	@Override
	public void addChangeSucc() {
		// The state is reset and then the bus event is posted; refreshPushOrder receives that
		// event and fetches page 1.
		curPage = 1;
		handler_num = 1;
		RxBus.get().post("REFRESH_PUSH_ORDER", "REFRESH_PUSH_ORDER");
	}

	@Override
	public void addChangeFail(String msg) {
		// A failed status change only shows the message; the list is not reloaded.
		MyUtil.Tosi(getActivity(), msg);
	}
}

/*
 * Shows the signed-in user's purchase demands in a pull-to-refresh list that pages through a
 * server endpoint, and opens a bottom popup with a chosen demand's conversation history and a
 * status-dependent action. getDemandList sends userId and pageNo, copies the returned page into
 * cache_demandList, then posts a handler message whose code decides how demandList, the adapter's
 * data, changes: 1 replaces it, 2 appends to it, 3 handles an empty or failed load. checkSqlite
 * fills orderIdList from the local DAO for the adapter. RxBus events can reload the first page or
 * close the screen.
 */
package com.briravia.caigou.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.Dao.OrderIdDao;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.ConversationHistoryAdapter;
import com.briravia.caigou.adapter.MyDemandAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.ConversationHistoryBean;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.MyDemandBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

public class MyDemandActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(R.id.linear_no_order)
	LinearLayout linear_no_order;
	@ViewInject(R.id.linear_my_demand)
	LinearLayout linear_my_demand;
	@ViewInject(R.id.linear_back)
	LinearLayout linear_back;
	@ViewInject(R.id.list_my_demand)
	PullToRefreshListView mPullToRefreshListView;
	@ViewInject(R.id.tv_add_new)
	TextView tv_add_new;
	/**
	 * Local order-id store: checkSqlite reads rows of type 1 from it, and changeNotifyState writes
	 * 0 for a demand's id.
	 */
	private OrderIdDao dao;
	private MyDemandAdapter mAdapter;
	private ListView mListView;
	private Handler handler;
	private PopupWindow window;
	/**
	 * Rows the adapter displays, changed only in the handler; popup code indexes into it by list
	 * position.
	 */
	private List<MyDemandBean> demandList = new ArrayList<MyDemandBean>();
	/**
	 * Holds the last page received, filled in the network callback just before the handler message
	 * that reads it.
	 */
	private List<MyDemandBean> cache_demandList = new ArrayList<MyDemandBean>();
	/**
	 * The list object passed to the adapter; checkSqlite clears and refills it in place rather
	 * than replacing it.
	 */
	private List<Integer> orderIdList = new ArrayList<Integer>();
	private List<ConversationHistoryBean> conversationHistoryBeanList = new ArrayList<ConversationHistoryBean>();
	/**
	 * One-based page to request; a pull-up increments it before loading, and message 3 rolls it
	 * back if that load yields nothing.
	 */
	private Integer pageNo = 1;
	/**
	 * Server page size from the latest successful response; refreshLogic compares page lengths
	 * against it.
	 */
	private int pageSize;
	/**
	 * Message code the next non-empty load posts: 1 replaces the list (first page), 2 appends
	 * (later pages).
	 */
	private Integer handler_num = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_demand);
		// Injection must run before initView, which uses the annotated view fields.
		x.view().inject(this);
		initView();
	}

	private void initView() {
		// The handler must exist before the first load, because the load's callback posts to it.
		initHnadler();
		dao = new OrderIdDao(MyDemandActivity.this);
		// Runs before the adapter is built so it starts with the local order ids.
		checkSqlite();
		mListView = mPullToRefreshListView.getRefreshableView();
		// Allows both pull directions at first; refreshLogic narrows it to pull-down once a short
		// page shows no more data.
		mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		mAdapter = new MyDemandAdapter(MyDemandActivity.this, demandList, orderIdList);
		mListView.setAdapter(mAdapter);
		// Initial load uses the default pageNo 1 and handler_num 1, so the first page replaces the
		// empty list.
		getDemandList();
		initViewEvent();
	}

	/**
	 * 初始化view事件
	 */
	private void initViewEvent() {
		linear_back.setOnClickListener(this);
		tv_add_new.setOnClickListener(this);
		mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down restarts from page 1 and replaces the list.
				handler_num = 1;
				pageNo = 1;
				getDemandList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-up appends the next page, e.g. pageNo 2 becomes 3.
				handler_num = 2;
				pageNo++;
				getDemandList();
			}
		});
	}
	/**
	 * RX刷新数据
	 */
	@Subscribe(tags = { @Tag("GET_MY_DEMAND") }, thread = EventThread.MAIN_THREAD)
	public void refreshDemandList(String str) {
		// Re-reads local order ids, then reloads page 1 as a replacement.
		checkSqlite();
		pageNo = 1;
		handler_num = 1;
		getDemandList();
	}
	
	
	/**
	 * RX关闭此界面
	 */
	@Subscribe(tags = { @Tag("CLOSE_MY_DEMAND") }, thread = EventThread.MAIN_THREAD)
	public void closeMyDemand(String str) {
		finish();
	}
	
	private void initHnadler() {
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Replaces the shown rows with the fetched first page and ends the refresh
				// indicator.
				case 1:
					demandList.clear();
					demandList.addAll(cache_demandList);
					mListView.setAdapter(mAdapter);
					refreshLogic(cache_demandList, mPullToRefreshListView, pageSize);
					mAdapter.notifyDataSetChanged();
					mPullToRefreshListView.onRefreshComplete();
					break;
				// Appends the fetched page.
				case 2:
					mPullToRefreshListView.onRefreshComplete();
					if (cache_demandList.size() > 0) {
						refreshLogic(cache_demandList, mPullToRefreshListView, pageSize);
						demandList.addAll(cache_demandList);
						mAdapter.notifyDataSetChanged();
					} else {
						if (MyDemandActivity.this != null) {
							MyUtil.Tosi(MyDemandActivity.this, "最后一页了");
						}
					}
					break;
				// Empty or failed load; demandList is not cleared, so rows already shown stay on
				// screen.
				case 3:
					mPullToRefreshListView.onRefreshComplete();
					if (handler_num == 2) {
						// Undoes the pull-up increment, e.g. pageNo 3 back to 2, so the next
						// pull-up asks for the same page again.
						pageNo--;
					}
					// With rows already shown, a toast reports the last page; with none, the
					// empty-orders placeholder is shown.
					if (demandList.size() > 0) {
						if (MyDemandActivity.this != null) {
							MyUtil.Tosi(MyDemandActivity.this, "最后一页了");
						}
					} else {
						linear_no_order.setVisibility(View.VISIBLE);
					}
					break;
				default:
					break;
				}
			};
		};
	}

	/**
	 * Rebuilds orderIdList from the orderid column of every type-1 row, closing the cursor
	 * afterwards.
	 */
	private void checkSqlite() {
		orderIdList.clear();
		Cursor cursor = dao.findByType(1);
		while (cursor.moveToNext()) {
			Integer orderid = cursor.getInt(cursor.getColumnIndex("orderid"));
			orderIdList.add(orderid);
		}
		cursor.close();

	}

	/**
	 * 刷新加载跟多逻辑
	 * 
	 * @param mlist
	 *            列表数据集合
	 * @param mPullToRefreshListView
	 *            完整刷新View
	 * @param cpageSize
	 *            每页条目数
	 */
	private void refreshLogic(List mlist, PullToRefreshListView mPullToRefreshListView, int cpageSize) {
		// A page shorter than the page size is the last one, so pull-up is turned off; e.g.
		// pageSize 10 and 7 rows gives PULL_FROM_START, while exactly 10 keeps BOTH, and the next
		// pull-up then gets an empty page that message 3 handles.
		if (mlist.size() < cpageSize) {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		} else {
			mPullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		}
	}

	@Override
	public void onClick(View v) {
		v.getTag();
		switch (v.getId()) {
		case R.id.linear_back:
			finish();
			break;
		case R.id.tv_add_new:
			jump(ReleaseDemandActivity.class, false);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Called with a list position that must be a valid index into demandList; writes 0 for that
	 * demand in the DAO, opens its popup, then posts CHANGE_NOTIFY_STATE on RxBus.
	 */
	public void changeNotifyState(int position) {
		dao.update(0, demandList.get(position).getId());
		ShowConversation(demandList.get(position).getId(), demandList.get(position).getAgentUserIcon(), position);
		RxBus.get().post("CHANGE_NOTIFY_STATE", "CHANGE_NOTIFY_STATE");
	}

	private void getDemandList() {
		Map<String, Object> map = new HashMap<>();
		map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
		map.put("pageNo", pageNo);
		// The loading dialog is shown only when no pull gesture started this load, since the pull
		// view then shows its own indicator.
		if (!mPullToRefreshListView.isRefreshing()) {
			showLoadingDialog("正在加载");
		}
		Call<ExampleList<MyDemandBean>> call = HttpMethods.getInstance().getGitHubService().getDemandList(map);
		call.enqueue(new retrofit2.Callback<ExampleList<MyDemandBean>>() {
			@Override
			public void onResponse(Call<ExampleList<MyDemandBean>> call,
					Response<ExampleList<MyDemandBean>> response) {
				hideDialog();
				// Success needs both an HTTP success and code 0; pageSize is stored even when the
				// page is empty.
				if (response.isSuccessful() && response.body().getCode() == 0) {
					pageSize = response.body().getPage().getPageSize();
					if (response.body().getData().size() > 0) {
						linear_no_order.setVisibility(View.GONE);
						cache_demandList.clear();
						cache_demandList.addAll(response.body().getData());
						// Posts the current handler_num, so the same response path serves both
						// replace and append.
						handler.sendEmptyMessage(handler_num);
					} else {
						// 为空时显示未找到订单的页面
						handler.sendEmptyMessage(3);
					}
				} else if (response.body() != null && response.body().getCode() == -1) {
					// For code -1 only the server message is shown; no handler message is posted.
					MyUtil.Tosi(MyDemandActivity.this, response.body().getMessage());
				} else {
					// Any other outcome is handled like an empty page.
					handler.sendEmptyMessage(3);
				}
			}

			@Override
			public void onFailure(Call<ExampleList<MyDemandBean>> call, Throwable t) {
				hideDialog();
				handler.sendEmptyMessage(3);
			}
		});
	}

	/**
	 * Loads the conversation history for one demand into the popup's views: a non-empty result
	 * shows the list, an empty one shows the default placeholder.
	 */
	private void getDemandOperation(Integer orderDemandId, final ListView ConversationListView,
			final LinearLayout linear_default, final RelativeLayout rel_conv) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("userId", PropertyConfig.getInstance(MyDemandActivity.this).getInt("USER_ID"));
		map.put("orderDemandId", orderDemandId);
		Call<ExampleList<ConversationHistoryBean>> call = HttpMethods.getInstance().getGitHubService()
				.getDemandOperation(map);
		call.enqueue(new retrofit2.Callback<ExampleList<ConversationHistoryBean>>() {
			@Override
			public void onResponse(Call<ExampleList<ConversationHistoryBean>> call,
					Response<ExampleList<ConversationHistoryBean>> response) {
				if (response.isSuccessful()) {
					if (response.body().getCode() == 0) {
						ConversationHistoryAdapter adapter;
						if (response.body().getData().size() > 0) {
							linear_default.setVisibility(View.GONE);
							rel_conv.setVisibility(View.VISIBLE);
							conversationHistoryBeanList.clear();
							conversationHistoryBeanList.addAll(response.body().getData());
							// A new adapter is set each time over the shared
							// conversationHistoryBeanList, which was just cleared and refilled.
							adapter = new ConversationHistoryAdapter(conversationHistoryBeanList,
									MyDemandActivity.this);
							ConversationListView.setAdapter(adapter);
						} else {
							linear_default.setVisibility(View.VISIBLE);
							rel_conv.setVisibility(View.GONE);
						}
					} else {
						MyUtil.Tosi(MyDemandActivity.this, response.body().getMessage());
					}
				} else {
					MyUtil.Tosi(MyDemandActivity.this, "失败！");
				}
			}

			@Override
			public void onFailure(Call<ExampleList<ConversationHistoryBean>> call, Throwable t) {
				MyUtil.Tosi(MyDemandActivity.this, t.getMessage());
			}
		});
	}

	/**
	 * Starts the given activity and, when isFinish is true, closes this one.
	 */
	private void jump(Class<?> cls, boolean isFinish) {
		Intent intent = new Intent(this, cls);
		startActivity(intent);
		if (isFinish) {
			finish();
		}
	}

	private PopupWindow ShowConversation(final Integer orderDemandId, String agentUserIcon,
			final Integer curPosition) {
		View convertView = LayoutInflater.from(MyDemandActivity.this).inflate(R.layout.popupwindow_news, null);
		// Popup height is three quarters of the screen using integer division, e.g. 1920 gives
		// 1920/4 = 480, then 480*3 = 1440; the popup is focusable.
		window = new PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.getScreenHeight(this) / 4 * 3, true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		// A background drawable is set so that touches outside the popup dismiss it.
		window.setBackgroundDrawable(new BitmapDrawable());
		// 设置背景颜色变暗
		backgroundAlpha(0.3f);
		// 监听弹出窗口消失事件
		window.setOnDismissListener(new poponDismissListener());
		// Shown at the bottom of the root layout; its views are filled below after it appears.
		window.showAtLocation(linear_my_demand, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

		final LinearLayout linear_default = (LinearLayout) window.getContentView()
				.findViewById(R.id.linear_default);
		final RelativeLayout rel_conv = (RelativeLayout) window.getContentView()
				.findViewById(R.id.rel_conv);
		final ListView ConversationListView = (ListView) window.getContentView()
				.findViewById(R.id.ConversationListView);
		TextView tv_state_btn = (TextView) window.getContentView().findViewById(R.id.tv_state_btn);
		TextView tv_state_tip = (TextView) window.getContentView().findViewById(R.id.tv_state_tip);
		// PUBLISH and EDITED show an in-progress tip, EXCHANGE and CONFIRM a button leading to
		// edit or confirm screens, FINISHED a detail button, REFUSE and CANCEL a tip. Any other
		// status leaves the layout's default visibility.
		if ("PUBLISH".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_btn.setVisibility(View.GONE);
			tv_state_tip.setVisibility(View.VISIBLE);
			tv_state_tip.setText("正在进行中...");
		} else if ("EXCHANGE".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_tip.setVisibility(View.GONE);
			tv_state_btn.setVisibility(View.VISIBLE);
			tv_state_btn.setText("修改");
			tv_state_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DisMissWindows();
					Intent intent = new Intent(MyDemandActivity.this, ChangeDemandActivity.class);
					intent.putExtra("orderDemandId", demandList.get(curPosition).getId());
					intent.putExtra("remarks", demandList.get(curPosition).getRemarks());
					intent.putExtra("orderdemandList", (Serializable) demandList
							.get(curPosition).getOrderDemandItemVo());
					startActivity(intent);
				}
			});
		} else if ("EDITED".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_btn.setVisibility(View.GONE);
			tv_state_tip.setVisibility(View.VISIBLE);
			tv_state_tip.setText("正在进行中...");
		} else if ("CONFIRM".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_tip.setVisibility(View.GONE);
			tv_state_btn.setVisibility(View.VISIBLE);
			tv_state_btn.setText("确认订单");
			tv_state_btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DisMissWindows();
					Intent intent = new Intent(MyDemandActivity.this, SureDemandActivity.class);
					intent.putExtra("orderDemandId", demandList.get(curPosition).getId());
					startActivity(intent);
				}
			});
		} else if ("FINISHED".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_btn.setVisibility(View.VISIBLE);
			tv_state_tip.setVisibility(View.GONE);
			tv_state_btn.setText("订单详情");
			// The unpaid and paid detail screens get different extras; unlike the EXCHANGE and
			// CONFIRM buttons, these do not dismiss the popup first.
			if ("USER_UNPAYMENT".equals(demandList.get(curPosition).getOrderStatus())) {
				tv_state_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyDemandActivity.this, PayDemandFailedActivity.class);
						intent.putExtra("UNPAID_ORDER_ID", demandList.get(curPosition).getOrderId());
						startActivity(intent);
					}
				});
			} else {
				tv_state_btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(MyDemandActivity.this, PayDemandSuccessActivity.class);
						intent.putExtra("PAID_ORDER_ID", demandList.get(curPosition).getOrderId());
						intent.putExtra("PAID_ORDER_STATE", demandList.get(curPosition).getOrderStatus());
						startActivity(intent);
					}
				});
			}
		} else if ("REFUSE".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_btn.setVisibility(View.GONE);
			tv_state_tip.setVisibility(View.VISIBLE);
			tv_state_tip.setText("已拒绝");
		} else if ("CANCEL".equals(demandList.get(curPosition).getDemandStatus())) {
			tv_state_btn.setVisibility(View.GONE);
			tv_state_tip.setVisibility(View.VISIBLE);
			tv_state_tip.setText("已取消");
		}

		// History arrives asynchronously, after the popup is already visible.
		getDemandOperation(orderDemandId, ConversationListView, linear_default, rel_conv);
		return window;
	}

	/**
	 * Dismisses only the most recently created popup, since window holds just the latest one.
	 */
	private void DisMissWindows() {
		if (window != null) {
			if (window.isShowing()) {
				window.dismiss();
			}
		}
	}

	/**
	 * 设置添加屏幕的背景透明度
	 * 
	 * @param bgAlpha
	 *            屏幕透明度0.0-1.0 1表示完全不透明
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	/**
	 * Restores full opacity whenever the popup closes, whether by outside touch or by
	 * DisMissWindows.
	 */
	class poponDismissListener implements PopupWindow.OnDismissListener {
		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}
	}
}

/*
 * Shows one purchase demand order, fetched by the orderId passed in the intent, and opens a bottom
 * popup with that demand's conversation history. onCreate injects the views, binds the goods
 * adapter to dataList and starts getDemandList. The detail response fills the list, header, date,
 * total and remarks, and stores orderDemandId and agentUserIcon. The conversation icon reads those
 * two fields to build the popup, which dims the activity window and loads its list through
 * getDemandOperation. Its dismiss listener restores full opacity.
 */
package com.briravia.caigou.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.ConversationHistoryAdapter;
import com.briravia.caigou.adapter.DemandGoodAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.ConversationHistoryBean;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.MyDemandBean;
import com.briravia.caigou.bean.OrderDemandItemVo;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.CustomListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ReadDemandActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(R.id.linear_back)
	LinearLayout linear_back;
	@ViewInject(R.id.iv_head)
	CircleImageView iv_head;
	@ViewInject(R.id.demand_listview)
	CustomListView demand_listview;
	@ViewInject(R.id.tv_remarks)
	TextView tv_remarks;
	@ViewInject(R.id.iv_open_conv)
	ImageView iv_open_conv;
	@ViewInject(R.id.tv_total_amount)
	TextView tv_total_amount;
	@ViewInject(R.id.tv_date)
	TextView tv_date;
	/**
	 * Owned by the adapter created in initView; it is only cleared and refilled in place, so
	 * notifyDataSetChanged is enough to refresh the list.
	 */
	private List<OrderDemandItemVo> dataList = new ArrayList<>();
	private DemandGoodAdapter demandGoodAdapter;
	private Integer orderId;
	private android.widget.PopupWindow window;
	private List<ConversationHistoryBean> conversationHistoryBeanList = new ArrayList<>();
	/**
	 * Null until the detail response succeeds, so opening the popup before then requests
	 * conversations with a null orderDemandId.
	 */
	private Integer orderDemandId;
	private String agentUserIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_read_demand);
		// Must run after setContentView and before initView, because the injected view fields are
		// null until then.
		x.view().inject(this);
		initView();
	}

	private void initView() {
		// Falls back to 0 when the launching intent carries no orderId.
		orderId = getIntent().getIntExtra("orderId", 0);
		demandGoodAdapter = new DemandGoodAdapter(this, dataList);
		demand_listview.setAdapter(demandGoodAdapter);
		initViewEvent();
		getDemandList();
	}

	private void initViewEvent() {
		linear_back.setOnClickListener(this);
		//查看消息
		iv_open_conv.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.linear_back://返回
				finish();
				break;
			case R.id.iv_open_conv://查看消息
				// Uses the values saved by the last successful detail response; both are null if
				// it has not arrived.
				ShowConversation(orderDemandId, agentUserIcon);
				break;
			default:
				break;
		}

	}

	//查看采购需求单
	private void getDemandList() {
		Map<String, Object> map = new HashMap<>();
		map.put("orderId", orderId);
		// Both callbacks hide this dialog, so it closes whether the call succeeds or fails.
		showLoadingDialog("正在加载");
		Call<Example<MyDemandBean>> call = HttpMethods.getInstance().getGitHubService().getDemandDetail(map);
		call.enqueue(new Callback<Example<MyDemandBean>>() {
			@Override
			public void onResponse(Call<Example<MyDemandBean>> call, Response<Example<MyDemandBean>> response) {
				hideDialog();
				// Only code 0 fills the screen; code -1 shows the server message, and any other
				// code changes nothing.
				if (response.isSuccessful() && response.body().getCode() == 0) {

					MyDemandBean bean = response.body().getData();
					dataList.clear();
					dataList.addAll(bean.getOrderDemandItemVo());
					demandGoodAdapter.notifyDataSetChanged();
					// The head comes from the stored USER_HEAD value, not from the response, with
					// an image resize query appended; the default head icon is shown if loading
					// fails.
					Glide.with(ReadDemandActivity.this)
							.load(PropertyConfig.getInstance(ReadDemandActivity.this)
									.getString("USER_HEAD") + "?x-oss-process=image/resize,w_400")
							.error(R.mipmap.icon_demand_head_default)
							.into(iv_head);
					tv_date.setText(bean.getCreatedTime());
					// The order price is turned into a double and formatted with kp2Num before
					// display.
					tv_total_amount.setText(NumberUitls.kp2Num(bean.getOrderPrice().doubleValue()));
					tv_remarks.setText(bean.getRemarks());
					orderDemandId = bean.getId();
					agentUserIcon = bean.getAgentUserIcon();

				} else if (response.body() != null && response.body().getCode() == -1) {
					MyUtil.Tosi(ReadDemandActivity.this, response.body().getMessage());
				}
			}

			@Override
			public void onFailure(Call<Example<MyDemandBean>> call, Throwable throwable) {
				hideDialog();
			}
		});
	}

	/**
	 * Undoes the 0.3 dimming applied when the conversation popup opens.
	 */
	class poponDismissListener implements android.widget.PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			backgroundAlpha(1f);
		}

	}

	/**
	 * Each call builds a new popup and replaces the window field. The popup is focusable and spans
	 * the full width. Its height is three quarters of the screen, using integer division: a
	 * 1920-pixel screen gives 1920 / 4 = 480, times 3 = 1440.
	 */
	private android.widget.PopupWindow ShowConversation(final Integer orderDemandId, String agentUserIcon) {
		View convertView = LayoutInflater.from(this).inflate(R.layout.popupwindow_news, null);
		window = new android.widget.PopupWindow(convertView, ViewGroup.LayoutParams.MATCH_PARENT, MyUtil.getScreenHeight(this) / 4 * 3, true);
		window.setTouchable(true);
		window.setOutsideTouchable(true);
		window.setBackgroundDrawable(new BitmapDrawable());
		// Dims the whole activity window behind the popup; the dismiss listener set next returns
		// it to 1.
		backgroundAlpha(0.3f);// 调整不透明度
		window.setOnDismissListener(new poponDismissListener());
		window.showAtLocation(iv_open_conv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		final LinearLayout linear_default = (LinearLayout) window.getContentView().findViewById(R.id.linear_default);
		RelativeLayout rel_conv = (RelativeLayout) window.getContentView().findViewById(R.id.rel_conv);
		final ListView ConversationListView = (ListView) window.getContentView().findViewById(R.id.ConversationListView);
		final TextView tv_state_btn = (TextView) window.getContentView().findViewById(R.id.tv_state_btn);
		final TextView tv_state_tip = (TextView) window.getContentView().findViewById(R.id.tv_state_tip);
		// The state row always shows the fixed submitted tip and never the button.
		tv_state_btn.setVisibility(View.GONE);
		tv_state_tip.setVisibility(View.VISIBLE);
		tv_state_tip.setText("已提交");
		// The list fills in later, when this asynchronous request returns; until then the popup
		// shows its layout defaults.
		getDemandOperation(orderDemandId, ConversationListView, linear_default, rel_conv, agentUserIcon);

		return window;
	}

	/**
	 * @desc 关闭弹窗
	 */
	private void DisMissWindows(CheckBox box) {
		// Does nothing when no popup was ever created or it is already closed; the box is
		// unchecked only when a visible popup is dismissed.
		if (window != null) {
			if (window.isShowing()) {
				window.dismiss();
				box.setChecked(false);
			}
		}
	}


	/**
	 * Changes the alpha of the activity window itself, so every view in it fades together.
	 */
	public void backgroundAlpha(float bgAlpha) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha;
		getWindow().setAttributes(lp);
	}

	//获取求购对话
	private void getDemandOperation(final Integer orderDemandId, final ListView ConversationListView, final LinearLayout linear_default, final RelativeLayout rel_conv, String userIcon) {
		Map<String, Object> map = new HashMap<>();
		// The userId is read from the saved USER_ID setting.
		map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
		map.put("orderDemandId", orderDemandId);
		Call<ExampleList<ConversationHistoryBean>> call = HttpMethods.getInstance().getGitHubService().getDemandOperation(map);
		call.enqueue(new Callback<ExampleList<ConversationHistoryBean>>() {
			@Override
			public void onResponse(Call<ExampleList<ConversationHistoryBean>> call, Response<ExampleList<ConversationHistoryBean>> response) {
				if (response.isSuccessful()) {
					if (response.body().getCode() == 0) {
						// A non-empty list hides the default view and shows the conversation area;
						// an empty list does the reverse.
						if (response.body().getData().size() > 0) {
							linear_default.setVisibility(View.GONE);
							rel_conv.setVisibility(View.VISIBLE);
							conversationHistoryBeanList.clear();
							conversationHistoryBeanList.addAll(response.body().getData());
							// A new adapter is made on each load over the shared list, which was
							// just cleared and refilled.
							ConversationHistoryAdapter adapter = new ConversationHistoryAdapter(conversationHistoryBeanList, ReadDemandActivity.this);
							ConversationListView.setAdapter(adapter);
						} else {
							linear_default.setVisibility(View.VISIBLE);
							rel_conv.setVisibility(View.GONE);

						}

					} else if (-1 == response.body().getCode()) {
						MyUtil.Tosi(ReadDemandActivity.this, response.body().getMessage());
					}
				} else {
					// The message is only used to carry the failure text for the toast; it is
					// never sent to a handler.
					Message message = Message.obtain();
					message.what = 1;
					message.obj = "失败！";
					MyUtil.Tosi(ReadDemandActivity.this, (String) message.obj);
				}
			}

			@Override
			public void onFailure(Call<ExampleList<ConversationHistoryBean>> call, Throwable t) {
				// Network errors show the same failure toast as an unsuccessful HTTP response.
				MyUtil.Tosi(ReadDemandActivity.this, "失败！");
			}
		});

	}
}

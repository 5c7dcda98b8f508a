/*
 * Shows the current user's pending customer requests and lets them agree or refuse one at a time
 * or in batch. RequestListHelper fetches the list and reports back through addSucc(List) or
 * addFail, which post to a Handler that refreshes the views. One dataList feeds the single-mode
 * adapter, the batch-mode adapter and the detail popup. SolveRequestHelper sends type "1" (agree)
 * or "2" (refuse) with a bracketed id list and reports back through addSucc(boolean, String),
 * which fetches the list again. In batch mode, selectedList is rebuilt from the rows' checked
 * flags, and its ids are what the batch buttons send.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.github.jdsjlzx.ItemDecoration.DividerDecoration;
import com.github.jdsjlzx.interfaces.OnItemClickListener;
import com.github.jdsjlzx.interfaces.OnRefreshListener;
import com.github.jdsjlzx.recyclerview.LRecyclerView;
import com.github.jdsjlzx.recyclerview.LRecyclerViewAdapter;
import com.briravia.caigou.R;
import com.briravia.caigou.pushhand.adapter.BatchRequestAdapter;
import com.briravia.caigou.pushhand.adapter.RequestAdapter;
import com.briravia.caigou.pushhand.bean.ClientInfo;
import com.briravia.caigou.pushhand.helper.RequestListHelper;
import com.briravia.caigou.pushhand.helper.SolveRequestHelper;
import com.briravia.caigou.utils.ICheckBoxInterface;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Registered as the click listener for its own views and for the single adapter's per-row agree
 * and refuse buttons. It is also the callback for both helpers and the checkbox callback of the
 * batch adapter.
 */
public class RequestActivity extends BasePushActivity implements View.OnClickListener, RequestListHelper.RequestListCallBack, ICheckBoxInterface, SolveRequestHelper.SolveRequestCallBack {

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;//返回
    @ViewInject(R.id.check_all)
    CheckBox check_all;//全选
    @ViewInject(R.id.rel_no_order)
    RelativeLayout rel_no_order;//空白页
    @ViewInject(R.id.linear_recycle)
    LinearLayout linear_recycle;//列表容器
    @ViewInject(R.id.recycleview)
    LRecyclerView recyclerView;//请求列表
    @ViewInject(R.id.batch_recycleview)
    LRecyclerView batch_recycleview;//批量
    @ViewInject(R.id.tv_history_list)
    TextView tv_history_list;//历史记录
    @ViewInject(R.id.linear_single)
    LinearLayout linear_single;//单选的Linearlayout
    @ViewInject(R.id.linear_batch)
    LinearLayout linear_batch;//多选的Linearlayout
    @ViewInject(R.id.tv_batch_conduct)
    TextView tv_batch_conduct;//批量处理
    @ViewInject(R.id.tv_batch_refuse)
    TextView tv_batch_refuse;//批量拒绝
    @ViewInject(R.id.tv_batch_agree)
    TextView tv_batch_agree;//批量同意
    @ViewInject(R.id.linear_cancel)
    LinearLayout linear_cancel;//取消批量
    @ViewInject(R.id.tv_cur_customer_num)
    TextView tv_cur_customer_num;//当前客户数量
    @ViewInject(R.id.lin_all_select)
    LinearLayout lin_all_select;//选择列表中的全选按钮
    @ViewInject(R.id.tv_select_num)
    TextView tv_select_num;//已选人数
    private RequestAdapter mAdapter;
    private BatchRequestAdapter batchAdapter;
    private LRecyclerViewAdapter mLRecyclerViewAdapter;
    private LRecyclerViewAdapter batchViewAdapter;
    private RequestListHelper helper;//请求的帮助类页面
    private CustomerWindow popWindow;
    /**
     * Only changed in place with clear and addAll and never reassigned, so both adapters and
     * CustomerWindow index into the same list object.
     */
    private List<ClientInfo> dataList = new ArrayList<>();
    /**
     * Kept in step with the checked flags on dataList rows, and cleared on every reload, cancel
     * and select-all toggle.
     */
    private List<ClientInfo> selectedList = new ArrayList<>();//被选中的联系人
    private Handler handler;
    private SolveRequestHelper solveHelper;//拒绝or同意
    /**
     * Refilled by getCustomerIdList on each batch action, and its size is later shown in the batch
     * success toast.
     */
    private List<Integer> customerIdList = new ArrayList<>();//用户id
    private String customerIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_request_list);
        // Must run before initView, because the @ViewInject fields stay null until injection.
        x.view().inject(this);
        initView();
    }

    /**
     * 初始化View
     */
    private void initView() {
        // Both helpers get this activity as context and as callback receiver.
        helper = new RequestListHelper(this, this);
        solveHelper = new SolveRequestHelper(this, this);
        mAdapter = new RequestAdapter(this, dataList);
        batchAdapter = new BatchRequestAdapter(this, dataList);
        // 添加点击同意事件监听,
        mAdapter.setAgreeOrderListener(this);
        // 添加点击拒绝事件监听,
        mAdapter.setRefuseListener(this);
        //给RecyclerView设置Adapter
        mLRecyclerViewAdapter = new LRecyclerViewAdapter(mAdapter);
        // The batch list wraps a second adapter over the same dataList, so a single load fills
        // both lists.
        batchViewAdapter = new LRecyclerViewAdapter(batchAdapter);
        recyclerView.setAdapter(mLRecyclerViewAdapter);
        batch_recycleview.setAdapter(batchViewAdapter);
        batchAdapter.setCheckBoxInterface(this);
        //关闭加载更多，批量列表同时关闭下拉刷新
        recyclerView.setLoadMoreEnabled(false);
        batch_recycleview.setLoadMoreEnabled(false);
        // Only the single list supports pull-to-refresh, and neither list loads more pages.
        batch_recycleview.setPullRefreshEnabled(false);

        //设置分割线
        int resId = R.dimen.grid_space_vertical;
        int colorId = R.color.bg_push;
        DividerDecoration divider = new DividerDecoration.Builder(this)
                .setHeight(resId)
                .setColorResource(colorId)
                .build();
        recyclerView.addItemDecoration(divider);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        DividerDecoration divider2 = new DividerDecoration.Builder(this)
                .setHeight(R.dimen.recycleview_small_item)
                .setColorResource(colorId)
                .build();
        batch_recycleview.addItemDecoration(divider2);
        batch_recycleview.setLayoutManager(new LinearLayoutManager(this));
        // The loading dialog is hidden in both addSucc(List) and addFail, whichever comes back
        // first.
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        //请求列表接口
        helper.getList(PropertyConfig.getInstance(this).getInt("USER_ID"));
        // The handler must exist before addSucc(List) or addFail runs, because both post messages
        // to it.
        initHandler();
        initViewEvent();
    }

    /**
     * 设置点击事件
     */
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        tv_history_list.setOnClickListener(this);
        tv_batch_conduct.setOnClickListener(this);
        linear_cancel.setOnClickListener(this);
        tv_batch_agree.setOnClickListener(this);
        tv_batch_refuse.setOnClickListener(this);
        //设置全选列表
        lin_all_select.setOnClickListener(this);
        // The click position is used directly as an index into dataList to build the detail popup.
        mLRecyclerViewAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                popWindow = new CustomerWindow(RequestActivity.this, position);
                popWindow.showAtLocation(recyclerView, Gravity.CENTER, 0, 0);
            }
        });

        recyclerView.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                //刷新接口列表
                helper.getList(PropertyConfig.getInstance(RequestActivity.this).getInt("USER_ID"));
            }
        });
    }

    /**
     * 获取数据后的处理
     */
    private void initHandler() {
        // Message 1 means rows were loaded and both adapters must be notified, and message 2 means
        // an empty result or a failure, which switches to the blank page.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        // refreshComplete ends the pull-to-refresh indicator whether or not rows
                        // arrived.
                        recyclerView.refreshComplete(0);
                        mLRecyclerViewAdapter.notifyDataSetChanged();
                        batchViewAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        recyclerView.refreshComplete(0);
                        rel_no_order.setVisibility(View.VISIBLE);
                        linear_recycle.setVisibility(View.GONE);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        // For the per-row agree and refuse buttons the tag must be an Integer row position, and
        // any other tag makes those cases do nothing.
        Object tag = v.getTag();

        switch (v.getId()) {
            case R.id.linear_back://返回
                finish();
                break;
            case R.id.tv_history_list://历史记录
                Intent intent = new Intent(this, RequestHistoryActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_batch_conduct://批量处理
                // Batch mode only swaps which bottom bar is shown, while the list data stays the
                // same.
                linear_single.setVisibility(View.GONE);
                linear_batch.setVisibility(View.VISIBLE);
                break;
            case R.id.linear_cancel://取消批量
                linear_single.setVisibility(View.VISIBLE);
                linear_batch.setVisibility(View.GONE);
                // Leaving batch mode unchecks every row and resets the counter, so a later batch
                // session starts empty.
                for (ClientInfo bean : dataList) {
                    bean.setChecked(false);
                }
                selectedList.clear();
                check_all.setChecked(false);
                tv_select_num.setText("已选0人");
                batchAdapter.notifyDataSetChanged();
                break;
            case R.id.lin_all_select://全选
                // The action depends on the checkbox's current state. For example, with 3 rows
                // unchecked, one tap checks all 3 and shows "已选3人", and a second tap unchecks them
                // all and shows "已选0人".
                selectedList.clear();
                if (check_all.isChecked()) {
                    check_all.setChecked(false);
                    for (ClientInfo bean : dataList) {
                        bean.setChecked(false);
                    }
                    batchAdapter.notifyDataSetChanged();
                } else {
                    check_all.setChecked(true);
                    for (ClientInfo bean : dataList) {
                        bean.setChecked(true);
                    }
                    batchAdapter.notifyDataSetChanged();
                    selectedList.addAll(dataList);
                }
                tv_select_num.setText("已选" + selectedList.size() + "人");
                break;
            case R.id.tv_batch_agree://同意
                // Sends type "1" with the selected ids, for example "[12,15]". If nothing is
                // selected the payload is "[]". The true flag marks the request as a batch for the
                // success callback.
                solveHelper.solveRequest("1", "[" + getCustomerIdList(selectedList) + "]", true);
                break;
            case R.id.tv_batch_refuse://拒绝
                solveHelper.solveRequest("2", "[" + getCustomerIdList(selectedList) + "]", true);
                break;
            // Sends one row's id as a one-element list, for example "[12]", with the batch flag
            // set to false.
            case R.id.tv_agree_request://单独同意
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    solveHelper.solveRequest("1", "[" + dataList.get(position).getId() + "]", false);
                }
                break;
            case R.id.tv_refuse_request://单独拒绝
                if (tag != null && tag instanceof Integer) {
                    int position = (int) tag;
                    solveHelper.solveRequest("2", "[" + dataList.get(position).getId() + "]", false);
                }
                break;
        }
    }

    /**
     * Joins the ids with commas, so ids 12 and 15 give "12,15" and an empty list gives an empty
     * string. The result is also stored in customerIds and customerIdList.
     */
    private String getCustomerIdList(List<ClientInfo> selectedList) {
        customerIdList.clear();
        for (ClientInfo info : selectedList) {
            customerIdList.add(Integer.valueOf(info.getId()));
        }
        customerIds = StringUtils.join(customerIdList, ",");
        return customerIds;
    }

    /**
     * Callback for the list fetch, used for the first load, pull-to-refresh and the reload after
     * each agree or refuse.
     */
    @Override
    public void addSucc(List<ClientInfo> list) {
        hideDialog();
        // The pending count is set from the new list even when it is empty.
        tv_cur_customer_num.setText("共" + list.size() + "个待处理");
        tv_select_num.setText("已选0人");
        selectedList.clear();
        if (list.size() > 0) {
            rel_no_order.setVisibility(View.GONE);
            linear_recycle.setVisibility(View.VISIBLE);

            // Replacing the contents drops any earlier checked state, which is why selectedList
            // and the selected counter are reset just above.
            dataList.clear();
            dataList.addAll(list);
            handler.sendEmptyMessage(1);
        } else {
            handler.sendEmptyMessage(2);
        }
    }

    @Override
    public void addFail(String msg) {
        hideDialog();
        MyUtil.Tosi(this, msg);
        handler.sendEmptyMessage(2);
    }

    /**
     * Callback after a request is handled. Only agree ("1") posts the REFRESH_CUSTOMER_LIST event
     * on RxBus, so subscribers to that tag can refresh.
     */
    @Override
    public void addSucc(boolean isbatch, String type) {
        if ("1".equals(type))
            RxBus.get().post("REFRESH_CUSTOMER_LIST", "REFRESH_CUSTOMER_LIST");
        if (isbatch) {
            // The count comes from customerIdList, which was filled by the last batch button
            // press.
            showToast("处理成功", "处理" + customerIdList.size() + "个请求");
            linear_single.setVisibility(View.VISIBLE);
            linear_batch.setVisibility(View.GONE);
        } else {
            showToast("处理成功", null);
        }
        //处理完成刷新接口
        helper.getList(PropertyConfig.getInstance(RequestActivity.this).getInt("USER_ID"));
    }

    @Override
    public void addFail2(String msg) {
        MyUtil.Tosi(this, msg);
    }

    @Override
    public void checkGroup(int parentPos, boolean isChecked) {
        ClientInfo bean = dataList.get(parentPos);
        int userId = bean.getUserId();
        selectedList.clear();
        for (int i = 0; i < dataList.size(); i++) {
            int user_id = dataList.get(i).getUserId();
            if (userId == user_id) {
                dataList.get(i).setChecked(isChecked);
            }
            if (dataList.get(i).isChecked()) {
                selectedList.add(dataList.get(i));
            }
        }
        tv_select_num.setText("已选" + selectedList.size() + "人");
        batchAdapter.notifyDataSetChanged();

        // The select-all box is ticked only when every row is checked. In the example above C is
        // still unchecked, so it stays off.
        boolean isCheckAll = true;
        for (ClientInfo clientInfo : dataList) {
            if (!clientInfo.isChecked()) {
                isCheckAll = false;
                break;
            }
        }
        if (isCheckAll) {
            check_all.setChecked(true);
        } else {
            check_all.setChecked(false);
        }
    }

    /**
     * The remaining interface methods are not used on this screen and do nothing.
     */
    @Override
    public void checkChild(int position, boolean isChecked) {

    }

    @Override
    public void checkEditGroup(int position, boolean isChecked) {
    }

    @Override
    public void checkEditChild(int position, boolean isChecked) {
    }

    @Override
    public void modifyNum() {

    }

    /**
     * Builds a toast from a custom layout, and the second line is hidden when tip_second is null
     * or empty.
     */
    private void showToast(String tip_first, String tip_second) {
        View toastView = LayoutInflater.from(this).inflate(R.layout.toast_push_custom_tip, null);
        TextView tv_tip_first = (TextView) toastView.findViewById(R.id.tv_tip_first);
        TextView tv_tip_second = (TextView) toastView.findViewById(R.id.tv_tip_second);
        tv_tip_first.setText(tip_first);
        if (!TextUtils.isEmpty(tip_second)) {
            tv_tip_second.setVisibility(View.VISIBLE);
            tv_tip_second.setText(tip_second);
        } else {
            tv_tip_second.setVisibility(View.GONE);
        }
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastView);
        toast.show();
    }

    /**
     * Full-screen popup showing the details of one dataList row, opened by tapping a row in the
     * single list.
     */
    public class CustomerWindow extends PopupWindow {
        private View mMenuView;
        //公司信息
        private LinearLayout linear_company;

        //两个布局
        private LinearLayout linear_all;
        private LinearLayout linear_card;

        //头像
        private CircleImageView iv_head;

        private TextView tv_customer_name, tv_phone, tv_price, tv_identity_type, tv_customer_company, tv_customer_address, tv_customer_join_time;
        private ImageView iv_invite;


        /**
         * position must be a valid index into dataList, because get is called on it directly.
         */
        public CustomerWindow(Activity context, int position) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_customer, null);
            linear_all = (LinearLayout) mMenuView.findViewById(R.id.linear_all);
            linear_card = (LinearLayout) mMenuView.findViewById(R.id.linear_card);
            //头像
            iv_head = (CircleImageView) mMenuView.findViewById(R.id.iv_head);
            //客户姓名
            tv_customer_name = (TextView) mMenuView.findViewById(R.id.tv_customer_name);
            //手机号
            tv_phone = (TextView) mMenuView.findViewById(R.id.tv_phone);
            //预计成交额
            tv_price = (TextView) mMenuView.findViewById(R.id.tv_price);
            //认证类型
            tv_identity_type = (TextView) mMenuView.findViewById(R.id.tv_identity_type);
            //有邀请人时显示
            iv_invite = (ImageView) mMenuView.findViewById(R.id.iv_invite);
            //公司名称
            tv_customer_company = (TextView) mMenuView.findViewById(R.id.tv_customer_company);
            //联系地址
            tv_customer_address = (TextView) mMenuView.findViewById(R.id.tv_customer_address);
            //申请成为客户时间
            tv_customer_join_time = (TextView) mMenuView.findViewById(R.id.tv_customer_join_time);
            //公司信息栏
            linear_company = (LinearLayout) mMenuView.findViewById(R.id.linear_company);

            if (dataList != null) {
                ClientInfo bean = dataList.get(position);
                //客户名称
                tv_customer_name.setText(bean.getName());
                //手机号
                tv_phone.setText(bean.getPhone());
                //预计成交额，超过一万以万为单位
                if (bean.getMoney() <= 10000) {
                    tv_price.setText("¥" + NumberUitls.kp2Num(bean.getMoney()));
                } else {
                    tv_price.setText("¥" + NumberUitls.kp2Num(bean.getMoney() / 10000) + "万");
                }
                //认证类型logo 1是个人认证  2是企业认证
                if (bean.getUserType() == 1) {
                    tv_identity_type.setText(getString(R.string.hand_authentication_personal_user));
                } else if (bean.getUserType() == 2) {
                    tv_identity_type.setText(getString(R.string.hand_authentication_enterprise_user));
                }
                // An invite given as null, as the literal string "null", or as an empty string
                // counts as absent.
                if (bean.getInvite() == null || bean.getInvite().equals("null")|| bean.getInvite().equals("")) {
                    iv_invite.setVisibility(View.GONE);
                } else {
                    iv_invite.setVisibility(View.VISIBLE);
                }
                //公司名
                if (bean.getEnterpriseName() == null||bean.getEnterpriseName().equals("null")||bean.getEnterpriseName().equals("")) {
                    linear_company.setVisibility(View.GONE);
                } else {
                    linear_company.setVisibility(View.VISIBLE);
                    tv_customer_company.setText(bean.getEnterpriseName());
                }
                //地址
                tv_customer_address.setText(bean.getAddress());
                //客户申请时间
                tv_customer_join_time.setText(bean.getCreatedTime());
                // The head image URL gets a resize query parameter asking for width 150 before
                // Glide loads it into the avatar.
                Glide.with(RequestActivity.this).load(dataList.get(position).getHead() + "?x-oss-process=image/resize,w_150").into(iv_head);
            }

            // Tapping the full-screen area around the card dismisses the popup.
            linear_all.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });
            // The card's empty listener takes the click itself, so taps on the card do not dismiss
            // the window.
            linear_card.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                }
            });
            //设置PopupWindow的View
            this.setContentView(mMenuView);
            // Width and height match the parent, so the popup covers the whole screen above the
            // list.
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focusable with a background drawable set, so the popup takes touch and key input
            // while it is shown.
            this.setFocusable(true);
            this.setAnimationStyle(R.style.AnimBottom);
            this.setBackgroundDrawable(new BitmapDrawable());
        }

    }
}

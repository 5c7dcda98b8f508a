/*
 * Drives the profile tab: it inflates the layout, shows the stored user name, phone and avatar,
 * and sends each tapped entry to its screen. Order badge counts and the message icon arrive
 * asynchronously through the OrderNetHelper and MessageHelper callbacks. These are requested once
 * in initView and again on every onResume. Two local broadcast receivers and an RxBus subscription
 * let other screens push updates: a refund flag toggles the after-sale badge, a read notice
 * refetches both counts, and an avatar event reloads the head image. Everything registered in
 * onCreateView and initView is undone in onDestroyView, which also recycles the share popup's QR
 * bitmap.
 */
package com.briravia.caigou.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.BecomePushActivity;
import com.briravia.caigou.activity.MyCollectActivity;
import com.briravia.caigou.activity.MyCouponActivity;
import com.briravia.caigou.activity.MyDemandActivity;
import com.briravia.caigou.activity.MyOrderActivity;
import com.briravia.caigou.activity.OrderReturnListActivity;
import com.briravia.caigou.activity.SettingActivity;
import com.briravia.caigou.activity.UserHelpActivity;
import com.briravia.caigou.activity.message.MessageCountBean;
import com.briravia.caigou.activity.message.MessageHelper;
import com.briravia.caigou.activity.message.MyMessageActivity;
import com.briravia.caigou.activity.modified.PersonCenterActivity;
import com.briravia.caigou.app.BaseFragment;
import com.briravia.caigou.bean.OrderNumBean;
import com.briravia.caigou.helper.OrderNetHelper;
import com.briravia.caigou.pushhand.activity.PushMainActivity;
import com.briravia.caigou.utils.DeviceUtil;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.MyPopWindow3;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

import org.xutils.view.annotation.ContentView;

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment implements View.OnClickListener, OrderNetHelper.OrderNumCallBack, MessageHelper.MessageCountCallback {
    public static final String TAG = MineFragment.class.getSimpleName();
    RelativeLayout message_view;
    ImageView message_icon;  //消息小红点
    TextView message_count;  //消息数量
    RelativeLayout rel_top;
    CircleImageView user_avatar;
    TextView user_name;
    TextView user_phone;
    TextView switch_role_text;
    TextView all_order;

    LinearLayout waiting_pay_view;    //待付款
    TextView waiting_pay_text;
    LinearLayout waiting_delivery_view;  //待发货
    TextView waiting_delivery_text;
    LinearLayout waiting_take_view;      //待收货
    TextView waiting_take_text;
    LinearLayout refund_or_return_view;  //退款售后
    TextView refund_text;
    LinearLayout my_coupon;      //我的优惠券
    LinearLayout my_demand_view; //我的需求
    LinearLayout my_follow_view; //我的收藏
    LinearLayout linear_share;          //分享APP
    LinearLayout linear_help;    //使用帮助
    LinearLayout setting_view;   //设置
    LinearLayout linear_custom_service; //联系客服
    /**
     * Sum of the four unread categories from the last countSucc; only whether it is above zero is
     * used, to pick the message icon.
     */
    private int messageCount=0;

    private View rootView;
    /**
     * Shared by every navigation branch in onClick and by the sure button of the role popup, so it
     * only ever holds the most recent navigation Intent.
     */
    private Intent intent;
    private OrderNetHelper mOrderNetHelper;
    /**
     * Text encoded into the QR image built by ShareWindow; an empty value skips building the QR
     * bitmap.
     */
    String downloadUrl="http://a.app.qq.com/o/simple.jsp?pkgname=com.briravia.caigou";
    /**
     * Built once in initView and shown again on each share tap, so the QR bitmap is generated once
     * per view.
     */
    private ShareWindow mPopWindow;
    /**
     * QR bitmap created by ShareWindow; this fragment owns it and recycles it in onDestroyView.
     */
    private Bitmap mBitmap;
    private MessageHelper mMessageHelper;
    LocalBroadcastManager localBroadcastManager;


    /**
     * Registers two receivers on the app-local broadcast manager. REFUND_MESSAGE toggles the
     * after-sale badge, and NOTICE_MESSAGE refreshes both counts. It is called from initView, and
     * onDestroyView unregisters both through the localBroadcastManager stored here.
     */
    public void registerMessageReceiver() {
        localBroadcastManager=LocalBroadcastManager.getInstance(getActivity());
        mRefundMessageReceiver = new MessageReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction("REFUND_MESSAGE");
        localBroadcastManager.registerReceiver(mRefundMessageReceiver, filter);
        mAppMessageReceiver = new AppMessageReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter2.addAction("NOTICE_MESSAGE");
        localBroadcastManager.registerReceiver(mAppMessageReceiver, filter2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView is kept in a field because initView resolves every widget from it.
        rootView = inflater.inflate(R.layout.fragment_mine, null);
        // Subscribes updateHead to REFRESH_HEAD_PIC events; paired with the unregister in
        // onDestroyView so each created view registers exactly once.
        RxBus.get().register(this);
        // Must run after rootView is assigned and before onResume, because onResume calls the
        // helpers that initView creates.
        initView();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches the counts each time the tab resumes, so badges reflect orders paid or
        // messages read on other screens; on first display this repeats the request already made
        // at the end of initView.
        mOrderNetHelper.findOrderNum();
        mMessageHelper.getMessageCount1(getActivity());
    }

    private void initView() {
        // The helpers are created before the receivers are registered, because AppMessageReceiver
        // calls into both of them.
        mOrderNetHelper = new OrderNetHelper(getActivity(), this);
        mMessageHelper = new MessageHelper(MineFragment.this);
        registerMessageReceiver();
        message_view = (RelativeLayout) rootView.findViewById(R.id.message_view);
        message_icon = (ImageView) rootView.findViewById(R.id.message_icon);
        message_count = (TextView) rootView.findViewById(R.id.message_count);
        rel_top = (RelativeLayout) rootView.findViewById(R.id.rel_top);
        user_avatar = (CircleImageView) rootView.findViewById(R.id.user_avatar);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        user_phone = (TextView) rootView.findViewById(R.id.user_phone);
        switch_role_text = (TextView) rootView.findViewById(R.id.switch_role_text);
        all_order = (TextView) rootView.findViewById(R.id.all_order);
        waiting_pay_view = (LinearLayout) rootView.findViewById(R.id.waiting_pay_view);
        waiting_pay_text = (TextView) rootView.findViewById(R.id.waiting_pay_text);
        waiting_delivery_view = (LinearLayout) rootView.findViewById(R.id.waiting_delivery_view);
        waiting_delivery_text = (TextView) rootView.findViewById(R.id.waiting_delivery_text);
        waiting_take_view = (LinearLayout) rootView.findViewById(R.id.waiting_take_view);
        waiting_take_text = (TextView) rootView.findViewById(R.id.waiting_take_text);
        refund_or_return_view = (LinearLayout) rootView.findViewById(R.id.refund_or_return_view);
        refund_text = (TextView) rootView.findViewById(R.id.refund_text);
        my_coupon = (LinearLayout) rootView.findViewById(R.id.my_coupon);
        my_demand_view = (LinearLayout) rootView.findViewById(R.id.my_demand_view);
        my_follow_view = (LinearLayout) rootView.findViewById(R.id.my_follow_view);
        setting_view = (LinearLayout) rootView.findViewById(R.id.setting_view);
        linear_share = (LinearLayout) rootView.findViewById(R.id.linear_share);
        linear_help = (LinearLayout) rootView.findViewById(R.id.linear_help);
        linear_custom_service = (LinearLayout) rootView.findViewById(R.id.linear_custom_service);

        //让ScrollView不自动获取焦点
        rel_top.setFocusable(true);
        rel_top.setFocusableInTouchMode(true);
        rel_top.requestFocus();
        // Created before any click so linear_share can show it at once; constructing it also
        // builds the QR bitmap.
        mPopWindow = new ShareWindow(getActivity());
        message_view.setOnClickListener(this);
        user_avatar.setOnClickListener(this);
        switch_role_text.setOnClickListener(this);
        all_order.setOnClickListener(this);
        waiting_pay_view.setOnClickListener(this);
        waiting_delivery_view.setOnClickListener(this);
        waiting_take_view.setOnClickListener(this);
        refund_or_return_view.setOnClickListener(this);
        my_demand_view.setOnClickListener(this);
        my_follow_view.setOnClickListener(this);
        setting_view.setOnClickListener(this);
        my_coupon.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_help.setOnClickListener(this);
        linear_custom_service.setOnClickListener(this);

        // The avatar URL is the stored USER_HEAD value with an image-resize query appended; unlike
        // updateHead, no error placeholder is set here.
        Glide.with(getActivity()).load(PropertyConfig.getInstance(getActivity()).getString("USER_HEAD")+"?x-oss-process=image/resize,w_150").into(user_avatar);
        user_name.setText(PropertyConfig.getInstance(getActivity()).getString("USER_NAME"));
        user_phone.setText(PropertyConfig.getInstance(getActivity()).getString("USER_PHONE"));
        // First count request; results come back through queryOrderNumSuc or queryOrderNumFail and
        // countSucc or countFail.
        mOrderNetHelper.findOrderNum();
        mMessageHelper.getMessageCount1(getActivity());
    }

    @Override
    public void onClick(View v) {
        // Each case maps one clickable view id to an action; ids not listed fall through and do
        // nothing.
        switch (v.getId()) {
            case R.id.linear_share:   //分享APP
                // user_avatar serves only as the anchor giving the popup a window; CENTER with
                // zero offsets places the full-screen popup over the whole window.
                mPopWindow.showAtLocation(user_avatar, Gravity.CENTER,0,0);
                break;
            case R.id.user_avatar:  //个人信息编辑
                intent = new Intent(getActivity(), PersonCenterActivity.class);
                startActivity(intent);
                break;
            case R.id.message_view:  //消息中心
                intent = new Intent(getActivity(), MyMessageActivity.class);
                startActivity(intent);
                break;
            case R.id.switch_role_text:  //切换角色
                // When the stored PUSH_ID equals 1, the fragment opens PushMainActivity directly
                // and finishes the host activity, so pressing back does not return here. Any other
                // value shows a confirmation popup whose sure button opens BecomePushActivity.
                if(PropertyConfig.getInstance(getActivity()).getInt("PUSH_ID")==1) {
                    intent = new Intent(getActivity(), PushMainActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }else{
                    // pop is captured by both anonymous listeners so each one can dismiss it,
                    // which requires it to stay effectively final.
                    MyPopWindow3 pop=new MyPopWindow3(getActivity(),getString(R.string.hand_goods_tip_72),getString(R.string.hand_goods_tip_73),getString(R.string.hand_goods_tip_74));
                    pop.setCancelOnclickListener(new MyPopWindow3.onCancelOnclickListener() {
                        @Override
                        public void onCancelClick() {
                            pop.dismiss();
                        }
                    });
                    pop.setSureOnclickListener(new MyPopWindow3.onSureOnclickListener() {
                        @Override
                        public void onSureClick() {
                            pop.dismiss();
                            intent=new Intent(getActivity(), BecomePushActivity.class);
                            startActivity(intent);
                        }
                    });
                    pop.showPopupWindow(switch_role_text);
                }
                break;
            case R.id.all_order:   //全部订单
                intent = new Intent(getActivity(), MyOrderActivity.class);
                // orderIndex selects the starting tab of MyOrderActivity: 0 here, then 1, 2 and 3
                // for the to-pay, to-ship and to-receive entries below.
                intent.putExtra("orderIndex", 0);
                startActivity(intent);
                break;
            case R.id.waiting_pay_view:  //待付款
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("orderIndex", 1);
                startActivity(intent);
                break;
            case R.id.waiting_delivery_view: //待发货
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("orderIndex", 2);
                startActivity(intent);
                break;
            case R.id.waiting_take_view:    // 待收货
                intent = new Intent(getActivity(), MyOrderActivity.class);
                intent.putExtra("orderIndex", 3);
                startActivity(intent);
                break;
            case R.id.refund_or_return_view: //退款售后
                // Hides the after-sale badge as soon as the list is opened; MessageReceiver shows
                // it again when a REFUND_MESSAGE with hasNews "1" arrives.
                refund_text.setVisibility(View.GONE);
                intent = new Intent(getActivity(), OrderReturnListActivity.class);
                startActivity(intent);
                break;
            case R.id.my_coupon: //我的优惠券
                intent=new Intent(getActivity(), MyCouponActivity.class);
                startActivity(intent);
                break;
            case R.id.my_demand_view: //我的需求
                intent = new Intent(getActivity(), MyDemandActivity.class);
                startActivity(intent);
                break;
            case R.id.my_follow_view: //我的收藏
                intent = new Intent(getActivity(), MyCollectActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_help:  //使用帮助
                intent=new Intent(getActivity(), UserHelpActivity.class);
                startActivity(intent);
                break;
            case R.id.setting_view: //设置
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
                break;
            case R.id.linear_custom_service: //联系客服
                // ACTION_DIAL only opens the dialer with the number filled in and does not place
                // the call, so no call permission is needed.
                Intent telint=new Intent(Intent.ACTION_DIAL,Uri.parse("tel:4000000000"));
                startActivity(telint);
                break;
        }
    }

    private MessageReceiver mRefundMessageReceiver;
    private AppMessageReceiver mAppMessageReceiver;

    /*接收到信息后进行的处理*/
    @Subscribe(tags = {@Tag("REFRESH_HEAD_PIC")},thread = EventThread.MAIN_THREAD)
    public void updateHead(String content){
        // Runs on the main thread as the annotation requires. The String payload is ignored, the
        // URL is re-read from PropertyConfig, and the default head image is shown if loading
        // fails.
        Glide.with(getActivity()).load(PropertyConfig.getInstance(getActivity()).getString("USER_HEAD") + "?x-oss-process=image/resize,w_150").error(R.mipmap.icon_demand_head_default).into(user_avatar);
    }


    @Override
    public void queryOrderNumSuc(List<OrderNumBean> list) {
        // Only the first element is read, and an empty list leaves every badge as it was. A count
        // above zero shows its badge with the number, and anything else hides it. For example,
        // toPay 3 and tosend 0 shows "3" on waiting_pay_text and hides waiting_delivery_text.
        if (list.size() > 0) {
            OrderNumBean orderNumBean = list.get(0);
            if (orderNumBean.getToPay() > 0) {
                waiting_pay_text.setVisibility(View.VISIBLE);
                waiting_pay_text.setText("" + orderNumBean.getToPay());
            } else {
                waiting_pay_text.setVisibility(View.GONE);
            }
            if (orderNumBean.getTosend() > 0) {
                waiting_delivery_text.setVisibility(View.VISIBLE);
                waiting_delivery_text.setText("" + orderNumBean.getTosend());
            } else {
                waiting_delivery_text.setVisibility(View.GONE);
            }
            if (orderNumBean.getTodelivery() > 0) {
                waiting_take_text.setVisibility(View.VISIBLE);
                waiting_take_text.setText("" + orderNumBean.getTodelivery());
            } else {
                waiting_take_text.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void queryOrderNumFail(String msg) {
        // The failure message goes to MyUtil.Tosi, and the badges already shown stay unchanged.
        MyUtil.Tosi(getActivity(), msg);
    }

    @Override
    public void countSucc(MessageCountBean bean) {
        // Example: cash 0, order 2, system 1 and service 0 sum to 3, which selects the group17872
        // icon; a sum of 0 selects group17871. Only the icon changes here, and message_count is
        // never given text.
        messageCount=bean.getCash()+bean.getOrder()+bean.getSystem()+bean.getService();
        if(messageCount>0){  //有消息时
            message_icon.setImageResource(R.mipmap.group17872);
        }else{
            message_icon.setImageResource(R.mipmap.group17871);
        }
    }

    @Override
    public void countFail(String msg) {

    }


    /**
     * 初始化分享APP窗口
     */
    public class ShareWindow extends PopupWindow{

        private View mView;
        private TextView tv_version_code;
        private ImageView iv_scan_code,iv_close;
        /**
         * Inflates pop_share_app, fills in the version label and the QR code, and sets up a
         * full-screen popup with a background drawable. As an inner class it reads downloadUrl and
         * writes mBitmap on the enclosing fragment, and it calls the fragment's getActivity, so it
         * must be built while the fragment is attached.
         */
        public ShareWindow(Activity context) {
            super(context);
            LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView=inflater.inflate(R.layout.pop_share_app,null);

            tv_version_code=(TextView)mView.findViewById(R.id.tv_version_code);
            iv_scan_code=(ImageView)mView.findViewById(R.id.iv_scan_code);
            iv_close=(ImageView)mView.findViewById(R.id.iv_close);
            String version_name=DeviceUtil.getVersionName(getActivity());
            tv_version_code.setText("V"+version_name+"版本");

            if(!TextUtils.isEmpty(downloadUrl)){
                // The QR image is 700 by 700 pixels with the icon_code_logo resource passed as its
                // logo; it is kept in mBitmap so onDestroyView can recycle it.
                mBitmap = CodeUtils.createImage(downloadUrl, 700, 700, BitmapFactory.decodeResource(getResources(), R.mipmap.icon_code_logo));
                iv_scan_code.setImageBitmap(mBitmap);
            }
            iv_close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  // Closing only hides the popup; the same instance and its bitmap are reused on
                  // the next share tap.
                  dismiss();
                }
            });
            this.setContentView(mView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setFocusable(false);
            this.setOutsideTouchable(true);

            ColorDrawable dw = new ColorDrawable(0x90000000);
            this.setBackgroundDrawable(dw);

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the RxBus and broadcast registrations from onCreateView and
        // registerMessageReceiver, so no callback reaches views of a destroyed layout.
        RxBus.get().unregister(this);
        localBroadcastManager.unregisterReceiver(mRefundMessageReceiver);
        localBroadcastManager.unregisterReceiver(mAppMessageReceiver);
        // Recycles the QR bitmap once, then clears the field so a later call skips the block.
        if(mBitmap!=null){
            if(!mBitmap.isRecycled()){
                mBitmap.recycle();
                mBitmap=null;
            }
        }
    }

    /**
     * 申请退款，或者申请退货
     */
    public class MessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A hasNews value of "1" shows the after-sale badge. Any other value, or a missing
            // extra, hides it, because "1".equals(null) is false.
            String hasNews = intent.getStringExtra("hasNews");
            if ("1".equals(hasNews)) {
                refund_text.setVisibility(View.VISIBLE);
            } else {
                refund_text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 消息通知
     */
    public class AppMessageReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a hasRead value of "1" triggers a refetch of the message and order counts; any
            // other value, or a missing one, leaves the screen unchanged.
            String hasNews = intent.getStringExtra("hasRead");
            if ("1".equals(hasNews)) {
                mMessageHelper.getMessageCount1(getActivity());
                mOrderNetHelper.findOrderNum();
            }
        }
    }
}

/*
 * Shows the detail screen for one group-buy product. It reads the goods and activity ids from the
 * launching intent, then requests the product detail and the group-buy rules at the same time over
 * Retrofit, and fills the banner, prices, stock, progress bar and countdown from the responses.
 * Fields pass data between the steps: the detail response sets the counts that message 203 and the
 * progress runnables animate, the end time that the countdown runnable ticks down, and the minimum
 * and maximum quantities that the plus, minus and join buttons enforce. A share overlay draws a QR
 * code, saves the card view to a file on a background task and hands that file to the UMeng share
 * API. A popup toggles the favourite state, and the contact button inserts a goods card into a
 * RongIM private chat once the shop's chat account has been fetched.
 */
package com.briravia.caigou.activity;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.CardView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.app.Config;
import com.briravia.caigou.bean.ChatCardBean;
import com.briravia.caigou.bean.CustomCardMessage;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.bean.RuleBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.GlideImageLoader;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ScreenShot;
import com.hwangjr.rxbus.RxBus;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.utils.SocializeUtils;
import com.uuzuche.lib_zxing.activity.CodeUtils;
import com.youth.banner.Banner;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

import java.io.File;
import java.io.IOException;
import java.sql.Date;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 拼团商品详情界面
 */
public class GroupDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GoodsDetailActivity.class.getSimpleName();
    @ViewInject(R.id.banner)
    Banner banner;
    List<String> imglist = new ArrayList<>();//banner数据源
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;
    @ViewInject(R.id.linear_back)//返回
    LinearLayout linear_back;
    @ViewInject(R.id.tv_pic_text_detail)//图文详情
            TextView tv_pic_text_detail;
    @ViewInject(R.id.rel_more)//更多
            RelativeLayout rel_more;
    @ViewInject(R.id.share_card_view)//分享图片区域
            CardView share_card_view;
    @ViewInject(R.id.iv_share_goodpic)//分享图片展示
            ImageView iv_share_goodpic;
    @ViewInject(R.id.tv_origin)//商品产地
            TextView tv_origin;
    @ViewInject(R.id.tv_describe)//描述
            TextView tv_describe;
    @ViewInject(R.id.tv_init_price)//改前价格
            TextView tv_init_price;
    @ViewInject(R.id.tv_have_sale_amount)//已售+单位
            TextView tv_have_sale_amount;
    @ViewInject(R.id.tv_surplus_amount)//商品剩余库存
            TextView tv_surplus_amount;
    @ViewInject(R.id.tv_surplus_unit)//单位+可售
            TextView tv_surplus_unit;
    @ViewInject(R.id.tv_good_name)//商品名字
            TextView tv_good_name;
    @ViewInject(R.id.tv_unit_pcs)//xx kg/袋
            TextView tv_unit_pcs;
    @ViewInject(R.id.tv_minamount)//xx kg/袋 起订
            TextView tv_minamount;
    @ViewInject(R.id.tv_price)//拼团价
            TextView tv_price;
    @ViewInject(R.id.tv_unitname)//单位
            TextView tv_unitname;
    @ViewInject(R.id.tv_shop_name)//店铺名
            TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address_linearlayout)//布局//地址
            LinearLayout tv_shop_address_linearlayout;
    @ViewInject(R.id.tv_shop_address)//店铺地址
            TextView tv_shop_address;
    @ViewInject(R.id.linear_shop)//整个tv_shop_name与tv_shop_address
            LinearLayout linear_shop;
    @ViewInject(R.id.iv_video_start)//视频开始按钮
            ImageView iv_video_start;

    /**
     * Built again on every tap of rel_more, so its favourite icon shows isCollected as it is at
     * that moment.
     */
    private DetailPopupWindow popView;
    @ViewInject(R.id.iv_collect)//收藏
            ImageView iv_collect;
    // 收藏是否
    private boolean isCollected;
    /**
     * Created once in initView and reused by showTip for every favourite message; onStop cancels
     * whatever it is showing.
     */
    private Toast mToast;

    // 商品id
    private Integer goodsId;
    /**
     * Starts as the intent extra, or 0 when absent, and is replaced by the server's value when the
     * detail arrives. The detail request sends it only when it is positive.
     */
    private Integer agentGoodsId;
    /**
     * Sent with the detail request, embedded in the share QR link and copied into the chat card.
     */
    private int goodsActivityId;
    /**
     * Detail object from the last successful response. The join button passes it whole to the
     * order screen, so it is null until the detail has loaded.
     */
    private Goods good;

    @ViewInject(R.id.linear_share)//go分享
            LinearLayout linear_share;
    @ViewInject(R.id.linear_share_view)//分享图片
            LinearLayout linear_share_view;
    @ViewInject(R.id.iv_code)//二维码
            ImageView iv_code;
    @ViewInject(R.id.iv_close_share)//图片分享关闭
            ImageView iv_close_share;
    @ViewInject(R.id.linear_qq)//分享qq
            LinearLayout linear_qq;
    @ViewInject(R.id.linear_wx)//分享微信
            LinearLayout linear_wx;
    @ViewInject(R.id.linear_friend)//分享朋友圈
            LinearLayout linear_friend;
    @ViewInject(R.id.tv_share_goodname)
    TextView tv_share_goodname;
    @ViewInject(R.id.tv_share_price)
    TextView tv_share_price;
    @ViewInject(R.id.tv_share_unit)
    TextView tv_share_unit;
    @ViewInject(R.id.tv_share_unitpcs)
    TextView tv_share_unitpcs;
    @ViewInject(R.id.tv_share_origin)
    TextView tv_share_origin;
    @ViewInject(R.id.tv_share_shop_name)
    TextView tv_share_shop_name;

    /**
     * Created by showShareView and recycled when the share overlay closes or the activity is
     * destroyed, so each opening of the overlay builds a new one.
     */
    private Bitmap mBitmap = null;//二维码bitmap
    private UMWeb web;

    @ViewInject(R.id.linear_edit)//linear_edit
            LinearLayout linear_edit;
    @ViewInject(R.id.rel_remove)//减号
            RelativeLayout rel_remove;
    @ViewInject(R.id.rel_add)//加号
            RelativeLayout rel_add;
    @ViewInject(R.id.iv_remove)//iv_remove
            ImageView iv_remove;
    @ViewInject(R.id.iv_add)//iv_add
            ImageView iv_add;
    @ViewInject(R.id.edit_buy_num)//数量
            EditText edit_buy_num;
    @ViewInject(R.id.rel_join_group)//底部确认拼团
            RelativeLayout rel_join_group;

    /**
     * Shared by every share attempt: shareListener shows it when a share starts and closes it on
     * any outcome.
     */
    private ProgressDialog dialog;
    private String goodsName;
    private String goodsPrice;
    private String original;
    private String unitName;
    private String unitPcs;
    private String unitPcsName;

    //滚动广告栏
    private int curPicPosition;
    private String curImg;

    /**
     * Parsed from the goods activity strings in the detail response and 0 until then. alreadySales
     * over totalNum is the fill target of the progress bar, and activityAmount over totalNum
     * places the group label on the bar.
     */
    private int alreadySales = 0;
    private int totalNum = 0;
    private int activityAmount = 0;

    @ViewInject(R.id.linear_detail)//linear_detail
            LinearLayout linear_detail;
    @ViewInject(R.id.tv_summary)//团购玩法
            TextView tv_summary;
    @ViewInject(R.id.tv_rule)//拼团规则
            TextView tv_rule;
    @ViewInject(R.id.linear_contact_saller)//底部联系卖家
            LinearLayout linear_contact_saller;
    @ViewInject(R.id.progress)//progress
            ProgressBar progress;
    @ViewInject(R.id.frame_progress)//frame_progress
            FrameLayout frame_progress;
    @ViewInject(R.id.tv_group) // 未成团
            TextView tv_group;
    //倒计时

    @ViewInject(R.id.tv_day)
    TextView tv_day;
    @ViewInject(R.id.tv_hour)
    TextView tv_hour;
    @ViewInject(R.id.tv_min)
    TextView tv_min;
    @ViewInject(R.id.tv_second)
    TextView tv_second;
    /**
     * Milliseconds left until the activity ends. getCountTime sets it from the server times and
     * the countdown runnable lowers it by 1000 on each tick.
     */
    private long countTime;
    /**
     * Main-thread handler built in initHandler. It receives messages 201, 202 and 203 and also
     * carries the countdown runnable, which onDestroy removes.
     */
    private Handler handler;

    /**
     * Measured when message 203 is handled and used only to place the group label.
     */
    private int progressWidth;
    private int groupTagWidth;
    private String curAlreadySales;
    private Integer mgCatId;
    private Integer shopId;
    /**
     * Third-party id of the last VIDEO resource in the detail. The play button opens the player
     * only when this is non-empty.
     */
    private String vid;
    /**
     * Kept so that onDestroy can cancel the detail request if it is still running.
     */
    private Call<Example<Goods>> getDetailCall;
    /**
     * Set to 1, 2 or 3 by linear_qq, linear_wx and linear_friend. JietuShare reads it when its
     * capture finishes, not when the task starts.
     */
    private int shareType;
    private GsonBuilder builder;
    private Gson gson;
    /**
     * Filled from the detail response and serialised with gson into the card message for the
     * seller. A non-null goods id is the check that it has been filled.
     */
    private ChatCardBean chatCardBean;
    /**
     * Intent extra, false when absent. It decides whether the contact button returns to an
     * existing chat or opens one.
     */
    private boolean isFromChat;
    /**
     * Seller chat account set by getShopRY. The contact button does nothing while it is empty.
     */
    private String ryUserId;
    private String ryNick;
    private String shopPhone;
    /**
     * Read from preferences for VIP users and set to 0 for everyone else.
     */
    private Integer agentShopId;
    /**
     * Purchase limit from the goods activity, 0 until the detail loads. Before that, any positive
     * quantity hits the limit message on plus and join.
     */
    private int maxCount;

    /**
     * 拼团进度条
     */
    Handler handler2 = new Handler() {
        // Each message carries the next fill value in msg.what.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Applies the value first and then schedules updateProgress 200 ms later. The two
            // alternate this way until the runnable stops sending messages.
            progress.setProgress(msg.what);
            handler2.postDelayed(updateProgress, 200);//在发一次
        }
    };

    /**
     * Started by message 203. Each run either sends the next value to handler2 or, once past the
     * target, removes itself without sending, which breaks the loop.
     */
    Runnable updateProgress = new Runnable() {
        /**
         * 每次增加目标进度的五分之一，共五次
         */
        int i = 0;

        public void run() {
            float proportion = (alreadySales * 1.0f) / totalNum;
            // The compound assignment truncates the float step to an int after adding it. With
            // proportion 0.3 the step is 6, so i runs 6, 12, 18, 24, 30, and the next value, 36,
            // passes the 30 limit and ends the animation. The step is at least 1, so a sale under
            // 5% (or none) still passes its limit and ends. The counter lives in the Runnable, so it
            // keeps its value between posts.
            i += Math.max(1, (100 * proportion) / 5);
            // The target is in percent of the bar. With proportion 0.3 it is 30, so the values 6,
            // 12, 18, 24 and 30 are sent and 36 ends the loop.
            if (i <= 100 * proportion) {
                handler2.sendEmptyMessage(i);
            } else {
                handler2.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * Only drives the progress dialog. None of the share results is reported to the user.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };
    /**
     * 拼团玩法
     */
    String summary = "";
    //拼团规则
    String rule = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The status-bar tint block only runs on KitKat and later, where translucent status is
        // available.
        super.onCreate(savedInstanceState);
        //透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏
            setTranslucentStatus(true);
            //创建状态栏的管理实例
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            //激活状态栏设置
            tintManager.setStatusBarTintEnabled(true);
            //设置一个颜色给系统栏
            tintManager.setStatusBarTintResource(R.color.group_pink);
        }
        setContentView(R.layout.activity_group_detail);
        // xUtils injection must run before initView, because initView and initViewEvent use the
        // injected views right away.
        x.view().inject(this);
        initView();
    }

    /**
     * 透明状态栏
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Only the translucent-status bit is set or cleared; the other window flags are written
        // back unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initView() {
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        builder = new GsonBuilder();
        gson = builder.create();
        chatCardBean = new ChatCardBean();
        mToast = new Toast(this);
        // Missing extras default to 0, so a launch without ids still sends a request with goodsId
        // 0.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        agentGoodsId = getIntent().getIntExtra("agentGoodsId", 0);
        goodsActivityId = getIntent().getIntExtra("goodsActivityId", 0);
        if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
            agentShopId = PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID");
        } else {
            agentShopId = 0;
        }
        // The handler must exist before getGoodsDetail runs, because its response posts message
        // 203 and the countdown runnable to it.
        initHandler();
        dialog = new ProgressDialog(this);

        // The input watcher is attached before the detail response writes the minimum quantity, so
        // that write also passes through it.
        setprice(edit_buy_num);
        initViewEvent();
        // Both requests run at the same time and each one rewrites tv_summary, so the summary ends
        // up with the amount and unit whichever response arrives last.
        getGoodsDetail();
        getExerciseRule();
    }

    /**
     * Called from getCountTime. true means the stock is used up or the end time has passed: the
     * quantity controls and join button are disabled, the button turns grey and the countdown
     * shows zeros. false only marks the controls selected and leaves them enabled as laid out.
     */
    private void setActivityState(boolean isFinishedOrNoStock) {
        if (isFinishedOrNoStock) {
            linear_edit.setClickable(false);
            linear_edit.setFocusable(false);
            linear_edit.setEnabled(false);

            rel_remove.setClickable(false);
            rel_remove.setFocusable(false);
            rel_remove.setEnabled(false);

            rel_add.setClickable(false);
            rel_add.setFocusable(false);
            rel_add.setEnabled(false);

            linear_edit.setSelected(false);
            iv_remove.setSelected(false);
            iv_add.setSelected(false);
            edit_buy_num.setTextColor(Color.parseColor("#FFFFFF"));
            // Clearing focus before making the field unfocusable closes any editing that was under
            // way.
            edit_buy_num.clearFocus();
            edit_buy_num.setFocusable(false);

            rel_join_group.setClickable(false);
            rel_join_group.setFocusable(false);
            rel_join_group.setEnabled(false);
            rel_join_group.setBackgroundColor(Color.parseColor("#BCBCBC"));

            tv_day.setText("0天");
            tv_hour.setText("0");
            tv_min.setText("0");
            tv_second.setText("0");
        } else {
            linear_edit.setSelected(true);
            iv_remove.setSelected(true);
            iv_add.setSelected(true);
        }
    }

    /**
     * Every tappable view of the screen goes to onClick, which branches on the view id. The
     * popup's buttons have their own listeners.
     */
    private void initViewEvent() {
        linear_back.setOnClickListener(this);
        rel_more.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_shop.setOnClickListener(this);
        tv_pic_text_detail.setOnClickListener(this);
        rel_remove.setOnClickListener(this);
        rel_add.setOnClickListener(this);
        rel_join_group.setOnClickListener(this);
        linear_contact_saller.setOnClickListener(this);
        linear_qq.setOnClickListener(this);
        linear_wx.setOnClickListener(this);
        linear_friend.setOnClickListener(this);
        iv_close_share.setOnClickListener(this);
    }

    /**
     * Message 201 and 202 come from the favourite requests and message 203 from the detail
     * response. The countdown runnable is also posted here.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 201:// 收藏成功
                        isCollected = true;
                        showTip(isCollected);
                        break;
                    case 202:// 取消收藏
                        isCollected = false;
                        showTip(isCollected);
                        break;
                    case 203:// 更新进度条
                        // The label says the group is formed once sales reach the activity amount,
                        // for example 50 sold against an amount of 50.
                        if (alreadySales >= activityAmount) {
                            tv_group.setText("已成团");
                        } else {
                            tv_group.setText("未成团");
                        }
                        // Widths are read when the message is handled, so the label is placed from
                        // whatever sizes the bar and label have at that moment.
                        progressWidth = progress.getWidth();
                        groupTagWidth = tv_group.getWidth();
                        float proportion = (activityAmount * 1f) / totalNum;
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv_group.getLayoutParams();
                        //按成团数量在进度条上的位置放置标签
                        if ((progressWidth * proportion) >= groupTagWidth) {
                            // With a 600 px bar and an 80 px label: at proportion 0.5 the mark is
                            // at 300 and 300 px remain, more than 40, so the label is centred at
                            // margin 260. At 0.95 the mark is at 570 and only 30 px remain, so the
                            // label ends at the mark with margin 490. At 0.1 the mark is at 60,
                            // less than 80, so the label starts at the mark with margin 60.
                            if ((progressWidth - progressWidth * proportion) <= (groupTagWidth / 2)) {
                                params.setMargins((int) ((progressWidth * proportion) - groupTagWidth), 0, 0, 0);
                            } else {
                                params.setMargins((int) ((progressWidth * proportion) - groupTagWidth / 2), 0, 0, 0);
                            }
                        } else {
                            params.setMargins((int) (progressWidth * proportion), 0, 0, 0);
                        }
                        tv_group.setLayoutParams(params);
                        // The progress area is shown only after the label has been placed, and
                        // then the fill animation starts.
                        frame_progress.setVisibility(View.VISIBLE);
                        handler2.post(updateProgress);
                        break;
                }
            }
        };
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.linear_back:
                finish();
                break;
            case R.id.rel_more:
                // A new popup is built on each tap so that its focus icon matches the current
                // favourite state.
                popView = new DetailPopupWindow(this);
                popView.showAsDropDown(rel_more);
                break;
            case R.id.iv_video_start: {
                if (!TextUtils.isEmpty(vid)) {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                } else {
                    MyUtil.Tosi(this, "视频为空！");
                }
                break;
            }
            case R.id.linear_share:
                // On Android 6 and later the overlay waits for the storage write permission.
                // Request code 222 links the answer to onRequestPermissionsResult, which opens the
                // overlay only if the permission is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkWritePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                    } else {
                        showShareView();
                    }
                } else {
                    showShareView();
                }
                break;
            case R.id.linear_shop: {
                Intent intent = new Intent(this, ShopActivity.class);
                // shopId is null until the detail has loaded.
                intent.putExtra("shopId", shopId);
                startActivity(intent);
                break;
            }
            case R.id.linear_contact_saller:
                // When this screen was opened from a chat, finishing returns to that chat instead
                // of starting a second one.
                if (isFromChat) {
                    GroupDetailActivity.this.finish();
                } else {
                    // Needs the seller account from getShopRY and a chat card filled by the detail
                    // response. If either is missing, the tap does nothing.
                    if (!TextUtils.isEmpty(ryUserId) && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null && chatCardBean.getGoodsId() != null) {
                        String content = gson.toJson(chatCardBean);
                        CustomCardMessage customCardMessage = CustomCardMessage.obtain(content);
                        // The card is inserted into the private conversation with the seller, with
                        // the stored RONG_YUN_ID as sender. The chat opens only after the insert
                        // succeeds.
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, ryUserId, PropertyConfig.getInstance(this).getString("RONG_YUN_ID"), customCardMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                            @Override
                            public void onSuccess(io.rong.imlib.model.Message message) {
                                Log.e("自定义消息", "-----onSuccess--" + message.getMessageId());
                                // The inserted message id is stored in preferences under
                                // RY_INSERT_ID before the chat opens.
                                PropertyConfig.getInstance(GroupDetailActivity.this).save("RY_INSERT_ID", message.getMessageId());
                                RongIM.getInstance().startPrivateChat(GroupDetailActivity.this, ryUserId, ryNick);
                            }

                            @Override
                            public void onError(RongIMClient.ErrorCode errorCode) {
                                Log.e("自定义消息", "-----onError--" + errorCode);
                            }
                        });
                    }
                }
                break;
            case R.id.tv_pic_text_detail:
                // The detail screen gets the name, origin, unit texts and minimum-quantity line,
                // plus the description, with an empty string when there is none.
                Intent h5Intent = new Intent(this, CartH5Activity.class);
                h5Intent.putExtra("goodName", goodsName);
                h5Intent.putExtra("goodOrigin", original);
                h5Intent.putExtra("goodUnitName", unitName);
                h5Intent.putExtra("goodUnitPcs", unitPcs);
                h5Intent.putExtra("goodUnitPcsName", unitPcsName);
                h5Intent.putExtra("goodMinAmount", minCount + unitName + "起订");

                if (!TextUtils.isEmpty(describe)) {
                    h5Intent.putExtra("describe", describe);
                } else {
                    h5Intent.putExtra("describe", "");
                }

                startActivity(h5Intent);
                break;
            case R.id.rel_remove:
                String curNum = edit_buy_num.getText().toString().trim();
                // An empty field, or the literal text "null", is ignored.
                if (curNum == null || curNum.equals("null") || curNum.equals("")) {

                } else {
                    int currentNum = Integer.valueOf(curNum);
                    // With minCount 5, a field showing 6 becomes 5, and a field showing 5 gives
                    // the minimum-quantity message and stays unchanged.
                    if (currentNum <= minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                        return;
                    }
                    currentNum = Integer.parseInt(curNum) - 1;
                    edit_buy_num.setText(currentNum + "");
                }
                break;
            case R.id.rel_add:
                String curNum2 = edit_buy_num.getText().toString().trim();
                if (curNum2 == null || curNum2.equals("null") || curNum2.equals("")) {

                } else {
                    int currentNum = Integer.valueOf(curNum2);
                    // With maxCount 10, a field showing 9 becomes 10, and a field showing 10 gives
                    // the limit message.
                    if (currentNum >= maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                        return;
                    }
                    currentNum = Integer.parseInt(edit_buy_num.getText().toString().trim()) + 1;
                    edit_buy_num.setText(currentNum + "");
                }
                break;
            // The limit is checked before the minimum. The order screen opens only when maxCount
            // is positive, and it receives the whole Goods object and the entered quantity.
            case R.id.rel_join_group:
                String curNum3 = edit_buy_num.getText().toString().trim();
                if (curNum3 == null || curNum3.equals("null") || curNum3.equals("")) {
                    // An empty field only shows a prompt. No order screen is opened.
                    MyUtil.Tosi(this, "请输入购买数量");
                } else {
                    int currentNum = Integer.valueOf(curNum3);
                    if (currentNum > maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                        return;
                    }
                    if (currentNum < minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                        return;
                    }
                    if (maxCount > 0) {
                        Intent groupIntent = new Intent(this, SureGroupOrderActivity.class);
                        groupIntent.putExtra("goods", good);
                        groupIntent.putExtra("curGoodNum", currentNum);
                        startActivity(groupIntent);
                    }
                }
                break;
            case R.id.iv_close_share:
                // Closing the overlay restores the detail view and frees the QR bitmap. The next
                // opening generates a new one.
                linear_share_view.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
                if ((mBitmap != null) && (!mBitmap.isRecycled())) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                break;
            case R.id.linear_qq: {
                // The capture runs on a background task, and the chosen platform is read when it
                // completes.
                shareType = 1;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;
            }
            case R.id.linear_wx: {
                shareType = 2;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;
            }
            case R.id.linear_friend: {
                shareType = 3;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 222:
                // Only request 222 is handled. A denial or an empty result leaves the screen as it
                // is.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareView();
                }
                break;
        }
    }

    private void showShareView() {
        // With no images the overlay keeps its current picture. With one image that image is used.
        // With several, the banner's stored position is used, falling back to the first image when
        // the position is not below the list size; for example, position 5 of three images shows
        // the first.
        if (imglist.size() != 0) {
            if (imglist.size() == 1) {
                Glide.with(this).load(imglist.get(0)).into(iv_share_goodpic);
            } else {
                if (imglist.size() <= curPicPosition) {
                    Glide.with(this).load(imglist.get(0)).into(iv_share_goodpic);
                } else {
                    Glide.with(this).load(imglist.get(curPicPosition)).into(iv_share_goodpic);
                }
            }
        }
        linear_share_view.setVisibility(View.VISIBLE);
        linear_detail.setVisibility(View.GONE);
        try {
            // The QR code encodes the share page link for this goods and activity, on the debug or
            // release base URL picked by Config.isDubug, at 400 by 400.
            mBitmap = CodeUtils.createImage(Config.isDubug ? (Config.DEBUG_BASE_URL + "/memberapi/app/html/shop_detail_shareTG.html?goodsId=" + goodsId + "&goodsActivityId=" + goodsActivityId) : (Config.BASE_URL + "/memberapi/app/html/shop_detail_shareTG.html?goodsId=" + goodsId + "&goodsActivityId=" + goodsActivityId), 400, 400, null);
        } catch (OutOfMemoryError e) {

        }
        // If generation ran out of memory the error is swallowed, and the QR view is set only when
        // a bitmap exists.
        if (mBitmap != null) {
            iv_code.setImageBitmap(mBitmap);//设置二维码图片
        }
    }

    /**
     * The three share methods differ only in the SHARE_MEDIA platform. Each wraps the saved file
     * as a UMImage and reports progress through shareListener.
     */
    private void shareToQQ(File path) {
        UMImage imagelocal = new UMImage(GroupDetailActivity.this, path);
        new ShareAction(this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    private void shareToWx(File path) {
        UMImage imagelocal = new UMImage(GroupDetailActivity.this, path);
        new ShareAction(this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    private void shareToFriend(File path) {
        UMImage imagelocal = new UMImage(GroupDetailActivity.this, path);
        new ShareAction(this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
    }

    private File screen2png(View view) {
        // Runs on the JietuShare background thread. When external storage is not mounted it
        // returns null and no share follows.
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        System.out.println("sdCard存在: " + sdCardExist);
        File file = null;
        if (sdCardExist) {
            // Files go into an ImageFolder directory under the public DCIM directory, created on
            // first use.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ImageFolder" + File.separator;
            File iamgeFolder = new File(path);
            if (!iamgeFolder.exists()) {
                iamgeFolder.mkdirs();
            }
            // The name is PIC followed by the current time in seconds, so two captures in the same
            // second use the same name.
            String nowTime = MessageFormat.format("{0,date,yyyyMMdd_HHmmss}", new Date(System.currentTimeMillis()));
            file = new File(iamgeFolder.getAbsoluteFile() + File.separator + "PIC" + nowTime + ".png");
            try {
                // A creation failure is only printed, and the file is still passed on.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            //截图所在的控件
            System.out.println("截图文件: " + file.getAbsolutePath());
            // ScreenShot.shoot is given the share card view and the target file, and that file is
            // what the share methods send.
            ScreenShot.shoot(GroupDetailActivity.this, file, share_card_view);
        } else {
            // Toasts must be shown on the main thread, and this method runs in the background.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GroupDetailActivity.this, "未检测到Sdcard！", Toast.LENGTH_LONG).show();
                }
            });
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to UMShareAPI so that it can finish share flows and call
        // shareListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        // The QR bitmap is freed here too, in case the overlay was still open when the screen
        // closed.
        if ((mBitmap != null) && (!mBitmap.isRecycled())) {
            mBitmap.recycle();
            mBitmap = null;
        }
        // Cancelling the pending detail request means a late response no longer reaches the views.
        if (getDetailCall != null) {
            getDetailCall.cancel();
        }
        // Stops the countdown, which would otherwise keep reposting itself every second on the
        // handler.
        handler.removeCallbacks(runnable);
    }

    private void getData() {
        // The banner autoplays every 3000 ms and uses Glide to load imglist, which the detail
        // response has just filled.
        banner.setBannerStyle(1);
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imglist);
        banner.isAutoPlay(true);
        banner.setDelayTime(3000);
        banner.setViewPagerIsScroll(true);
        banner.start();
        if (imglist.size() > 0) {
            curImg = imglist.get(0);
        }

        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected page index is stored one lower, and showShareView uses it to pick
                // the share image.
                curPicPosition = position - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * 拼团商品详情
     */
    private void getGoodsDetail() {
        // Builds the request from the intent ids and the stored user id. agentGoodsId is sent only
        // when it is positive.
        Map<String, Object> map = new HashMap<>();
        map.put("goodsId", goodsId);
        if (agentGoodsId > 0) {
            map.put("agentGoodsId", agentGoodsId);
        }
        map.put("goodsActivityId", goodsActivityId);
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        getDetailCall = HttpMethods.getInstance().getGitHubService().getGoodsDetail(map);
        getDetailCall.enqueue(new Callback<Example<Goods>>() {
            @Override
            public void onResponse(Call<Example<Goods>> call, Response<Example<Goods>> response) {
                // Only a successful HTTP response with code 0 and data is used. Otherwise, and on
                // network failure, the loading layout stays visible.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    if (response.body().getData() != null) {
                        good = response.body().getData();
                        mgCatId = good.getMgCatId();
                        agentGoodsId = good.getAgentGoodsId();
                        shopId = good.getShopId();
                        // Stock and sales are kept as strings for getCountTime, which needs them
                        // to decide whether anything is left.
                        goodsStock = good.getGoodsActivity().getGoodsStock();
                        curAlreadySales = good.getGoodsActivity().getAlreadySales();
                        // The seller's chat account is fetched in a separate request chained from
                        // here.
                        getShopRY(shopId);
                        linear_request_loading.setVisibility(View.GONE);
                        linear_request_finish.setVisibility(View.VISIBLE);
                        // IMAGE resources go to the banner with a resize query asking for width
                        // 400. For VIDEO resources the play button is shown, and the last one
                        // found sets vid.
                        for (int i = 0; i < good.getMediaResources().size(); i++) {
                            if ("IMAGE".equals(good.getMediaResources().get(i).getMedia_type())) {
                                imglist.add(good.getMediaResources().get(i).getCover() + "?x-oss-process=image/resize,w_400");
                            }
                            if ("VIDEO".equals(good.getMediaResources().get(i).getMedia_type())) {
                                iv_video_start.setVisibility(View.VISIBLE);
                                vid = good.getMediaResources().get(i).getThird_id();
                            }
                        }
                        //联系卖家信息
                        chatCardBean.setGoodsId(good.getGoodsId());
                        // The chat card copies the goods fields, the sale price through kp1Num and
                        // the ids of the shop, category, agent goods and activity.
                        chatCardBean.setGoodsName(good.getGoodsName());
                        chatCardBean.setOriginal(good.getOriginal());
                        chatCardBean.setUnitName(good.getUnitName());
                        chatCardBean.setGoodsIcon(good.getGoodsIcon());
                        chatCardBean.setSalePrice(NumberUitls.kp1Num(good.getSalePrice()));
                        chatCardBean.setMinAmount(good.getMinAmount() + "");
                        chatCardBean.setRyUserId(good.getRongyunUser().getUserId());
                        chatCardBean.setShopId(shopId);
                        chatCardBean.setCategoryId(mgCatId);
                        chatCardBean.setAgentGoodsId(agentGoodsId);
                        chatCardBean.setGoodsActivityId(goodsActivityId);
                        chatCardBean.setActivityType(good.getGoodsActivity().getActivityType());

                        goodsName = good.getGoodsName();
                        goodsPrice = NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice());
                        original = good.getOriginal();
                        unitPcs = good.getUnitPcs();
                        unitPcsName = good.getUnitPcsName();
                        unitName = good.getUnitName();
                        // These strings are parsed with parseInt, so a non-numeric value from the
                        // server throws here, inside the callback.
                        alreadySales = Integer.parseInt(good.getGoodsActivity().getAlreadySales());
                        totalNum = Integer.parseInt(good.getGoodsActivity().getGoodsStock());
                        activityAmount = Integer.parseInt(good.getGoodsActivity().getActivityAmount());

                        // The goods summary is kept as describe for the picture-and-text screen
                        // and shown in tv_describe when it is set and not the text "null".
                        describe = good.getSummary();
                        // summary is still empty if the rules response has not arrived yet. In
                        // that case the field is cleared, and getExerciseRule writes it later.
                        if (!TextUtils.isEmpty(summary)) {
                            tv_summary.setText(summary.replaceAll("\\|", "\n") + activityAmount + unitName);
                        } else {
                            tv_summary.setText(summary.replaceAll("\\|", "\n"));
                        }
                        if (good.getSummary() != null && !good.getSummary().equals("null") && !good.getSummary().equals("")) {
                            tv_describe.setVisibility(View.VISIBLE);
                            tv_describe.setText(good.getSummary());
                        }
                        // The banner is started only while the activity is not finishing.
                        if (!isFinishing()) {
                            getData();
                        }
                        // Values other than 0 or 1 leave isCollected as it was.
                        if (good.getCollected() == 0) {//未收藏
                            isCollected = false;
                        } else if (good.getCollected() == 1) {//已收藏
                            isCollected = true;
                        }
                        // Posted after the three counts are set, because message 203 reads them to
                        // place the label and start the fill.
                        handler.sendEmptyMessage(203);
                        if (good.getGoodsActivity() != null && !good.getGoodsActivity().equals("") && !good.getGoodsActivity().equals("null")) {
                            tv_price.setText(NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice()));
                        }

                        // Starts the countdown or disables buying. Its stock check uses the two
                        // strings saved above.
                        getCountTime(good.getGoodsActivity().getSysDate(), good.getGoodsActivity().getEndTime());

                        tv_unitname.setText("/" + good.getUnitName());
                        tv_init_price.setText("¥" + NumberUitls.kp2Num(good.getSalePrice()) + "/" + good.getUnitName());
                        // Strikes through the original sale price so it reads as the old price
                        // next to the group price.
                        tv_init_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                        tv_have_sale_amount.setText("已售" + good.getGoodsActivity().getAlreadySales() + good.getUnitName());
                        // Remaining stock is stock minus sold; for example, 100 and 37 show 63.
                        int surplusAmount = (Integer.valueOf(good.getGoodsActivity().getGoodsStock()) - Integer.valueOf(good.getGoodsActivity().getAlreadySales()));
                        tv_surplus_amount.setText(surplusAmount + "");
                        tv_surplus_unit.setText(good.getUnitName() + "可售");
                        tv_good_name.setText(good.getGoodsName());
                        tv_origin.setText(good.getOriginal());
                        tv_unit_pcs.setText(good.getUnitPcs() + good.getUnitPcsName());
                        tv_minamount.setText(good.getMinAmount() + good.getUnitName() + "起订");
                        tv_shop_name.setText(good.getShopName());
                        if (good.getShopAddress() != null && !good.getShopAddress().equals("null") && !good.getShopAddress().equals("")) {//地址
                            tv_shop_address_linearlayout.setVisibility(View.VISIBLE);
                            tv_shop_address.setVisibility(View.VISIBLE);
                            tv_shop_address.setText(good.getShopAddress());
                        } else {
                            tv_shop_address_linearlayout.setVisibility(View.GONE);
                            tv_shop_address.setVisibility(View.GONE);
                        }

                        //分享
                        tv_share_goodname.setText(good.getGoodsName());
                        tv_share_price.setText("" + NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice()));
                        tv_share_unit.setText("/" + good.getUnitName());
                        tv_share_unitpcs.setText(good.getUnitPcs() + good.getUnitPcsName() + "/" + good.getUnitName());
                        tv_share_origin.setText("产地: " + good.getOriginal());
                        tv_share_shop_name.setText(good.getShopName());
                        // Min and max arrive last. Until then the plus, minus and join checks
                        // compare against 0.
                        minCount = good.getMinAmount();
                        maxCount = good.getGoodsActivity().getMaxAmount();
                        // The field starts at the minimum quantity. The text passes through the
                        // watcher set in setprice.
                        edit_buy_num.setText(good.getMinAmount() + "");
                        edit_buy_num.clearFocus();
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Goods>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取拼团玩法
     */
    private void getExerciseRule() {
        // Asks for the rules of activity type 2, the same type for every product this screen
        // shows.
        Map<String, Object> map = new HashMap<>();
        map.put("activityType", 2);
        Call<Example<RuleBean>> call = HttpMethods.getInstance().getGitHubService().getExerciseRule(map);
        call.enqueue(new Callback<Example<RuleBean>>() {
            @Override
            public void onResponse(Call<Example<RuleBean>> call, Response<Example<RuleBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RuleBean bean = response.body().getData();
                        // The summary has each | replaced by a line break, followed by the
                        // activity amount and unit.
                        summary = bean.getSummery();
                        rule = bean.getRule();
                        if (!TextUtils.isEmpty(activityAmount + "")) {
                            tv_summary.setText(summary.replaceAll("\\|", "\n") + activityAmount + unitName);
                        } else {
                            tv_summary.setText(summary.replaceAll("\\|", "\n"));
                        }
                        // Each | in the rule starts a new bullet line, so "a|b" shows as "· a" and
                        // "· b" on two lines.
                        tv_rule.setText("· " + rule.replaceAll("\\|", "\n· "));
                    } else {
                        MyUtil.Tosi(GroupDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RuleBean>> call, Throwable t) {

            }
        });
    }

    private void collectGoods() {
        // Adds the goods to the user's favourites. On success it tells other screens to refresh
        // their favourite lists through RxBus and sends message 201 to show the tip.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        map.put("categoryId", mgCatId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().collectGoods(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RxBus.get().post("REFRESH_COLLECT_LIST", "REFRESH_COLLECT_LIST");
                        handler.sendEmptyMessage(201);
                    } else {
                        MyUtil.Tosi(GroupDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });

    }

    private void deleteCollect() {
        // Removes the goods from favourites and, on success, posts the same RxBus refresh and
        // message 202. Other server codes only show the server's message.
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().deleteCollect(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RxBus.get().post("REFRESH_COLLECT_LIST", "REFRESH_COLLECT_LIST");
                        handler.sendEmptyMessage(202);
                    } else {
                        MyUtil.Tosi(GroupDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    private void setprice(EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            // Each setText in this method fires the watcher again with the new text. The cycle
            // ends once the text passes every check.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // 删除“.”后面超过2位后的数据
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    //第一位是0且不止一位，第二位不是点，则只保留第一位
                    editText.setText(s.subSequence(0, 1));
                    // Entered when the text starts with 0 and its second character is not a dot:
                    // "05" becomes "0", while "0." stays.
                    editText.setSelection(1);
                } else if (s.toString().trim().contains(".") && !s.toString().trim().matches("[^\\.]*\\.[^\\.]*")) {
                    //不止一个点
                    //去掉第二个点
                    s = s.toString().subSequence(0, s.length() - 1);
                    // Entered when there is more than one dot. The last character is dropped, so
                    // "1.2." becomes "1.2" and "1.." becomes "1.".
                    editText.setText(s);
                    editText.setSelection(s.length());
                } else if (!TextUtils.isEmpty(s.toString()) && !s.toString().trim().equals(".") && Integer.parseInt(s.toString().trim()) > 999) {
                    //大于999，去掉最后一个
                    s = s.toString().subSequence(0, s.length() - 1);
                    // Entered for values over 999. The last digit is dropped, so "1000" becomes
                    // "100".
                    editText.setText(s);
                    editText.setSelection(s.length());

                    //去掉之后，再判断小数位置
                    if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                } else {
                    //限制小数后最多两位
                    if (s.toString().contains(".") && s.length() - 1 - s.toString().indexOf(".") > 2) {
                        // Cuts the text two characters after the dot; with the dot at index 1 the
                        // text is cut to four characters.
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        editText.setSelection(s.length());
                    }
                    // A lone dot becomes "0." with the cursor after the dot.
                    if (s.toString().trim().substring(0).equals(".")) {
                        //第一位是点
                        s = "0" + s;
                        editText.setText(s);
                        editText.setSelection(2);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void showTip(boolean isCollect) {
        // Inflates a new toast layout on each call and shows it through the shared mToast.
        View toastView = LayoutInflater.from(this).inflate(R.layout.item_toast_exchange_success, null);
        TextView tv_toast = (TextView) toastView.findViewById(R.id.tv_toast);
        TextView tv_toast_extra = (TextView) toastView.findViewById(R.id.tv_toast_extra);
        if (isCollect) {
            tv_toast.setText("关注成功");
            tv_toast_extra.setVisibility(View.GONE);
        } else {
            tv_toast.setText("取消关注");
            tv_toast_extra.setVisibility(View.GONE);
        }
        //Toast以view形式展示，位置在正中间偏上
        mToast.setGravity(Gravity.CENTER, 0, -100);
        // The toast is centred and raised 100 px above the middle of the screen.
        mToast.setView(toastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    /**
     * 收藏
     */
    public class DetailPopupWindow extends PopupWindow {

        /**
         * Popup anchored under rel_more with a favourite toggle and a share entry. It is rebuilt
         * for each showing.
         */
        private View mMenuView;
        private LinearLayout linear_focus;
        private LinearLayout linear_share;
        private ImageView iv_focus;

        /**
         * The popup takes the measured size of its content, and the transparent background
         * drawable lets the focusable popup close on outside touches and on Back.
         */
        @SuppressWarnings("deprecation")
        public DetailPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_collect_share,
                    null);
            // The layout is measured with no constraints so its natural size can be used for the
            // window.
            mMenuView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            linear_focus = (LinearLayout) mMenuView.findViewById(R.id.linear_focus);
            linear_share = (LinearLayout) mMenuView.findViewById(R.id.linear_share);
            iv_focus = (ImageView) mMenuView.findViewById(R.id.iv_focus);

            // 设置弹出窗体的View
            this.setContentView(mMenuView);
            // 设置弹出窗体的宽
            this.setWidth(mMenuView.getMeasuredWidth());
            // 设置弹出窗体的高
            this.setHeight(mMenuView.getMeasuredHeight());
            // 设置弹出窗体可点击
            this.setFocusable(true);
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            // The icon reflects isCollected when the popup is built. A toggle made from it shows
            // up the next time the popup is opened.
            if (isCollected) {
                iv_focus.setSelected(true);
            } else {
                iv_focus.setSelected(false);
            }

            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch released above the top of pop_layout, inside this view, closes the
                    // popup. Every touch is consumed.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    return true;
                }
            });

            linear_focus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The request is chosen from the state at tap time, and the popup closes
                    // without waiting for the result.
                    if (isCollected) {// 取消收藏
                        deleteCollect();
                    } else {// 收藏
                        collectGoods();
                    }
                    dismiss();
                }
            });

            linear_share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The popup closes first, then the same permission flow as the share button
                    // runs.
                    dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkWritePermission = ContextCompat.checkSelfPermission(GroupDetailActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GroupDetailActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                        } else {
                            showShareView();
                        }
                    } else {
                        showShareView();
                    }
                }
            });
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (banner != null) {
            // Autoplay starts again whenever the screen is shown, and onStop pauses it.
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (GroupDetailActivity.this != null && banner != null) {
            banner.stopAutoPlay();
        }
        if (GroupDetailActivity.this != null && mToast != null) {
            mToast.cancel();
            Log.e(TAG, "cancel");
        }
        // Stops the fill animation. Nothing restarts it when the screen returns, so the bar keeps
        // the value it had reached.
        if (updateProgress != null && handler2 != null) {
            handler2.removeCallbacks(updateProgress);
        }
    }

    /**
     * 倒计时
     */
    Runnable runnable = new Runnable() {
        // Posted first by getCountTime one second after the initial display. Each run subtracts a
        // second, redraws and reposts itself until countTime is no longer positive, then shows
        // zeros.
        @Override
        public void run() {
            if (countTime > 0) {
                countTime = countTime - 1000;
                // 获取天数
                int ss = 1000;
                int mi = ss * 60;
                int hh = mi * 60;
                int dd = hh * 24;

                // If countTime is 90062000 before a tick, it becomes 90061000, which shows 1 day,
                // 1 hour, 1 minute and 1 second.
                long days = countTime / dd;
                long hours = (countTime - days * dd) / hh;
                long minutes = (countTime - days * dd - hours * hh) / mi;
                long seconds = (countTime - days * dd - hours * hh - minutes * mi)
                        / ss;

                tv_day.setText(days + "天");
                tv_hour.setText(hours + "");
                tv_min.setText(minutes + "");
                tv_second.setText(seconds + "");

                handler.postDelayed(this, 1000);
            } else {
                tv_day.setText("0天");
                tv_hour.setText("0");
                tv_min.setText("0");
                tv_second.setText("0");
            }

        }
    };

    /**
     * 倒计时
     */
    private void getCountTime(String sysTime, String endTime) {
        // Both times are parsed with the same pattern in the default time zone, so only their
        // difference matters.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date d1;
        java.util.Date d2;
        try {
            d1 = df.parse(sysTime);
            d2 = df.parse(endTime);

            // 毫秒ms
            int ss = 1000;// 一秒钟有1000豪秒
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;

            // A diff of 3725000 ms shows 0 days, 1 hour, 2 minutes and 5 seconds.
            long diff = d2.getTime() - d1.getTime();
            countTime = diff;
            // When nothing is left in stock, buying is disabled whatever the time, and no
            // countdown starts.
            Double surplusGoods = Double.parseDouble(goodsStock) - Double.parseDouble(curAlreadySales);
            if (surplusGoods <= 0) {
                setActivityState(true);
            } else {
                if (diff > 0) {
                    setActivityState(false);
                    long days = diff / (dd);
                    long hours = (diff - days * dd) / (hh);
                    long minutes = (diff - days * dd - hours * hh) / (mi);
                    long seconds = (diff - days * dd - hours * hh - minutes * mi)
                            / (ss);
                    tv_day.setText(days + "天");
                    tv_hour.setText(hours + "");
                    tv_min.setText(minutes + "");
                    tv_second.setText(seconds + "");
                    // The first tick comes one second later, and runnable takes over from there.
                    handler.postDelayed(runnable, 1000);
                } else {
                    setActivityState(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Sends a focus status for the goods with the stored user and market ids. Only a non-zero
     * server code has a visible effect: its message is shown.
     */
    private void focusGoods(int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        map.put("status", status);
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().focusGoods(map);
        call.enqueue(new Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (status == 1) {

                        }
                    } else {
                        MyUtil.Tosi(GroupDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Called from the detail response with its shop id. On code 0 it fills the seller's chat id,
     * nick and phone, which the contact button needs.
     */
    private void getShopRY(Integer shopId) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RongYunInfo info = response.body().getData();
                        ryUserId = info.getUserId();
                        ryNick = info.getNick();
                        shopPhone = info.getPhone();

                        // The seller's chat id, phone, nick and head are passed to
                        // ChatBaseUtil.addPhoneToSqlite.
                        ChatBaseUtil.addPhoneToSqlite(GroupDetailActivity.this, ryUserId, shopPhone, ryNick, info.getHead());
                    } else {
                        MyUtil.Tosi(GroupDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * 截图
     */
    class JietuShare extends AsyncTask<Void, Void, File> {

        /**
         * Runs screen2png off the main thread. The file it returns, or null, goes to
         * onPostExecute.
         */
        @Override
        protected File doInBackground(Void... params) {
            return screen2png(share_card_view);
        }

        @Override
        protected void onPostExecute(File path) {
            // A null file means storage was unavailable, so no share is started. Otherwise
            // shareType picks the platform.
            if (path == null) {
                return;
            }
            if (shareType == 1) {
                shareToQQ(path);
            } else if (shareType == 2) {
                shareToWx(path);
            } else if (shareType == 3) {
                shareToFriend(path);
            }
        }
    }

    /**
     * Replaced on every share tap, so each tap starts a new capture.
     */
    private JietuShare jietuShare;

    /**
     * Minimum order quantity from the detail, 0 until it loads. The minus and join buttons compare
     * against it.
     */
    private int minCount;

    /**
     * The goods summary from the detail, sent to the picture-and-text screen.
     */
    private String describe;
    /**
     * Stock string from the goods activity, used with curAlreadySales by getCountTime.
     */
    private String goodsStock;
}

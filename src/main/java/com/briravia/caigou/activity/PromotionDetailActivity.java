/*
 * Shows a promotion goods detail screen. On creation it reads goods ids from the launching intent
 * and starts two Retrofit requests, one for the goods detail and one for the activity rules. The
 * detail response fills the banner, prices, shop block and share card, builds the chat card, sets
 * the min/max order quantities that the quantity and join buttons check, and starts a second
 * request for the shop's chat account. One handler carries both the per-second countdown runnable
 * and the collect/uncollect result messages 1 and 2. Sharing asks for storage permission on API
 * 23+, then shows a share card with a QR code, and a background task saves that card as a PNG
 * before passing it to the selected share platform.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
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
import java.text.DateFormat;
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
 * All clickable views registered in initViewEvent route to onClick, which dispatches on the view
 * id; the popup menu and the share-image task are inner classes that read this activity's fields
 * directly.
 */
public class PromotionDetailActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = GoodsDetailActivity.class.getSimpleName();
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.tv_describe)
    TextView tv_describe;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_unitname)
    TextView tv_unitname;
    @ViewInject(R.id.tv_init_price)
    TextView tv_init_price;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_minamount)
    TextView tv_minamount;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    TextView tv_shop_address;
    @ViewInject(R.id.tv_day)
    TextView tv_day;
    @ViewInject(R.id.tv_hour)
    TextView tv_hour;
    @ViewInject(R.id.tv_min)
    TextView tv_min;
    @ViewInject(R.id.tv_second)
    TextView tv_second;

    @ViewInject(R.id.tv_shop_address_linearlayout)
    LinearLayout tv_shop_address_linearlayout;
    @ViewInject(R.id.rel_join_group)
    RelativeLayout rel_join_group;
    @ViewInject(R.id.linear_shop)
    LinearLayout linear_shop;
    @ViewInject(R.id.rel_more)
    RelativeLayout rel_more;
    @ViewInject(R.id.tv_pic_text_detail)
    TextView tv_pic_text_detail;
    @ViewInject(R.id.tv_rule)
    TextView tv_rule;
    @ViewInject(R.id.tv_summary)
    TextView tv_summary;
    @ViewInject(R.id.rel_add)
    RelativeLayout rel_add;
    @ViewInject(R.id.edit_buy_num)
    EditText edit_buy_num;
    @ViewInject(R.id.rel_remove)
    RelativeLayout rel_remove;
    @ViewInject(R.id.iv_video_start)
    ImageView iv_video_start;
    @ViewInject(R.id.linear_friend)
    LinearLayout linear_friend;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_contact_saller)
    LinearLayout linear_contact_saller;
    @ViewInject(R.id.linear_share)
    LinearLayout linear_share;
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;
    @ViewInject(R.id.iv_collect)
    ImageView iv_collect;
    @ViewInject(R.id.share_card_view)
    CardView share_card_view;
    @ViewInject(R.id.linear_wx)
    LinearLayout linear_wx;
    @ViewInject(R.id.tv_share_goodname)
    TextView tv_share_goodname;
    @ViewInject(R.id.tv_share_price)
    TextView tv_share_price;
    @ViewInject(R.id.tv_share_unitpcs)
    TextView tv_share_unitpcs;
    @ViewInject(R.id.tv_share_origin)
    TextView tv_share_origin;
    @ViewInject(R.id.tv_share_shop_name)
    TextView tv_share_shop_name;
    @ViewInject(R.id.tv_share_unit)
    TextView tv_share_unit;
    @ViewInject(R.id.linear_qq)
    LinearLayout linear_qq;
    @ViewInject(R.id.iv_close_share)
    ImageView iv_close_share;
    @ViewInject(R.id.linear_detail)
    LinearLayout linear_detail;
    @ViewInject(R.id.linear_share_view)
    LinearLayout linear_share_view;
    @ViewInject(R.id.iv_share_goodpic)
    ImageView iv_share_goodpic;
    @ViewInject(R.id.iv_code)
    ImageView iv_code;
    @ViewInject(R.id.linear_edit)
    LinearLayout linear_edit;
    @ViewInject(R.id.iv_add)
    ImageView iv_add;
    @ViewInject(R.id.iv_remove)
    ImageView iv_remove;

    /**
     * Progress dialog that shareListener shows when a share starts and closes on result, error or
     * cancel.
     */
    private ProgressDialog dialog;
    /**
     * Banner image URLs, each with a resize query appended, filled by the detail response;
     * showShareView also indexes it with curPicPosition to choose the share picture.
     */
    List<String> imglist = new ArrayList<>();
    private String curImg;
    /**
     * Goods id from the launching intent, 0 when the extra is absent; sent with the detail,
     * collect, uncollect and focus requests and embedded in the QR code URL.
     */
    private Integer goodsId;
    /**
     * Starts as the intent value and is replaced by the detail response's agentGoodsId, which is
     * then copied into the chat card.
     */
    private Integer agentGoodsId;
    private int goodsActivityId;
    private Goods good;
    /**
     * Video id from the last VIDEO media resource in the detail; when it stays empty, tapping the
     * play icon only shows a toast.
     */
    private String vid;
    /**
     * Collect state from the detail response, later flipped by handler messages 1 and 2; the popup
     * reads it to pick the icon state and to decide between collectGoods and deleteCollect.
     */
    private boolean isCollected;
    private Integer shopId;
    private String shopPhone;
    private DetailPopupWindow popView;
    /**
     * Kept so onDestroy can cancel the detail request before its callback touches the views.
     */
    private Call<Example<Goods>> getDetailCall;
    private UMWeb web;
    private String describe;
    private String original;
    private String unitName;
    private String unitPcs;
    private String unitPcsName;
    /**
     * Banner page index minus one, written by the page listener in getData and read by
     * showShareView.
     */
    private int curPicPosition;
    private Integer mgCatId;
    private JietuShare jietuShare;
    /**
     * Share target chosen before a JietuShare task starts: 1 is QQ, 2 is WEIXIN, 3 is
     * WEIXIN_CIRCLE; onPostExecute reads it to pick the share method.
     */
    private int shareType;
    /**
     * Minimum order quantity from the detail response; the minus button stops at it and the join
     * button rejects anything below it.
     */
    private int minCount;
    /**
     * Maximum quantity from the goods activity; the plus button stops at it and the join button
     * rejects anything above it.
     */
    private int maxCount;
    /**
     * Chat user id of the shop, filled by getShopRY; while it is empty the contact button does
     * nothing.
     */
    private String ryUserId;
    /**
     * True when the screen was opened from a chat, in which case the contact button just finishes
     * back to that chat.
     */
    private boolean isFromChat;
    private Gson gson;
    private GsonBuilder builder;
    /**
     * Goods card sent into the chat; it has a goods id only after the detail response fills it,
     * which the contact button checks.
     */
    private ChatCardBean chatCardBean;
    private Integer agentShopId;
    private String goodsName;
    private String goodsPrice;
    /**
     * Stock and sold counts as strings from the goods activity; getCountTime parses both as
     * doubles to decide whether any stock remains.
     */
    private String goodsStock = null;
    private String alreadySales = null;
    private String ryNick;
    /**
     * Remaining activity time in milliseconds, set by getCountTime and reduced by 1000 on each
     * tick of runnable.
     */
    private long countTime;
    private Handler handler;
    /**
     * One toast reused by showTip so onStop can cancel whatever is showing.
     */
    private Toast mToast;

    /**
     * QR code bitmap created by showShareView; recycled and cleared when the share card closes and
     * in onDestroy.
     */
    private Bitmap mBitmap = null;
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
     * Countdown tick: subtracts one second, splits the rest into days, hours, minutes and seconds,
     * and re-posts itself while time remains. Example: 90,062,000 ms becomes 90,061,000, which
     * gives 1 day (86,400,000), then 1 hour of the 3,661,000 left, then 1 minute of the 61,000
     * left, then 1 second.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (countTime > 0) {
                countTime = countTime - 1000;
                int ss = 1000;
                int mi = ss * 60;
                int hh = mi * 60;
                int dd = hh * 24;
                // Division truncates, so a last tick that drops countTime to a negative value
                // below one second still shows 0 seconds; the next run then goes to the zero
                // branch.
                long day = countTime / dd;
                long hour = (countTime - day * dd) / hh;
                long min = ((countTime - day * dd - hour * hh) / mi);
                long sec = (countTime - day * dd - hour * hh - min * mi) / ss;
                tv_day.setText(day + "天");
                tv_hour.setText(hour + "");
                tv_min.setText(min + "");
                tv_second.setText(sec + "");
                // Re-posting keeps the countdown going; onDestroy removes any pending post so it
                // stops with the activity.
                handler.postDelayed(this, 1000);
            } else {
                // At zero or below the runnable does not re-post, so the countdown stops with all
                // fields at 0.
                tv_day.setText("0天");
                tv_hour.setText("0");
                tv_min.setText("0");
                tv_second.setText("0");
            }
        }
    };

    /**
     * On API 19 and above the status bar is made translucent and tinted orange. The layout is then
     * set before initView runs, because initView and the methods it calls use the annotated view
     * fields.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.orange);
        }

        setContentView(R.layout.activity_promotion_detail);
        x.view().inject(this);
        initView();
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Reads the intent extras (false or 0 when absent) and the VIP agent shop id from stored
     * properties. It creates the handler and the dialog, attaches the quantity watcher, registers
     * click listeners, then starts the detail and rule requests, whose callbacks can arrive in
     * either order.
     */
    private void initView() {
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        builder = new GsonBuilder();
        gson = builder.create();
        chatCardBean = new ChatCardBean();
        mToast = new Toast(this);
        goodsId = getIntent().getIntExtra("goodsId", 0);
        agentGoodsId = getIntent().getIntExtra("agentGoodsId", 0);
        goodsActivityId = getIntent().getIntExtra("goodsActivityId", 0);
        if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
            agentShopId = PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID");
        } else {
            agentShopId = 0;
        }
        // The handler must exist before the detail request, since its callback reaches
        // getCountTime, which posts the countdown runnable; onDestroy also dereferences it.
        initHandler();
        dialog = new ProgressDialog(this);
        // The watcher is attached before the detail response writes the minimum quantity, so that
        // text passes through the same input filter.
        setprice(edit_buy_num);
        initViewEvent();
        getGoodsDetail();
        getExerciseRule();
    }

    /**
     * With true, the quantity editor, minus, plus and join controls are disabled, the join button
     * turns grey, the quantity text turns white and the countdown is zeroed. With false, the
     * editor and its icons are only marked selected and stay enabled. getCountTime passes true
     * when no stock remains or the end time has passed.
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
     * Collect and uncollect callbacks send what 1 or 2 here; the handler updates isCollected and
     * shows the matching toast. Created with no looper argument, it binds to the thread running
     * initView, which is the main thread from onCreate.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case 1:
                        isCollected = true;
                        showTip(isCollected);
                        break;
                    case 2:
                        isCollected = false;
                        showTip(isCollected);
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
                // A new popup is built on each tap, so its focus icon reflects isCollected at that
                // moment.
                popView = new DetailPopupWindow(this);
                popView.showAsDropDown(rel_more);
                break;

            case R.id.iv_video_start:
                if (!TextUtils.isEmpty(vid)) {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                } else {
                    MyUtil.Tosi(this, "视频为空！");
                }
                break;
            case R.id.linear_share:
                // Request code 222 is matched in onRequestPermissionsResult, which opens the share
                // card only when the first result is granted; without a runtime check (below API
                // 23) the card opens directly.
                if (Build.VERSION.SDK_INT >= 23) {
                    int checkWritePermission = ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this,
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                222);
                    } else {
                        showShareView();
                    }
                } else {
                    showShareView();
                }
                break;
            case R.id.linear_shop:
                // 跳转店铺详情
                Intent intent1 = new Intent(PromotionDetailActivity.this, ShopActivity.class);
                intent1.putExtra("shopId", shopId);
                startActivity(intent1);
                break;
            case R.id.linear_contact_saller:
                // From a chat the screen just finishes. Otherwise the card is inserted as JSON
                // into the private conversation with the shop's chat user, and the chat opens only
                // after the insert succeeds; the inserted message id is stored under RY_INSERT_ID.
                if (isFromChat) {
                    finish();
                } else if (TextUtils.isEmpty(ryUserId)) {
                    return;
                } else if (RongIM.getInstance() != null
                        && RongIM.getInstance().getRongIMClient() != null
                        && chatCardBean.getGoodsId() != null) {
                    String content = gson.toJson(chatCardBean);
                    CustomCardMessage customCardMessage = CustomCardMessage.obtain(content);
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, ryUserId,
                            PropertyConfig.getInstance(this).getString("RONG_YUN_ID"), customCardMessage,
                            new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

                                @Override
                                public void onSuccess(io.rong.imlib.model.Message message) {
                                    Log.e("自定义消息", "-----onSuccess--" + message.getMessageId());
                                    PropertyConfig.getInstance(PromotionDetailActivity.this).save("RY_INSERT_ID", message.getMessageId());
                                    RongIM.getInstance().startPrivateChat(PromotionDetailActivity.this, ryUserId, ryNick);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.e("自定义消息", "-----onError--" + errorCode);
                                }
                            });
                }
                break;
            case R.id.tv_pic_text_detail:
                Intent h5Intent = new Intent(PromotionDetailActivity.this, CartH5Activity.class);
                h5Intent.putExtra("goodName", goodsName);
                h5Intent.putExtra("goodOrigin", original);
                h5Intent.putExtra("goodUnitName", unitName);
                h5Intent.putExtra("goodUnitPcs", unitPcs);
                h5Intent.putExtra("goodUnitPcsName", unitPcsName);
                // The minimum-amount line is built from minCount and unitName; e.g. 5 and "箱"
                // gives "5箱起订".
                h5Intent.putExtra("goodMinAmount", minCount + unitName + "起订");
                if (!TextUtils.isEmpty(describe)) {
                    h5Intent.putExtra("describe", describe);
                } else {
                    h5Intent.putExtra("describe", "");
                }
                startActivity(h5Intent);
                break;

            case R.id.rel_remove:
                // The minus button decreases the quantity by one but refuses at or below minCount.
                // Example: with minCount 5, "6" becomes "5", and a further tap on "5" shows the
                // minimum-quantity toast. Empty or "null" text is ignored.
                String curNum = edit_buy_num.getText().toString().trim();
                int currentNum;
                if (curNum != null && !curNum.equals("null") && !curNum.equals("")) {
                    currentNum = Integer.valueOf(curNum);
                    if (currentNum <= minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                        return;
                    }
                    currentNum = Integer.parseInt(curNum) - 1;
                    edit_buy_num.setText(currentNum + "");
                }
                break;

            case R.id.rel_add:
                // The plus button increases the quantity by one until maxCount. Example: with
                // maxCount 10, "9" becomes "10", and a tap on "10" shows the limit toast.
                curNum = edit_buy_num.getText().toString().trim();
                if (curNum != null && !curNum.equals("null") && !curNum.equals("")) {
                    currentNum = Integer.valueOf(curNum);
                    if (currentNum >= maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                        return;
                    }
                    currentNum = Integer.parseInt(edit_buy_num.getText().toString().trim()) + 1;
                    edit_buy_num.setText(currentNum + "");
                }
                break;

            // Requires minCount ≤ quantity ≤ maxCount and a positive maxCount before opening the
            // order page, which starts at the entered quantity.
            case R.id.rel_join_group:
                curNum = edit_buy_num.getText().toString().trim();
                if (curNum != null && !curNum.equals("null") && !curNum.equals("")) {
                    currentNum = Integer.valueOf(curNum);
                    if (currentNum > maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                        return;
                    }
                    if (currentNum < minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                        return;
                    }
                    // A maxCount of zero already makes every positive quantity fail the
                    // upper-bound check, so this guard only stops a quantity of zero from opening
                    // the order page, and it does so with no toast.
                    if (maxCount > 0) {
                        Intent groupiIntent = new Intent(PromotionDetailActivity.this, SurePromotionOrderActivity.class);
                        groupiIntent.putExtra("goods", good);
                        groupiIntent.putExtra("curGoodNum", currentNum);
                        startActivity(groupiIntent);
                    }
                } else {
                    MyUtil.Tosi(this, "请输入购买数量");
                }
                break;

            case R.id.iv_close_share:
                // Closing the share card restores the detail view and frees the QR bitmap;
                // showShareView creates a new one next time.
                linear_share_view.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
                if (null != mBitmap && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                break;

            case R.id.linear_qq:
                // shareType is set before a new screenshot task starts; each tap starts its own
                // task.
                shareType = 1;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;

            case R.id.linear_wx:
                shareType = 2;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;

            case R.id.linear_friend:
                shareType = 3;
                jietuShare = new JietuShare();
                jietuShare.execute();
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request 222 is handled; a denial or an empty result leaves the screen unchanged.
        switch (requestCode) {
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareView();
                }
                break;
        }
    }

    /**
     * Chooses the share picture: none is loaded when imglist is empty, and the first image is used
     * when there is one image or curPicPosition is past the end; otherwise the current banner
     * image is used. It then swaps the detail for the share card and builds a 400x400 QR code of
     * the share page URL carrying goodsId and goodsActivityId. When Config.isDubug is set, the
     * debug base URL and the shareCX page are used.
     */
    private void showShareView() {
        if (imglist.size() == 0) {

        } else if (imglist.size() == 1) {
            Glide.with(PromotionDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
        } else if (imglist.size() <= curPicPosition) {
            Glide.with(PromotionDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
        } else {
            Glide.with(PromotionDetailActivity.this).load(imglist.get(curPicPosition)).into(iv_share_goodpic);
        }
        linear_share_view.setVisibility(View.VISIBLE);
        linear_detail.setVisibility(View.GONE);
        try {
            mBitmap = CodeUtils.createImage(Config.isDubug ?
                    Config.DEBUG_BASE_URL + "/memberapi/app/html/shop_detail_shareCX.html?goodsId=" + goodsId + "&goodsActivityId=" + goodsActivityId :
                    Config.BASE_URL + "/memberapi/app/html/shop_detail.html?goodsId=" + goodsId + "&goodsActivityId=" + goodsActivityId, 400, 400, null);
        } catch (OutOfMemoryError e) {
        }
        if (mBitmap != null) {
            iv_code.setImageBitmap(mBitmap);
        }
    }

    // 分享qq
    private void shareToQQ(File path) {
        // The saved PNG is wrapped as a share image and sent to the QQ platform; shareListener
        // drives the progress dialog.
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    // 分享微信
    private void shareToWx(File path) {
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(PromotionDetailActivity.this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN)
                .setCallback(shareListener).share();
    }

    /**
     * Same as the other share methods but targets WEIXIN_CIRCLE.
     */
    private void shareToFriend(File path) {
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(PromotionDetailActivity.this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
                .setCallback(shareListener).share();
    }

    /**
     * 将视图保存到png图片
     */
    private File screen2png(View view) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);   //判断sdcard是否挂载
        File file = null;
        System.out.println("sdCard存在: " + sdCardExist);
        if (sdCardExist) {
            String path = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM).getAbsolutePath() + File.separator + "ImageFolder" + File.separator;

            File iamgeFolder = new File(path);
            if (!iamgeFolder.exists()) {
                iamgeFolder.mkdirs();
            }
            String nowTime = MessageFormat.format("{0,date,yyyyMMdd_HHmmss}", new Date(
                    System.currentTimeMillis()));
            file = new File(iamgeFolder.getAbsoluteFile() + File.separator + "PIC"
                    + nowTime + ".png");
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("截图文件: " + file.getAbsolutePath());
            ScreenShot.shoot(this, file, share_card_view);
        } else {
            // The toast is posted to the UI thread because this runs in doInBackground; the null
            // return then stops onPostExecute from sharing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(PromotionDetailActivity.this, "未检测到Sdcard！", Toast.LENGTH_LONG)
                            .show();
                }
            });
        }
        return file;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards activity results to the share SDK so it receives the outcome from the target
        // share app.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (null != mBitmap && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (getDetailCall != null) {
            getDetailCall.cancel();
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * 设置轮播轮播图片
     */
    private void getData() {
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
            public void onPageSelected(int position) {
                curPicPosition = position - 1;
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    /**
     * 商品详情
     */
    private void getGoodsDetail() {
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
            public void onResponse(Call<Example<Goods>> arg0, Response<Example<Goods>> arg1) {
                if (arg1.isSuccessful()) {
                    if (arg1.body().getCode() == 0) {
                        if (arg1.body().getData() != null) {
                            good = arg1.body().getData();
                            mgCatId = good.getMgCatId();
                            agentGoodsId = good.getAgentGoodsId();
                            shopId = good.getShopId();
                            // Stock and sales must be stored before getCountTime below, which
                            // parses them.
                            goodsStock = good.getGoodsActivity().getGoodsStock();
                            alreadySales = good.getGoodsActivity().getAlreadySales();
                            // The shop chat lookup is chained here because it needs shopId from
                            // this response.
                            getShopRY(shopId);
                            linear_request_loading.setVisibility(View.GONE);
                            linear_request_finish.setVisibility(View.VISIBLE);
                            // 获取轮播
                            for (int i = 0; i < good.getMediaResources().size(); i++) {
                                if ("IMAGE".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    // Each image URL gets a resize query asking for width 400;
                                    // when several VIDEO entries exist, the last one's third id
                                    // wins.
                                    imglist.add(good.getMediaResources().get(i).getCover() + "?x-oss-process=image/resize,w_400");
                                }
                                // 视频播放
                                if ("VIDEO".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    iv_video_start.setVisibility(View.VISIBLE);
                                    vid = good.getMediaResources().get(i).getThird_id();
                                }
                            }
                            // Filling the card's goods id here is what later enables the contact
                            // button's insert path.
                            chatCardBean.setGoodsId(good.getGoodsId());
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

                            // Keeps the banner from being set up and started after the activity
                            // has begun finishing.
                            if (!isFinishing()) {
                                getData();
                            }

                            // Values other than 0 and 1 leave isCollected at its previous value.
                            if (good.getCollected() == 0) {
                                isCollected = false;
                            } else if (good.getCollected() == 1) {
                                isCollected = true;
                            }

                            describe = good.getSummary();
                            if (good.getSummary() == null || good.getSummary().equals("null") || good.getSummary().equals("")) {

                            } else {
                                tv_describe.setVisibility(View.VISIBLE);
                                tv_describe.setText(good.getSummary());
                            }

                            if (good.getGoodsActivity() == null || good.getGoodsActivity().equals("") || good.getGoodsActivity().equals("null")) {

                            } else {
                                tv_price.setText(NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice()));
                            }

                            // The countdown is measured from the server's sysDate, not the device
                            // clock, to the activity's end time.
                            getCountTime(good.getGoodsActivity().getSysDate(), good.getGoodsActivity().getEndTime());
                            tv_unitname.setText("/" + good.getUnitName());
                            tv_init_price.setText("¥" + NumberUitls.kp2Num(good.getSalePrice()) + "/" + good.getUnitName());
                            // The original sale price is struck through to set it off from the
                            // activity price.
                            tv_init_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
                            tv_good_name.setText(good.getGoodsName());
                            tv_origin.setText(good.getOriginal());
                            tv_unit_pcs.setText(good.getUnitPcs() + good.getUnitPcsName());
                            tv_minamount.setText(good.getMinAmount() + good.getUnitName() + "起订");
                            tv_shop_name.setText(good.getShopName());

                            if (good.getShopAddress() == null || good.getShopAddress().equals("null") || good.getShopAddress().equals("")) {
                                tv_shop_address_linearlayout.setVisibility(View.GONE);
                                tv_shop_address.setVisibility(View.GONE);
                            } else {
                                tv_shop_address_linearlayout.setVisibility(View.VISIBLE);
                                tv_shop_address.setVisibility(View.VISIBLE);
                                tv_shop_address.setText(good.getShopAddress());
                            }

                            tv_share_goodname.setText(good.getGoodsName());
                            tv_share_price.setText(NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice()) + "");
                            tv_share_unit.setText("/" + good.getUnitName());
                            tv_share_unitpcs.setText(good.getUnitPcs() + good.getUnitPcsName() + "/" + good.getUnitName());
                            tv_share_origin.setText("产地: " + good.getOriginal());
                            tv_share_shop_name.setText(good.getShopName());

                            // The quantity field starts at the minimum, and that write passes
                            // through the setprice watcher.
                            minCount = good.getMinAmount();
                            maxCount = good.getGoodsActivity().getMaxAmount();
                            edit_buy_num.setText(good.getMinAmount() + "");
                            edit_buy_num.clearFocus();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Goods>> arg0, Throwable arg1) {
            }
        });
    }

    /**
     * 获取规则
     */
    private void getExerciseRule() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityType", 1);
        Call<Example<RuleBean>> call = HttpMethods.getInstance().getGitHubService().getExerciseRule(map);
        call.enqueue(new Callback<Example<RuleBean>>() {

            @Override
            public void onResponse(Call<Example<RuleBean>> call, Response<Example<RuleBean>> response) {
                if (response.isSuccessful()) {

                    if (response.body().getCode() == 0) {
                        RuleBean bean = response.body().getData();
                        String summary = bean.getSummery();
                        String rule = bean.getRule();
                        tv_summary.setText(summary.replaceAll("\\|", "\n"));
                        tv_rule.setText("· " + rule.replaceAll("\\|", "\n· "));

                    } else {
                        MyUtil.Tosi(PromotionDetailActivity.this, response.body().getMessage());
                    }

                }
            }

            @Override
            public void onFailure(Call<Example<RuleBean>> call, Throwable t) {

            }
        });
    }


    /**
     * 收藏商品
     */
    private void collectGoods() {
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
                        handler.sendEmptyMessage(1);
                    } else {
                        MyUtil.Tosi(PromotionDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
            }
        });
    }

    /**
     * 取消收藏
     */
    private void deleteCollect() {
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
                        handler.sendEmptyMessage(2);
                    } else {
                        MyUtil.Tosi(PromotionDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Rewrites the quantity text as it changes; each setText re-enters onTextChanged, so the rules
     * repeat until the text stops changing. A leading 0 not followed by a dot collapses to "0"
     * ("07" to "0"). A second dot is dropped ("1.2." to "1.2"). A lone "." becomes "0.".
     */
    private void setprice(final EditText arg0) {
        arg0.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    arg0.setText(s.subSequence(0, 1));
                    arg0.setSelection(1);

                    return;
                } else if (s.toString().trim().contains(".")
                        && !s.toString().trim().matches("[^\\.]*\\.[^\\.]*")) {
                    s = s.toString().subSequence(0, s.length() - 1);
                    arg0.setText(s);
                    arg0.setSelection(s.length());
                } else if (TextUtils.isEmpty(s.toString()) || s.toString().trim().equals(".") || Integer.parseInt(s.toString().trim()) <= 999) {
                    if (s.toString().contains(".")
                            && s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        arg0.setText(s);
                        arg0.setSelection(s.length());
                    }
                    if (s.toString().trim().substring(0).equals(".")) {
                        s = "0" + s;
                        arg0.setText(s);
                        arg0.setSelection(2);
                    }
                } else if (!TextUtils.isEmpty(s.toString()) && !s.toString().trim().equals(".") && Integer.parseInt(s.toString().trim()) > 999) {
                    s = s.toString().subSequence(0, s.length() - 1);
                    arg0.setText(s);
                    arg0.setSelection(s.length());
                    if (s.toString().contains(".")
                            && s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                                s.toString().indexOf(".") + 3);
                        arg0.setText(s);
                        arg0.setSelection(s.length());
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }


    /**
     * Inflates the custom toast layout, shows the collected or uncollected text with the extra
     * line hidden, and shows it through the shared mToast, centered 100 px above the middle.
     */
    private void showTip(boolean isCollect) {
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
        mToast.setGravity(Gravity.CENTER, 0, -100);
        mToast.setView(toastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (this != null && banner != null) {
            banner.stopAutoPlay();
        }
        if (this != null && mToast != null) {
            mToast.cancel();
            Log.e(TAG, "cancel");
        }
    }

    /**
     * Both times use the yyyy-MM-dd HH:mm:ss pattern and their difference becomes countTime. Stock
     * left is goodsStock minus alreadySales; zero or less closes the activity whatever the time.
     * Otherwise a positive difference shows the first split and starts ticking after one second.
     * Example: an end 2 h 30 min 15 s after sysTime gives 9,015,000 ms, shown as 0天 2 30 15.
     */
    private void getCountTime(String sysTime, String endTime) {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        java.util.Date d1;
        java.util.Date d2;
        try {
            d1 = df.parse(sysTime);
            d2 = df.parse(endTime);
            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;
            long diff = d2.getTime() - d1.getTime();
            countTime = diff;
            Double surplusGoods = Double.parseDouble(goodsStock) - Double.parseDouble(alreadySales);
            if (surplusGoods <= 0) {
                setActivityState(true);
            } else {
                if (diff > 0) {
                    setActivityState(false);
                    long day = diff / dd;
                    long hour = (diff - day * dd) / hh;
                    long min = ((diff - day * dd - hour * hh) / mi);
                    long sec = (diff - day * dd - hour * hh - min * mi) / ss;
                    tv_day.setText(day + "天");
                    tv_hour.setText(hour + "");
                    tv_min.setText(min + "");
                    tv_second.setText(sec + "");
                    handler.postDelayed(runnable, 1000);
                } else {
                    setActivityState(true);
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * 关注商品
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
                        MyUtil.Tosi(PromotionDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * 获取融云id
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
                        ChatBaseUtil.addPhoneToSqlite(PromotionDetailActivity.this, ryUserId, shopPhone, ryNick, info.getHead());
                    } else {
                        MyUtil.Tosi(PromotionDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {
            }
        });
    }

    /**
     * Drop-down menu from pop_collect_share with a collect toggle and a share entry. It is sized
     * to its content measured with unspecified specs (0, 0), and gets a transparent background.
     */
    public class DetailPopupWindow extends PopupWindow {
        private View mMenuView;
        private LinearLayout linear_focus;
        private LinearLayout linear_share;
        private ImageView iv_focus;

        public DetailPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_collect_share, null);
            mMenuView.measure(0, 0);
            linear_focus = (LinearLayout) mMenuView
                    .findViewById(R.id.linear_focus);
            linear_share = (LinearLayout) mMenuView
                    .findViewById(R.id.linear_share);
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
            this.setBackgroundDrawable(dw);

            // The icon's selected state mirrors isCollected when the popup is built; it is not
            // updated while the popup is open.
            if (isCollected) {
                iv_focus.setSelected(true);
            } else {
                iv_focus.setSelected(false);
            }

            // mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // A touch released above the top of pop_layout dismisses the popup. Returning
                    // true consumes every touch on the root view.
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
                    // The toggle chooses uncollect or collect from isCollected at click time and
                    // dismisses at once; the result arrives later through the handler toast.
                    if (isCollected) {
                        deleteCollect();
                    } else {
                        collectGoods();
                    }
                    dismiss();
                }
            });

            linear_share.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The popup closes first, then the same permission check as the toolbar share
                    // button decides whether the share card opens now or after the grant.
                    dismiss();
                    if (Build.VERSION.SDK_INT >= 23) {
                        int checkWritePermission = ContextCompat.checkSelfPermission(PromotionDetailActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(PromotionDetailActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    222);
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

    /**
     * The screenshot is saved off the main thread in doInBackground. onPostExecute runs on the
     * main thread and passes the file to the method matching shareType; a null file, when no
     * storage is mounted, shares nothing.
     */
    class JietuShare extends AsyncTask<Void, Void, File> {

        @Override
        protected File doInBackground(Void... params) {
            // 截图并保存
            File path = screen2png(share_card_view);
            return path;
        }

        @Override
        protected void onPostExecute(File path) {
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
}

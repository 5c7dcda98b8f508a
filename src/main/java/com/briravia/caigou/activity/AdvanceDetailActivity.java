/*
 * Shows one goods item of a timed sales activity. getGoodsDetail fetches the goods by the ids in
 * the Intent and fills the banner, price, deposit, stock, pay-period and share-card views. At the
 * same time getExerciseRule fetches the rule text and getShopRY fetches the shop's chat account.
 * The detail response drives two main-thread loops: message 3 on handler starts a stepped
 * progress-bar animation through handler2 and updateProgress, and runnable counts down the
 * remaining activity time once a second. The buy count is checked against minCount and maxCount
 * from the response before the order screen opens, and a popup toggles the collected state through
 * two server calls. The share card, with its QR code, is captured to a PNG on a background task
 * and sent through the Umeng share SDK.
 */
package com.briravia.caigou.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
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
 * Many fields stay null or 0 until the getGoodsDetail response fills them, and that decides what a
 * tap made before then can do.
 */
public class AdvanceDetailActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = GoodsDetailActivity.class.getSimpleName();

    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.progress)
    ProgressBar progress;
    @ViewInject(R.id.tv_group)
    TextView tv_group;
    @ViewInject(R.id.rel_remove)
    RelativeLayout rel_remove;
    @ViewInject(R.id.rel_add)
    RelativeLayout rel_add;
    @ViewInject(R.id.iv_add)
    ImageView iv_add;
    @ViewInject(R.id.iv_remove)
    ImageView iv_remove;
    @ViewInject(R.id.iv_collect)
    ImageView iv_collect;
    @ViewInject(R.id.edit_buy_num)
    EditText edit_buy_num;
    @ViewInject(R.id.tv_day)
    TextView tv_day;
    @ViewInject(R.id.tv_hour)
    TextView tv_hour;
    @ViewInject(R.id.tv_min)
    TextView tv_min;
    @ViewInject(R.id.tv_second)
    TextView tv_second;
    @ViewInject(R.id.tv_front_money)
    TextView tv_front_money;
    @ViewInject(R.id.tv_advance_price)
    TextView tv_advance_price;
    @ViewInject(R.id.tv_advance_unit)
    TextView tv_advance_unit;
    @ViewInject(R.id.tv_advance_xiangou)
    TextView tv_advance_xiangou;
    @ViewInject(R.id.rel_join_group)
    RelativeLayout rel_join_group;
    @ViewInject(R.id.tv_pay_time)
    TextView tv_pay_time;
    @ViewInject(R.id.tv_already_sale_amount)
    TextView tv_already_sale_amount;
    @ViewInject(R.id.tv_already_sale_unit)
    TextView tv_already_sale_unit;
    @ViewInject(R.id.tv_surplus_amount)
    TextView tv_surplus_amount;
    @ViewInject(R.id.tv_surplus_unit)
    TextView tv_surplus_unit;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_minamount)
    TextView tv_minamount;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_unitname)
    TextView tv_unitname;
    @ViewInject(R.id.tv_describe)
    TextView tv_describe;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    TextView tv_shop_address;
    @ViewInject(R.id.linear_edit)
    LinearLayout linear_edit;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.linear_qq)
    LinearLayout linear_qq;
    @ViewInject(R.id.linear_wx)
    LinearLayout linear_wx;
    @ViewInject(R.id.linear_friend)
    LinearLayout linear_friend;
    @ViewInject(R.id.linear_share)
    LinearLayout linear_share;
    @ViewInject(R.id.linear_shop)
    LinearLayout linear_shop;
    @ViewInject(R.id.rel_more)
    RelativeLayout rel_more;
    @ViewInject(R.id.tv_pic_text_detail)
    TextView tv_pic_text_detail;
    @ViewInject(R.id.iv_code)
    ImageView iv_code;
    @ViewInject(R.id.linear_detail)
    LinearLayout linear_detail;
    @ViewInject(R.id.linear_share_view)
    LinearLayout linear_share_view;
    @ViewInject(R.id.linear_contact_saller)
    LinearLayout linear_contact_saller;
    @ViewInject(R.id.tv_summary)
    TextView tv_summary;
    @ViewInject(R.id.tv_rule)
    TextView tv_rule;
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;
    @ViewInject(R.id.iv_close_share)
    ImageView iv_close_share;

    //分享图片控件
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
    @ViewInject(R.id.iv_share_goodpic)
    ImageView iv_share_goodpic;
    @ViewInject(R.id.share_card_view)
    CardView share_card_view;
    @ViewInject(R.id.iv_video_start)
    ImageView iv_video_start;
    @ViewInject(R.id.tv_shop_address_linearlayout)
    LinearLayout tv_shop_address_linearlayout;
    @ViewInject(R.id.frame_progress)
    FrameLayout frame_progress;

    private GsonBuilder builder;
    private Gson gson;
    private ChatCardBean chatCardBean;
    private Goods good;
    /**
     * Index into imglist for the share image. The banner's page listener writes it as the page
     * position minus one, and showShareView falls back to index 0 when it is not below
     * imglist.size().
     */
    private int curPicPosition;
    /**
     * Resized image URLs taken from the media resources of the detail response. The list is only
     * appended to, once per detail load.
     */
    List<String> imglist = new ArrayList<>();
    /**
     * QR code bitmap shown on the share card. It is recycled and cleared when the share view is
     * closed and again in onDestroy.
     */
    private Bitmap mBitmap = null;

    /**
     * Parsed sold count and activity stock. Their ratio sets both the percent label and how far
     * updateProgress animates the bar.
     */
    private int alreadySales = 0;
    private int totalNum = 0;
    /**
     * Pixel widths of the bar and of its percent tag. They are read when message 3 is handled, and
     * handler2 uses them to keep the tag within the bar.
     */
    private int progressWidth;
    private int groupTagWidth;
    /**
     * Raw stock and sold strings from the activity, kept for getCountTime, which parses them as
     * doubles to decide whether anything is left to sell.
     */
    private String goodsStock = null;
    private String curAlreadySales = null;
    /**
     * Comes from the Intent; when true, the contact-seller tap only finishes this screen instead
     * of opening a conversation.
     */
    private boolean isFromChat;
    /**
     * Remaining milliseconds. getCountTime sets it and each tick of runnable lowers it by 1000.
     */
    private long countTime; //倒计时
    private Integer agentGoodsId;
    private int goodsActivityId;
    private Integer goodsId;
    private Integer mgCatId;
    private Integer agentShopId;
    private Integer shopId;
    /**
     * Share target chosen before a JietuShare runs: 1 for SHARE_MEDIA.QQ, 2 for WEIXIN, 3 for
     * WEIXIN_CIRCLE. onPostExecute reads it, so it must be set before execute.
     */
    private int shareType;
    private String curImg;
    /**
     * Third-party id of the last VIDEO media resource. While it is empty, the play button shows a
     * toast instead of opening the player.
     */
    private String vid;
    private String describe;

    private String goodsName;
    private String goodsPrice;
    private String original;
    private String unitPcs;
    private String unitPcsName;
    private String unitName;
    private String frontMoney;
    private String ryUserId;
    private String shopPhone;
    private String ryNick;

    private boolean isCollected;
    private Toast mToast;
    /**
     * Order limits from the detail response: minCount is the goods minimum amount and maxCount the
     * activity maximum. Both stay 0 until the response arrives.
     */
    private int minCount;
    private int maxCount;

    private ProgressDialog dialog;
    private UMWeb web;
    /**
     * Rebuilt on every tap of rel_more, so its collect icon reflects isCollected at that moment.
     */
    private DetailPopupWindow popView;
    private JietuShare jietuShare;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On API 19 and up the status bar is made translucent and tinted with the advance_orange
        // color resource.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //透明状态栏，4.4以上
            setTranslucentStatus(true);
            //状态栏着色
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.advance_orange);// 通知栏所需颜色
        }
        // The layout must be set before inject, which looks views up by id, and initView must
        // follow inject because it uses those views.
        setContentView(R.layout.activity_advance_detail);
        x.view().inject(this);
        initView();
    }


    /**
     * 设置沉浸状态栏
     *
     * @param on on
     */
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        // Sets or clears only FLAG_TRANSLUCENT_STATUS in the window flags, leaves the other bits
        // unchanged, then applies the attributes.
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

    private void initView() {

        // Missing extras default to false and 0. goodsId and goodsActivityId are sent to the
        // server as given, while agentGoodsId is only sent when it is above 0.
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
        // The handler is created before any request starts, because the collect callbacks and the
        // detail response post messages to it.
        initHandler();
        dialog = new ProgressDialog(this);
        // The watcher is attached before getGoodsDetail, so the minimum amount that the response
        // writes into edit_buy_num also passes through it.
        setprice(edit_buy_num);
        initViewEvent();
        getGoodsDetail();
        getExerciseRule();
    }

    /**
     * 是否中止活动
     */
    private void setActivityState(boolean isFinishedOrNoStock) {
        // true locks the buy controls, clears the steppers' selected state, greys out the join
        // button and shows a zero countdown. false only marks the steppers as selected and leaves
        // the controls as they are.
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
        // Every view here routes to onClick, which branches on the view id, so a view added here
        // needs a matching case there.
        linear_back.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
        linear_share.setOnClickListener(this);
        linear_shop.setOnClickListener(this);
        tv_pic_text_detail.setOnClickListener(this);
        rel_remove.setOnClickListener(this);
        rel_add.setOnClickListener(this);
        rel_join_group.setOnClickListener(this);
        rel_more.setOnClickListener(this);
        linear_contact_saller.setOnClickListener(this);
        linear_qq.setOnClickListener(this);
        linear_wx.setOnClickListener(this);
        linear_friend.setOnClickListener(this);
        iv_close_share.setOnClickListener(this);
    }

    private void initHandler() {
        // Messages 1 and 2 come from collectGoods and deleteCollect and set the collected flag
        // before the toast. Message 3 comes from the detail response and starts the progress
        // animation.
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
                    case 3:
                        // The widths are read here, in a message handled after the response
                        // callback has returned, and handler2 later uses them to place the tag.
                        progressWidth = progress.getWidth();
                        groupTagWidth = tv_group.getWidth();
                        // Example: 30 sold of 100 gives prog 30.0, which NumberUitls.kp1Num
                        // formats for the label before the animation starts.
                        float prog = alreadySales * 1.0f * 100 / totalNum;
                        tv_group.setText(NumberUitls.kp1Num(prog) + "%");
                        frame_progress.setVisibility(View.VISIBLE);
                        // Starts updateProgress, which keeps reposting itself through handler2
                        // until the bar reaches the sold proportion.
                        handler2.post(updateProgress);
                        break;
                    default:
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
                popView = new DetailPopupWindow(this);
                popView.showAsDropDown(rel_more);
                break;
            case R.id.iv_video_start:
                // vid comes from the detail response, so this toast shows until that response has
                // arrived, or when the goods has no video.
                if (!TextUtils.isEmpty(vid)) {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                } else {
                    MyUtil.Tosi(this, "视频为空！");
                }
                break;
            case R.id.linear_share:
                // From API 23 on, write storage must be granted at run time. Request code 222 is
                // shared with the popup's share item, and onRequestPermissionsResult shows the
                // share view only when it is granted.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    int checkWritePermission = ContextCompat.checkSelfPermission(this,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
                    if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission
                                .WRITE_EXTERNAL_STORAGE}, 222);
                    } else {
                        showShareView();
                    }
                } else {
                    showShareView();
                }
                break;
            case R.id.linear_shop:
                // shopId stays null until the detail response sets it.
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("shopId", shopId);
                startActivity(intent);
                break;
            case R.id.linear_contact_saller:
                if (isFromChat) {
                    finish();
                } else if (!TextUtils.isEmpty(ryUserId) && RongIM.getInstance() != null && RongIM.getInstance().getRongIMClient() != null &&
                        chatCardBean.getGoodsId() != null) {
                    // The card bean is serialised with Gson into a CustomCardMessage and inserted
                    // into the private conversation with the shop's chat user, with the stored
                    // RONG_YUN_ID as the sender.
                    String content = gson.toJson(chatCardBean);
                    CustomCardMessage customCardMessage = CustomCardMessage.obtain(content);
                    RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, ryUserId, PropertyConfig.getInstance(this)
                                    .getString("RONG_YUN_ID"),
                            customCardMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {

                                @Override
                                public void onSuccess(io.rong.imlib.model.Message message) {
                                    Log.e("自定义消息", "-----onSuccess--" + message.getMessageId());
                                    // The inserted message id is stored under RY_INSERT_ID, then
                                    // the private chat with the shop opens under its nick.
                                    PropertyConfig.getInstance(AdvanceDetailActivity.this).save("RY_INSERT_ID", message.getMessageId());
                                    RongIM.getInstance().startPrivateChat(AdvanceDetailActivity.this, ryUserId, ryNick);
                                }

                                @Override
                                public void onError(RongIMClient.ErrorCode errorCode) {
                                    Log.e("自定义消息", "-----onError--" + errorCode);
                                }
                            }
                    );
                }
                break;
            case R.id.tv_pic_text_detail:
                // Passes the already loaded text fields to the detail page. describe is sent as an
                // empty string when the goods has no summary, and the minimum line is built from
                // minCount, the unit and the 起订 suffix.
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
                // Empty text, or the text null, leaves the count unchanged. Otherwise the count
                // drops by one only while it is above minCount: with minCount 5, 6 becomes 5, and
                // 5 shows the minimum-amount toast.
                String curNum = edit_buy_num.getText().toString().trim();
                if (curNum == null || curNum.equals("null") || curNum.equals("")) {

                } else {
                    int currentNum = Integer.valueOf(curNum);
                    if (currentNum <= minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                    } else {
                        currentNum = Integer.parseInt(curNum) - 1;
                        edit_buy_num.setText(currentNum + "");
                    }
                }
                break;
            case R.id.rel_add:
                // Mirrors the minus button against maxCount: with maxCount 10, 9 becomes 10, and
                // 10 shows the limit toast.
                String curNum2 = edit_buy_num.getText().toString().trim();
                if (curNum2 == null || curNum2.equals("null") || curNum2.equals("")) {

                } else {
                    int currentNum = Integer.valueOf(curNum2);
                    if (currentNum >= maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                    } else {
                        currentNum = Integer.parseInt(edit_buy_num.getText().toString().trim()) + 1;
                        edit_buy_num.setText(currentNum + "");
                    }
                }
                break;
            case R.id.rel_join_group:
                // The typed count must lie between minCount and maxCount inclusive, and maxCount
                // must be above 0, before the goods object and the count go to the order screen. A
                // maxCount of 0 ends the tap with no message.
                String curNum3 = edit_buy_num.getText().toString().trim();
                if (curNum3 == null || curNum3.equals("null") || curNum3.equals("")) {
                    MyUtil.Tosi(this, "请输入购买数量");
                } else {
                    int currentNum = Integer.valueOf(curNum3);
                    if (currentNum > maxCount) {
                        MyUtil.Tosi(this, "购买数量不能超过限购量");
                    } else if (currentNum < minCount) {
                        MyUtil.Tosi(this, "购买数量不能小于起订量");
                    } else {
                        if (maxCount > 0) {
                            Intent groupiIntent = new Intent(this, SureAdvanceOrderActivity.class);
                            groupiIntent.putExtra("goods", good);
                            groupiIntent.putExtra("curGoodNum", currentNum);
                            startActivity(groupiIntent);

                        }
                    }
                }
                break;
            case R.id.iv_close_share:
                // Closing swaps back to the detail layout and frees the QR bitmap, and
                // showShareView builds a new one next time.
                linear_share_view.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }

                break;
            case R.id.linear_qq:
                // Each share button sets its target, then starts a new JietuShare, because an
                // AsyncTask instance can be executed only once.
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
            default:
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the storage request with code 222 is handled. A denial leaves the detail view as it
        // is.
        switch (requestCode) {
            case 222:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareView();
                }
                break;
            default:
                break;
        }
    }

    private void showShareView() {
        // Picks the share image: the only image when there is one, the first when curPicPosition
        // is past the end, otherwise the banner's current one. With no images the picture view is
        // left as it was.
        if (imglist.size() != 0) {
            if (imglist.size() == 1) {
                Glide.with(AdvanceDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
            } else if (imglist.size() <= curPicPosition) {
                Glide.with(AdvanceDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
            } else {
                Glide.with(AdvanceDetailActivity.this).load(imglist.get(curPicPosition)).into(iv_share_goodpic);
            }
        }
        linear_share_view.setVisibility(View.VISIBLE);
        linear_detail.setVisibility(View.GONE);
        // The QR code encodes the share page URL for this goodsId and goodsActivityId, on the
        // debug or release base URL as Config.isDubug selects, at 400 by 400 pixels. An
        // OutOfMemoryError is swallowed, and only a non-null bitmap is shown.
        try {
            mBitmap = CodeUtils.createImage(
                    Config.isDubug ? Config.DEBUG_BASE_URL + "/memberapi/app/html/shop_detail_shareYS.html?goodsId=" + goodsId + "&goodsActivityId=" +
                            goodsActivityId :
                            Config.BASE_URL + "/memberapi/app/html/shop_detail_shareYS.html?goodsId=" + goodsId + "&goodsActivityId=" +
                                    goodsActivityId, 400, 400, null);
        } catch (OutOfMemoryError e) {
        }
        if (mBitmap != null) {
            iv_code.setImageBitmap(mBitmap);
        }
    }

    /**
     * The three share helpers differ only in the platform. Each wraps the captured PNG in a
     * UMImage and reports to shareListener.
     */
    private void shareToQQ(File path) {
        UMImage imagelocal = new UMImage(AdvanceDetailActivity.this, path);
        new ShareAction(AdvanceDetailActivity.this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener).share();
    }

    private void shareToWx(File path) {
        UMImage imagelocal = new UMImage(AdvanceDetailActivity.this, path);
        new ShareAction(AdvanceDetailActivity.this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener).share();
    }

    private void shareToFriend(File path) {
        UMImage imagelocal = new UMImage(AdvanceDetailActivity.this, path);
        new ShareAction(AdvanceDetailActivity.this).withMedia(imagelocal).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener).share();
    }


    /**
     * Shows the progress dialog when a share starts and closes it on success, failure or cancel,
     * so all four callbacks end with the dialog closed.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            SocializeUtils.safeShowDialog(dialog);
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            SocializeUtils.safeCloseDialog(dialog);
        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            SocializeUtils.safeCloseDialog(dialog);
        }
    };

    /**
     * Runs on the JietuShare worker thread, so the missing-storage toast is posted with
     * runOnUiThread. The file is null in that case, and onPostExecute then shares nothing.
     */
    private File screen2png(View view) {
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        System.out.println("sdCard存在: " + sdCardExist);
        File file = null;
        if (sdCardExist) {
            // Files go into an ImageFolder directory under the public DCIM folder, which is
            // created on first use.
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + "ImageFolder" + File.separator;
            File imageFolder = new File(path);
            if (!imageFolder.exists()) {
                imageFolder.mkdirs();
            }
            // The name carries a yyyyMMdd_HHmmss timestamp, so captures made within the same
            // second use the same path.
            String nowTime = MessageFormat.format("{0,date,yyyyMMdd_HHmmss}", new java.sql.Date(System.currentTimeMillis()));
            file = new File(imageFolder.getAbsoluteFile() + File.separator + "PIC" + nowTime + ".png");

            try {
                // A failing createNewFile is only logged, and ScreenShot.shoot still receives the
                // file.
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
            System.out.println("截图文件: " + file.getAbsolutePath());
            // Only share_card_view is captured, not the whole screen.
            ScreenShot.shoot(this, file, share_card_view);

        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(AdvanceDetailActivity.this, "未检测到Sdcard！", Toast.LENGTH_LONG).show();
                }
            });
        }
        return file;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results returned from the share platforms' apps are forwarded to UMShareAPI for the
        // share callbacks.
        super.onActivityResult(requestCode, resultCode, data);
        UMShareAPI.get(AdvanceDetailActivity.this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Releases the share API, frees the QR bitmap, cancels the detail request if it is still
        // pending and removes the countdown runnable from handler.
        super.onDestroy();
        UMShareAPI.get(AdvanceDetailActivity.this).release();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (getDetailCall != null) {
            getDetailCall.cancel();
        }
        handler.removeCallbacks(runnable);
    }

    /**
     * Sets up the banner from imglist, so it must run after the media loop of the detail response
     * has filled the list. Pages advance every 3000 ms and can also be swiped.
     */
    private void getData() {
        //设置轮播样式（圆形指示器）
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        banner.setImages(imglist);
        //设置是否自动轮播（不设置则默认自动）
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置是否可手动滑动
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
                curPicPosition = position - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Builds the request from the Intent ids and the stored USER_ID and keeps the Call in
     * getDetailCall so onDestroy can cancel it. The screen is filled only when the response is
     * HTTP-successful with code 0 and non-null data; every other outcome, failure included, leaves
     * the loading layout showing.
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
            public void onResponse(Call<Example<Goods>> call, Response<Example<Goods>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getData() != null) {
                            good = response.body().getData();
                            mgCatId = good.getMgCatId();
                            agentGoodsId = good.getAgentGoodsId();
                            shopId = good.getShopId();
                            // The raw stock and sold strings are saved before getCountTime runs
                            // further down, because it reads them from these fields.
                            goodsStock = good.getGoodsActivity().getGoodsStock();
                            curAlreadySales = good.getGoodsActivity().getAlreadySales();
                            // Starts the shop chat-account request as soon as shopId is known; it
                            // completes independently of the rest of this callback.
                            getShopRY(shopId);

                            linear_request_loading.setVisibility(View.GONE);
                            linear_request_finish.setVisibility(View.VISIBLE);
                            // Each IMAGE resource adds its cover URL with a resize-to-width-400
                            // processing parameter. Each VIDEO resource shows the play button and
                            // overwrites vid, so the last video listed wins.
                            for (int i = 0; i < good.getMediaResources().size(); i++) {
                                if ("IMAGE".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    imglist.add(good.getMediaResources().get(i).getCover() + "?x-oss-process=image/resize,w_400");
                                }
                                if ("VIDEO".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    iv_video_start.setVisibility(View.VISIBLE);
                                    vid = good.getMediaResources().get(i).getThird_id();
                                }
                            }
                            // The card bean collects what the chat goods card needs. Setting its
                            // goodsId is what lets the contact-seller tap send it.
                            chatCardBean.setGoodsId(good.getGoodsId());
                            chatCardBean.setGoodsName(good.getGoodsName());
                            chatCardBean.setOriginal(good.getOriginal());
                            chatCardBean.setUnitName(good.getUnitName());
                            chatCardBean.setGoodsIcon(good.getGoodsIcon());
                            chatCardBean.setSalePrice(NumberUitls.kp1Num(good.getSalePrice().doubleValue()));
                            chatCardBean.setMinAmount(good.getMinAmount() + "");
                            chatCardBean.setRyUserId(good.getRongyunUser().getUserId());
                            chatCardBean.setShopId(shopId);
                            chatCardBean.setCategoryId(mgCatId);
                            chatCardBean.setAgentGoodsId(agentGoodsId);
                            chatCardBean.setGoodsActivityId(goodsActivityId);
                            chatCardBean.setActivityType(good.getGoodsActivity().getActivityType());

                            goodsName = good.getGoodsName();
                            goodsPrice = NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice().doubleValue());
                            original = good.getOriginal();
                            unitPcs = good.getUnitPcs();
                            unitPcsName = good.getUnitPcsName();
                            unitName = good.getUnitName();
                            frontMoney = good.getGoodsActivity().getFrontMoney();
                            // These parsed counts must be set before message 3 is sent below,
                            // because the handler divides alreadySales by totalNum.
                            alreadySales = Integer.parseInt(good.getGoodsActivity().getAlreadySales());
                            totalNum = Integer.parseInt(good.getGoodsActivity().getGoodsStock());

                            if (!isFinishing()) {
                                getData();
                            }
                            //判断是否收藏
                            if (good.getCollected() == 0) {
                                isCollected = false;
                            } else if (good.getCollected() == 1) {
                                isCollected = true;
                            }
                            frame_progress.setVisibility(View.VISIBLE);
                            handler.sendEmptyMessage(3);
                            if (good.getGoodsActivity() != null && !good.getGoodsActivity().equals("") && !good.getGoodsActivity().equals("null")) {
                                tv_front_money.setText(NumberUitls.kp2Num(good.getGoodsActivity().getFrontMoney()));
                                tv_advance_price.setText(NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice().doubleValue()));
                            }
                            // Called after goodsStock and curAlreadySales are set. The server's
                            // sysDate serves as now, so the countdown does not depend on the
                            // device clock.
                            getCountTime(good.getGoodsActivity().getSysDate(), good.getGoodsActivity().getEndTime());
                            tv_unitname.setText("/" + good.getUnitName());
                            tv_advance_unit.setText("/" + good.getUnitName());
                            tv_advance_xiangou.setText("(限购" + good.getGoodsActivity().getMaxAmount() + good.getUnitName() + ")");
                            describe = good.getSummary();
                            if (good.getSummary() != null && !good.getSummary().equals("null") && !good.getSummary().equals("")) {
                                tv_describe.setVisibility(View.VISIBLE);
                                tv_describe.setText(good.getSummary());
                            }
                            changeDate(good.getGoodsActivity().getEndTime(), good.getGoodsActivity().getEndPayTime());
                            tv_already_sale_amount.setText(good.getGoodsActivity().getAlreadySales());
                            tv_already_sale_unit.setText(good.getUnitName());
                            // Remaining stock is total minus sold: 100 and 30 show 70, followed by
                            // the unit and 可售.
                            int surplusAmount = Integer.valueOf(good.getGoodsActivity().getGoodsStock()) -
                                    Integer.valueOf(good.getGoodsActivity().getAlreadySales());
                            tv_surplus_amount.setText(surplusAmount + "");
                            tv_surplus_unit.setText(good.getUnitName() + "可售");
                            tv_good_name.setText(good.getGoodsName());
                            tv_origin.setText(good.getOriginal());
                            tv_unit_pcs.setText(good.getUnitPcs() + good.getUnitPcsName());
                            tv_minamount.setText(good.getMinAmount() + good.getUnitName() + "起订");
                            tv_shop_name.setText(good.getShopName());

                            if (good.getShopAddress() != null && !good.getShopAddress().equals("null") && !good.getShopAddress().equals("")) {
                                tv_shop_address_linearlayout.setVisibility(View.VISIBLE);
                                tv_shop_address.setVisibility(View.VISIBLE);
                                tv_shop_address.setText(good.getShopAddress());
                            } else {
                                tv_shop_address_linearlayout.setVisibility(View.GONE);
                                tv_shop_address.setVisibility(View.GONE);
                            }

                            tv_share_goodname.setText(good.getGoodsName());
                            tv_share_price.setText("" + NumberUitls.kp2Num(good.getGoodsActivity().getGoodsPrice().doubleValue()));
                            tv_share_unit.setText("/" + good.getUnitName());
                            tv_share_unitpcs.setText(good.getUnitPcs() + good.getUnitPcsName() + "/" + good.getUnitName());
                            tv_share_origin.setText("产地: " + good.getOriginal());
                            tv_share_shop_name.setText(good.getShopName());

                            // The limits are set here and the count starts at the minimum. This
                            // setText passes through the setprice watcher.
                            minCount = good.getMinAmount();
                            maxCount = good.getGoodsActivity().getMaxAmount();
                            edit_buy_num.setText(good.getMinAmount() + "");
                            edit_buy_num.clearFocus();
                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Goods>> call, Throwable t) {

            }
        });
    }

    private Call<Example<Goods>> getDetailCall;


    /**
     * Fetches the rule text for activityType 3. Each | in the summary becomes a line break, and
     * every line of the rule gets a bullet, so a|b shows as · a, a newline, then · b.
     */
    private void getExerciseRule() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityType", 3);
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
                        MyUtil.Tosi(AdvanceDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RuleBean>> call, Throwable t) {

            }
        });
    }

    /**
     * Adds the goods and its category to the user's collection. On code 0 it posts
     * REFRESH_COLLECT_LIST on RxBus and sends message 1, so the handler sets isCollected and shows
     * the toast. A non-zero code shows the server message, and a network failure is silent.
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
                        MyUtil.Tosi(AdvanceDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Same flow as collectGoods but without the category, ending in message 2, which clears
     * isCollected.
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
                        MyUtil.Tosi(AdvanceDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * Rewrites edit_buy_num's text while it changes. Each setText here fires this watcher again
     * with the corrected text, which is why each correcting branch returns after its edit.
     */
    private void setprice(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                //避免0开头
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1 && !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                    return;
                }
                //不允许出现多个点号，去掉最后输入的字符
                if (s.toString().trim().contains(".") && !s.toString().trim().matches("[^\\.]*\\.[^\\.]*")) {
                    s = s.toString().subSequence(0, s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                    return;
                }

                //判断是否大于999，去掉最后输入的字符
                if (!TextUtils.isEmpty(s.toString()) && !s.toString().trim().equals(".") && Integer.parseInt(s.toString().trim()) > 999) {
                    s = s.toString().subSequence(0, s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                    if (s.toString().contains(".") && (s.length() - 1 - s.toString().indexOf(".")) > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        // 保证光标在最后面
                        editText.setSelection(s.length());
                    }
                    return;
                }
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        editText.setText(s);
                        // 保证光标在最后面
                        editText.setSelection(s.length());
                    }
                }
                //如果只有点号补0
                if (s.toString().trim().substring(0).equals(".")) {
                    s = "0" + s;
                    editText.setText(s);
                    editText.setSelection(2);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Popup menu under the more button with collect and share items. As an inner class it reads
     * isCollected and calls the activity's collect and share methods directly.
     */
    public class DetailPopupWindow extends PopupWindow {

        private View mMenuView;
        private LinearLayout linear_focus;
        private LinearLayout linear_share;
        private ImageView iv_focus;

        @SuppressLint("NewApi")
        public DetailPopupWindow(Activity context) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_collect_share, null);
            // measure(0, 0) passes UNSPECIFIED specs, so the popup is sized to the inflated
            // layout's natural width and height.
            mMenuView.measure(0, 0);
            linear_focus = (LinearLayout) mMenuView.findViewById(R.id.linear_focus);
            linear_share = (LinearLayout) mMenuView.findViewById(R.id.linear_share);
            iv_focus = (ImageView) mMenuView.findViewById(R.id.iv_focus);
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(mMenuView.getMeasuredWidth());
            this.setHeight(mMenuView.getMeasuredHeight());
            // 设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);

            // 实现一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
            // 设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);

            // The focus icon's selected state mirrors isCollected at the time the popup is built.
            if (isCollected) {
                iv_focus.setSelected(true);
            } else {
                iv_focus.setSelected(false);
            }

            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Releasing a touch above the top of pop_layout, inside the inflated view,
                    // dismisses the popup. Every touch on the view is consumed.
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
                    // Picks the remove or add request from the current flag and dismisses at once.
                    // isCollected changes only when the server answers through the handler.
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
                    // Same permission flow as the share button, with the same request code 222.
                    dismiss();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        int checkWritePermission = ContextCompat.checkSelfPermission(AdvanceDetailActivity.this, Manifest.permission
                                .WRITE_EXTERNAL_STORAGE);
                        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(AdvanceDetailActivity.this, new String[]{android.Manifest.permission
                                    .WRITE_EXTERNAL_STORAGE}, 222);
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
     * Takes the share card screenshot off the main thread, then shares on the main thread. A null
     * file from missing storage shares nothing.
     */
    class JietuShare extends AsyncTask<Void, Void, File> {
        @Override
        protected File doInBackground(Void... params) {
            return screen2png(share_card_view);
        }

        @Override
        protected void onPostExecute(File path) {
            if (path == null) {
                return;
            }
            // Branches on the shareType set by the button that started this task; any other value
            // shares nothing.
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
     * Receives a percent in msg.what. It sets the bar, queues the next updateProgress step 200 ms
     * later and moves the tag along the bar.
     */
    Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            progress.setProgress(msg.what);
            handler2.postDelayed(updateProgress, 200);
            float proportion = msg.what * 1.0f / 100;
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) tv_group.getLayoutParams();
            // Keeps the tag inside the bar: with a 600 px bar and an 80 px tag, 30% gives a left
            // margin of 180. At 90% the tag would overflow (540 + 80 ≥ 600), so it is pinned at
            // 520.
            if (progressWidth * proportion + groupTagWidth >= progressWidth) {
                params.setMargins(progressWidth - groupTagWidth, 0, 0, 0);
            } else {
                params.setMargins((int) (progressWidth * proportion), 0, 0, 0);
            }
            tv_group.setLayoutParams(params);
        }
    };

    /**
     * 自动增长
     */
    Runnable updateProgress = new Runnable() {
        // i keeps its value between runs and is never reset, so the animation plays once per
        // activity instance.
        int i = 0;

        @Override
        public void run() {
            float proportion2 = alreadySales * 1.0f / totalNum;
            // Steps by a fifth of the target, at least 1, and stops once past it. 30 sold of 100
            // gives steps 6, 12, 18, 24 and 30; then 36 exceeds 30 and the loop ends.
            i = (int) (i + Math.max(1, 100 * proportion2 / 5));
            if (i <= 100 * proportion2) {
                handler2.sendEmptyMessage(i);
            } else {
                handler2.removeCallbacks(updateProgress);
            }
        }
    };

    /**
     * Reuses the single mToast with a custom view, so onStop can cancel whatever it is showing.
     * The extra line is hidden in both states, and the toast sits centred and raised by 100 px.
     */
    private void showTip(boolean isCollect) {
        View toastView = LayoutInflater.from(this).inflate(R.layout.item_toast_exchange_success, null);
        TextView tv_toast = (TextView) toastView.findViewById(R.id.tv_toast);
        TextView tv_toast_extra = (TextView) toastView.findViewById(R.id.tv_toast_extra);
        if (isCollect) {
            tv_toast.setText("收藏成功");
            tv_toast_extra.setVisibility(View.GONE);
        } else {
            tv_toast.setText("取消收藏");
            tv_toast_extra.setVisibility(View.GONE);
        }
        mToast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL, 0, -100);
        mToast.setView(toastView);
        mToast.setDuration(Toast.LENGTH_SHORT);
        mToast.show();
    }


    @Override
    protected void onStart() {
        // onStop stops auto-play and this restarts it when the screen returns.
        super.onStart();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        // Besides stopping the banner and the toast, removes pending updateProgress steps from
        // handler2. The countdown runnable keeps running until onDestroy.
        super.onStop();
        if (this != null && banner != null) {
            banner.stopAutoPlay();
        }
        if (this != null && mToast != null) {
            mToast.cancel();
            Log.e(TAG, "cancel");
        }
        if (updateProgress != null && handler2 != null) {
            handler2.removeCallbacks(updateProgress);
        }
    }

    private Handler handler;
    /**
     * Countdown tick: subtracts one second first, shows the split and reposts itself every 1000 ms
     * while time remains. At zero or below it shows zeros and stops.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            if (countTime > 0) {
                countTime -= 1000;
                int ss = 1000;
                int mi = ss * 60;
                int hh = mi * 60;
                int dd = hh * 24;
                // Example: 90061000 ms left splits into 1 day, 1 hour, 1 minute and 1 second.
                long day = countTime / dd;
                long hour = (countTime - day * dd) / hh;
                long minute = (countTime - day * dd - hour * hh) / mi;
                long second = (countTime - day * dd - hour * hh - minute * mi) / ss;
                tv_day.setText(day + "天");
                tv_hour.setText(hour + "");
                tv_min.setText(minute + "");
                tv_second.setText(second + "");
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
     * Parses both times with the yyyy-MM-dd HH:mm:ss pattern and stores their difference in
     * countTime. With no stock left the screen is locked whatever the time. Otherwise a positive
     * difference shows the first split and starts runnable a second later, and a zero or negative
     * one locks the screen. Any exception, such as an unparsable time or a null stock string, is
     * swallowed.
     */
    private void getCountTime(String sysTime, String endTime) {

        java.util.Date d1;
        java.util.Date d2;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            d1 = df.parse(sysTime);
            d2 = df.parse(endTime);
            //时差
            int ss = 1000;
            int mi = ss * 60;
            int hh = mi * 60;
            int dd = hh * 24;
            long diff = d2.getTime() - d1.getTime();
            countTime = diff;
            // Stock 100 with 100 sold gives 0, which locks the buy controls.
            Double surplusGoods = Double.parseDouble(goodsStock) - Double.parseDouble(curAlreadySales);
            if (surplusGoods <= 0) {
                setActivityState(true);
            } else {
                if (diff > 0) {
                    setActivityState(false);
                    long day = diff / dd;
                    long hour = (diff - day * dd) / hh;
                    long minute = (diff - day * dd - hour * hh) / mi;
                    long second = (diff - day * dd - hour * hh - minute * mi) / ss;
                    tv_day.setText(day + "天");
                    tv_hour.setText(hour + "");
                    tv_min.setText(minute + "");
                    tv_second.setText(second + "");
                    handler.postDelayed(runnable, 1000);
                } else {
                    setActivityState(true);
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * DateFormat.parse reads only the leading date part of each time and ignores any trailing
     * text. The two dates are shown joined by ～, with dots in place of dashes, and a parse failure
     * leaves tv_pay_time unchanged.
     */
    private void changeDate(String endTime, String endPayTime) {
        java.util.Date d1;
        java.util.Date d2;
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            d1 = df.parse(endTime);
            d2 = df.parse(endPayTime);

            String time1 = df.format(d1).replace("-", ".");
            String time2 = df.format(d2).replace("-", ".");
            tv_pay_time.setText("付尾款时间   " + time1 + "～" + time2);
        } catch (Exception e) {
        }
    }


    private void focusGoods(final int status) {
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
                        MyUtil.Tosi(AdvanceDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }


    /**
     * Stores the shop's chat user id, nick and phone, which the contact-seller tap needs, and
     * passes them with the avatar to ChatBaseUtil.addPhoneToSqlite. A non-zero code shows the
     * server message.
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
                        ChatBaseUtil.addPhoneToSqlite(AdvanceDetailActivity.this, ryUserId, shopPhone, ryNick, info.getHead());
                    } else {
                        MyUtil.Tosi(AdvanceDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }
}

/*
 * Shows one product's detail screen and drives the cart, chat, coupon, price-alert, favourite and
 * share actions for it. initView reads the product ids from the launching Intent, wires every
 * clickable view to onClick, and starts the coupon, detail and activity-rule requests. The detail
 * response fills the views and the fields that later actions read: shopId, mgCatId, imglist,
 * chatCardBean, subscribe and isCollected. So most buttons only work fully once getGoodsDetail has
 * returned. Sharing runs from the popup menu through a permission check to showShareView, then
 * JietuShare screenshots the share card to a file and hands it to the share platform chosen by
 * shareType.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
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
import android.view.ViewGroup;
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
import com.briravia.caigou.bean.CartNumBean;
import com.briravia.caigou.bean.CartNumInfo;
import com.briravia.caigou.bean.ChatCardBean;
import com.briravia.caigou.bean.Coupon;
import com.briravia.caigou.bean.CustomCardMessage;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.RongYunInfo;
import com.briravia.caigou.bean.RuleBean;
import com.briravia.caigou.helper.CouponHelper;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.ChatBaseUtil;
import com.briravia.caigou.utils.DataBaseUtil;
import com.briravia.caigou.utils.GlideImageLoader;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.utils.ScreenShot;
import com.briravia.caigou.weight.CustomToast;
import com.briravia.caigou.weight.CustomToast2;
import com.briravia.caigou.weight.NXHooldeView;
import com.hwangjr.rxbus.RxBus;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * One onClick switch serves every view wired in initView. The CouponHelper.DetailCouponCallBack
 * methods receive the result of the coupon lookup started in initView.
 */
public class GoodsDetailActivity extends BaseActivity implements View.OnClickListener, CouponHelper.DetailCouponCallBack {

    private static final String TAG = GoodsDetailActivity.class.getSimpleName();

    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.tv_coupon_tip)
    TextView tv_coupon_tip;
    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;
    @ViewInject(R.id.tv_pic_text_detail)
    TextView tv_pic_text_detail;
    @ViewInject(R.id.rel_more)
    RelativeLayout rel_more;
    @ViewInject(R.id.iv_remove)
    ImageView iv_remove;
    @ViewInject(R.id.iv_add)
    ImageView iv_add;
    @ViewInject(R.id.edit_buy_num)
    EditText edit_buy_num;
    @ViewInject(R.id.tv_add_into)
    TextView tv_add_into;
    @ViewInject(R.id.rel_shopping_car)
    RelativeLayout rel_shopping_car;
    @ViewInject(R.id.tv_shopping_num)
    TextView tv_shopping_num;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_unitname)
    TextView tv_unitname;
    @ViewInject(R.id.tv_minamount)
    TextView tv_minamount;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_address_linearlayout)
    LinearLayout tv_shop_address_linearlayout;
    @ViewInject(R.id.tv_summary)
    TextView tv_summary;
    @ViewInject(R.id.tv_describe)
    TextView tv_describe;
    @ViewInject(R.id.iv_video_start)
    ImageView iv_video_start;
    @ViewInject(R.id.share_card_view)
    android.support.v7.widget.CardView share_card_view;
    @ViewInject(R.id.iv_close_share)
    ImageView iv_close_share;
    @ViewInject(R.id.iv_code)
    ImageView iv_code;
    @ViewInject(R.id.linear_qq)
    LinearLayout linear_qq;
    @ViewInject(R.id.linear_wx)
    LinearLayout linear_wx;
    @ViewInject(R.id.linear_friend)
    LinearLayout linear_friend;
    @ViewInject(R.id.linear_share_view)
    LinearLayout linear_share_view;
    @ViewInject(R.id.linear_detail)
    LinearLayout linear_detail;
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
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;
    @ViewInject(R.id.iv_collect)
    ImageView iv_collect;
    @ViewInject(R.id.shopping_cart_view)
    LinearLayout shopping_cart_view;
    @ViewInject(R.id.goods_short_view)
    LinearLayout goods_short_view;
    @ViewInject(R.id.linear_shop)
    LinearLayout linear_shop;
    @ViewInject(R.id.iv_share_goodpic)
    ImageView iv_share_goodpic;
    @ViewInject(R.id.tv_reduce_price)
    TextView tv_reduce_price;
    @ViewInject(R.id.linear_contact_saller)
    LinearLayout linear_contact_saller;
    @ViewInject(R.id.linear_coupon)
    LinearLayout linear_coupon;
    @ViewInject(R.id.view_line)
    View view_line;

    /**
     * A new popup is built on each tap of rel_more, so it always shows the current isCollected
     * value.
     */
    private DetailPopupWindow popView;
    /**
     * Starts from the detail response's collected flag and is flipped by collectGoods,
     * deleteCollect and handler messages 3 and 4. DetailPopupWindow reads it to choose between
     * collecting and uncollecting.
     */
    private boolean isCollected;//是否已收藏
    /**
     * Created in initHandler. Carries add-to-cart results (what 1 and 2) and favourite results
     * (what 3 and 4) to the UI.
     */
    private Handler handler;
    /**
     * Defaults to 0 when the Intent has no "goodsId" extra. It is sent with every product request
     * in this class.
     */
    private Integer goodsId;
    /**
     * Starts from the Intent and is only sent in the detail request when positive. The detail
     * response then overwrites it with the server's value.
     */
    private Integer agentGoodsId;
    /**
     * Scratch value for the plus and minus buttons; the quantity that counts is whatever
     * edit_buy_num shows.
     */
    private int currentNum = 1;
    private Toast mToast;
    private String vid;
    private Integer mgCatId;
    private Integer goodsCount;
    /**
     * The cart total as text, written by addIntoCart's response just before message 1 is sent. The
     * handler parses it back into a number.
     */
    private String shoppingCarNum;
    private Integer shopId;
    private CartNumInfo cartNum;
    /**
     * Image URLs appended in media order by the detail response. Feeds both the banner and the
     * share card's product picture.
     */
    List<String> imglist = new ArrayList<>();
    private JietuShare jietuShare;
    private Bitmap mBitmap = null;
    private String curImg;
    /**
     * Zero-based image index derived from the banner page callback. showShareView uses it to pick
     * the share picture.
     */
    private int curPicPosition;
    private String goodIcon;
    private String salePrice;
    /**
     * Mirrors the server's price-alert state. It changes only after a subscribe request succeeds,
     * so tv_reduce_price's label and this value stay in step.
     */
    private int subscribe; //0 未开启降价提醒  1 已开启降价提醒
    /**
     * Stays 1 until the detail response supplies the product's minimum order quantity. onResume
     * and the plus button fall back to it.
     */
    private int minAmount = 1;
    private UMWeb web;
    private String describe;
    private boolean isFromChat;
    /**
     * Its goodsId is null until the detail response fills the card. The contact-seller action
     * checks that before sending a card message.
     */
    private ChatCardBean chatCardBean;
    private Gson gson;
    private GsonBuilder builder;
    private String ryUserId;
    private String ryNick;
    private String shopPhone;
    private String goodName;
    private String goodOrigin;
    private String goodUnitName;
    private String goodUnitPcs;
    private String goodUnitPcsName;
    private String goodMinAmount;
    /**
     * Opened and closed only through the share listener, around a share in progress.
     */
    private ProgressDialog dialog;
    private CouponHelper couponHelper;
    /**
     * Holds the latest coupon lookup result. CouponDetailWindow shows only the first entry.
     */
    private List<Coupon> couponList = new ArrayList<>();
    CouponDetailWindow mPopWindow;

    /**
     * Shows the progress dialog when a share starts and closes it on result, error or cancel, so
     * the dialog never outlives the share.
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
     * Kept in a field so onDestroy can cancel a detail request that is still running.
     */
    private Call<Example<Goods>> getDetailCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_detail);

        // Must run after setContentView, because it looks the annotated views up in the inflated
        // layout. It must also run before initView, which uses those views.
        x.view().inject(this);

        initView();
    }

    private void initView() {
        couponHelper = new CouponHelper(this, this);
        // When true, the contact-seller button simply finishes this screen instead of opening a
        // new chat.
        isFromChat = getIntent().getBooleanExtra("isFromChat", false);
        builder = new GsonBuilder();
        gson = builder.create();
        chatCardBean = new ChatCardBean();
        // A single Toast reused by showTip, so a new tip replaces the previous one rather than
        // stacking. onStop cancels it.
        mToast = new Toast(this);
        // Missing ids become 0. getGoodsDetail only adds agentGoodsId to its request when it is
        // above 0.
        goodsId = getIntent().getIntExtra("goodsId", 0);
        agentGoodsId = getIntent().getIntExtra("agentGoodsId", 0);
        // A VIP user gets the stored agent shop id; anyone else gets 0.
        if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
            agentShopId = PropertyConfig.getInstance(this).getInt("AGENT_SHOP_ID");
        } else {
            agentShopId = 0;
        }
        // The handler must exist before any request below can answer and post messages to it.
        initHandler();
        dialog = new ProgressDialog(this);

        linear_back.setOnClickListener(this);
        tv_pic_text_detail.setOnClickListener(this);
        iv_remove.setOnClickListener(this);
        iv_add.setOnClickListener(this);
        tv_add_into.setOnClickListener(this);
        rel_shopping_car.setOnClickListener(this);
        rel_more.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
        iv_close_share.setOnClickListener(this);
        linear_qq.setOnClickListener(this);
        linear_wx.setOnClickListener(this);
        linear_friend.setOnClickListener(this);
        linear_shop.setOnClickListener(this);
        tv_reduce_price.setOnClickListener(this);
        linear_contact_saller.setOnClickListener(this);
        linear_coupon.setOnClickListener(this);

        // Attaches the input-cleaning TextWatcher before any code writes a quantity into the
        // field.
        setprice(edit_buy_num);

        // These three requests run in parallel and may answer in any order. Each callback touches
        // only its own views and fields.
        couponHelper.getDetailCoupon(goodsId);

        getGoodsDetail();
        getExerciseRule();
    }

    private void initHandler() {
        // The no-argument Handler binds to the looper of the thread that creates it, here the main
        // thread, so handleMessage may update views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Add-to-cart success: hide the dialog, play the fly-to-cart animation from
                    // the add button, then update the badge. The badge caps at "99+": a total of
                    // 120 shows "99+", a total of 7 shows "7".
                    case 1:
                        hideDialog();
                        addAction(tv_add_into);
                        // shoppingCarNum was set from the response's cart number immediately
                        // before message 1 was sent, so it holds digits here.
                        Integer totalNum = Integer.valueOf(shoppingCarNum);
                        if (totalNum > 99) {
                            tv_shopping_num.setText("99+");
                        } else {
                            tv_shopping_num.setText(totalNum + "");
                        }
                        break;
                    // Add-to-cart business error: only the dialog is closed; the error toast is
                    // shown by addIntoCart itself.
                    case 2:
                        hideDialog();
                        break;
                    // Cases 3 and 4 update the flag and the tip the same way the favourite
                    // callbacks do, and additionally set the selected state of iv_collect.
                    case 3:
                        //收藏成功
                        isCollected = true;
                        showTip(isCollected);
                        iv_collect.setSelected(true);
                        break;
                    case 4:
                        //取消收藏
                        isCollected = false;
                        showTip(isCollected);
                        iv_collect.setSelected(false);
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Loads the activity rules for activityType 0 and shows their summary. Non-2xx responses and
     * network failures are ignored, so tv_summary keeps its layout text.
     */
    private void getExerciseRule() {
        Map<String, Object> map = new HashMap<>();
        map.put("activityType", 0);
        Call<Example<RuleBean>> call = HttpMethods.getInstance().getGitHubService().getExerciseRule(map);
        call.enqueue(new retrofit2.Callback<Example<RuleBean>>() {
            @Override
            public void onResponse(Call<Example<RuleBean>> call, Response<Example<RuleBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RuleBean bean = response.body().getData();
                        String summary = bean.getSummery();
                        // The pipe must be escaped because replaceAll takes a regex, where an
                        // unescaped pipe means alternation. For example, "a|b" becomes "a" and "b"
                        // on two lines.
                        tv_summary.setText(summary.replaceAll("\\|", "\n"));//处理换行
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RuleBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 每次刷新都重新查询购物车数量
     */
    @Override
    protected void onResume() {
        // Runs on first show and after returning from the cart or other screens, so the badge
        // reflects any change made there.
        super.onResume();
        findNum();
        // Resets the quantity to the minimum order amount each time the screen returns, falling
        // back to 1. For example, minAmount 5 shows "5" and minAmount 0 shows "1". setText also
        // runs the setprice watcher.
        if (minAmount >= 1) {
            edit_buy_num.setText(minAmount + "");
        } else {
            edit_buy_num.setText(1 + "");
        }
        // Drops focus from the quantity field so the keyboard is not shown straight away.
        edit_buy_num.clearFocus();
        // Resumes the carousel that onStop paused. The null check covers a banner not yet
        // injected.
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    private Integer agentShopId;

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
                // vid is only set when the detail response listed a VIDEO resource. If several
                // were listed, the last one wins.
                if (!TextUtils.isEmpty(vid)) {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                } else {
                    MyUtil.Tosi(this, "视频为空！");
                }
                break;
            case R.id.linear_shop: {
                Intent intent = new Intent(this, ShopActivity.class);
                intent.putExtra("shopId", shopId);
                startActivity(intent);
                break;
            }
            case R.id.linear_contact_saller:
                // When this screen was opened from a chat, finishing returns to that chat instead
                // of stacking a new one.
                if (isFromChat) {
                    finish();
                } else {
                    // All three checks must pass: ryUserId comes from getShopRY, the card's
                    // goodsId comes from getGoodsDetail, and the RongIM client must be available.
                    // If any is missing, the tap does nothing.
                    if (!TextUtils.isEmpty(ryUserId) && RongIM.getInstance() != null
                            && RongIM.getInstance().getRongIMClient() != null
                            && chatCardBean.getGoodsId() != null) {
                        // The product card is serialized with Gson and inserted as a local message
                        // into the private conversation with the shop's user. The sender is the
                        // stored RONG_YUN_ID. Only on success is the new message id saved under
                        // RY_INSERT_ID and the chat opened.
                        String content = gson.toJson(chatCardBean);
                        final CustomCardMessage customCardMessage = CustomCardMessage.obtain(content);
                        RongIM.getInstance().insertMessage(Conversation.ConversationType.PRIVATE, ryUserId, PropertyConfig.getInstance(this).getString("RONG_YUN_ID"), customCardMessage, new RongIMClient.ResultCallback<io.rong.imlib.model.Message>() {
                            @Override
                            public void onSuccess(io.rong.imlib.model.Message message) {
                                Log.e("自定义消息", "-----onSuccess--" + message.getMessageId());
                                PropertyConfig.getInstance(GoodsDetailActivity.this).save("RY_INSERT_ID", message.getMessageId());
                                RongIM.getInstance().startPrivateChat(GoodsDetailActivity.this, ryUserId, ryNick);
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
                // Passes the fields copied from the detail response to the detail page. All of
                // them are null if the response has not arrived yet.
                Intent h5Intent = new Intent(this, CartH5Activity.class);
                h5Intent.putExtra("goodName", goodName);
                h5Intent.putExtra("goodOrigin", goodOrigin);
                h5Intent.putExtra("goodUnitName", goodUnitName);
                h5Intent.putExtra("goodUnitPcs", goodUnitPcs);
                h5Intent.putExtra("goodUnitPcsName", goodUnitPcsName);
                h5Intent.putExtra("goodMinAmount", goodMinAmount);
                // Sends an empty string instead of null or empty text, so the receiving screen
                // always gets a non-null "describe" extra.
                if (!TextUtils.isEmpty(describe)) {
                    h5Intent.putExtra("describe", describe);
                } else {
                    h5Intent.putExtra("describe", "");
                }
                startActivity(h5Intent);
                break;
            case R.id.iv_remove:
                // Decrements the typed quantity and floors it at zero. For example, "3" becomes
                // "2", while "0" becomes -1 and is shown as "0". Empty text or the literal "null"
                // is left alone.
                String curNum = edit_buy_num.getText().toString().trim();
                if (curNum != null && !curNum.equals("null") && !curNum.equals("")) {
                    currentNum = Integer.parseInt(curNum) - 1;
                    if (currentNum >= 0) {
                        edit_buy_num.setText("" + currentNum);
                    } else {
                        edit_buy_num.setText("0");
                    }
                }
                break;
            case R.id.iv_add:
                // Increments the typed quantity and caps it at 999. For example, "999" becomes
                // 1000 and is shown as 999. An empty field jumps to minAmount instead.
                String curNum2 = edit_buy_num.getText().toString().trim();
                if (curNum2 != null && !curNum2.equals("null") && !curNum2.equals("")) {
                    currentNum = Integer.parseInt(edit_buy_num.getText().toString().trim()) + 1;
                    if (currentNum > 999) {
                        currentNum = 999;
                    }
                } else {
                    currentNum = minAmount;
                }
                edit_buy_num.setText("" + currentNum);
                break;
            case R.id.iv_close_share:
                // Closing the share card swaps the two panels back and frees the QR-code bitmap;
                // showShareView builds a new one next time.
                linear_share_view.setVisibility(View.GONE);
                linear_detail.setVisibility(View.VISIBLE);
                if (mBitmap != null && !mBitmap.isRecycled()) {
                    mBitmap.recycle();
                    mBitmap = null;
                }
                break;
            case R.id.linear_qq:
                // shareType must be set before the task starts, because onPostExecute reads it to
                // choose the platform. Each tap needs a fresh AsyncTask, since one instance can
                // run only once.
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
            // Sends the opposite of the current alert state. The label and the subscribe field
            // change only when the server confirms.
            case R.id.tv_reduce_price:
                //0 未开启降价提醒  1 已开启降价提醒
                if (subscribe == 0) {
                    //提醒
                    subscribe(1);
                } else if (subscribe == 1) {
                    //取消提醒
                    subscribe(0);
                }
                break;
            case R.id.linear_coupon:
                // Dims the whole window to half opacity while the coupon sheet is open. The
                // dismiss listener restores full opacity, however the sheet is closed.
                WindowManager.LayoutParams params = getWindow().getAttributes();
                params.alpha = 0.5f;
                getWindow().setAttributes(params);
                mPopWindow = new CouponDetailWindow(this);
                // 在底部显示
                mPopWindow.showAtLocation(findViewById(R.id.linear_back),
                        Gravity.BOTTOM, 0, 0);
                mPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1.0f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.rel_shopping_car:
                // Non-VIP users are sent to the membership screen instead of the cart, with
                // isFromMain set to true.
                if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
                    Intent intent = new Intent(this, ShoppingCarActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, JoinVipActivity.class);
                    intent.putExtra("isFromMain", true);
                    startActivity(intent);
                }
                break;
            case R.id.tv_add_into:
                // Only a VIP with a positive whole-number quantity reaches addIntoCart. For
                // example, "0" or an empty field shows the quantity prompt instead.
                if (PropertyConfig.getInstance(this).getBoolean("IS_VIP")) {
                    String addNum = edit_buy_num.getText().toString().trim();
                    if (addNum != null && !addNum.equals("null") && !addNum.equals("")) {
                        int num = Integer.valueOf(addNum);
                        if (num > 0) {
                            addIntoCart();
                        } else {
                            MyUtil.Tosi(this, "请输入正确数量");
                        }
                    } else {
                        MyUtil.Tosi(this, "请输入正确数量");
                    }
                } else {
                    Intent intent = new Intent(this, JoinVipActivity.class);
                    intent.putExtra("isFromMain", true);
                    startActivity(intent);
                }


                break;
            default:
                break;
        }
    }

    /**
     * Replaces the stored coupons with the new list. A non-empty list shows the coupon row, with
     * the first coupon's spend threshold and coupon amount formatted by kp0Num. An empty list
     * hides the row and its divider.
     */
    @Override
    public void onDetailCouponSucc(List<Coupon> list) {
        couponList.clear();
        if (list.size() > 0) {
            couponList.addAll(list);
            view_line.setVisibility(View.VISIBLE);
            linear_coupon.setVisibility(View.VISIBLE);
            tv_coupon_tip.setText("购买该店铺" + NumberUitls.kp0Num(list.get(0).getReceiceAmount()) + "元的商品，赠送一张" + NumberUitls.kp0Num(list.get(0).getAmount().doubleValue()) + "元优惠券");
        } else {
            view_line.setVisibility(View.GONE);
            linear_coupon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDetailCouponFail(String msg) {
        MyUtil.Tosi(this, msg);
    }

    /**
     * Keeps the first 16 characters and turns dashes into slashes. For example, a value shaped
     * "yyyy-MM-dd HH:mm:ss" becomes "yyyy/MM/dd HH:mm". Input shorter than 16 characters makes
     * substring throw.
     */
    private String getCouponUseTime(String time) {
        return time.substring(0, 16).replaceAll("-", "/");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // 222 is the request code used by the popup's share action. Only a grant opens the share
        // card; a denial leaves the screen unchanged.
        switch (requestCode) {
            case 222: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    showShareView();
                }
            }
            default:
                break;
        }
    }

    /**
     * Loads the share picture, shows the share panel in place of the detail panel, and renders a
     * QR code for the product's share page.
     */
    private void showShareView() {
        // Picks the image: a single image always uses index 0, an index past the end falls back to
        // index 0, otherwise the banner's current index is used. For example, 3 images with
        // curPicPosition 1 show the second one. Each branch skips Glide when the activity is
        // finishing.
        if (imglist.size() != 0) {
            if (imglist.size() == 1) {
                if (isFinishing()) {
                    return;
                }
                Glide.with(GoodsDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
            } else if (imglist.size() <= curPicPosition) {
                if (isFinishing()) {
                    return;
                }
                Glide.with(GoodsDetailActivity.this).load(imglist.get(0)).into(iv_share_goodpic);
            } else {
                if (isFinishing()) {
                    return;
                }
                Glide.with(GoodsDetailActivity.this).load(imglist.get(curPicPosition)).into(iv_share_goodpic);
            }
        }
        linear_share_view.setVisibility(View.VISIBLE);
        linear_detail.setVisibility(View.GONE);

        try {
            // Encodes the share page URL for this goodsId into a 400x400 QR bitmap, on the debug
            // or release base URL depending on Config.isDubug. An OutOfMemoryError leaves mBitmap
            // null, so the code image is simply not set.
            mBitmap = CodeUtils.createImage(Config.isDubug ? Config.DEBUG_BASE_URL + "/memberapi/app/html/shop_detail_share.html?goodsId=" + goodsId : Config.BASE_URL + "/memberapi/app/html/shop_detail_share.html?goodsId=" + goodsId, 400, 400, null);
        } catch (OutOfMemoryError e) {

        }
        if (mBitmap != null)
            iv_code.setImageBitmap(mBitmap);
    }

    /**
     * The three share helpers differ only in the target platform: QQ, WeChat chat, or WeChat
     * moments. All report progress through shareListener.
     */
    private void shareToQQ(File path) {
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(this).withMedia(imagelocal)
                .setPlatform(SHARE_MEDIA.QQ).setCallback(shareListener)
                .share();
    }

    private void shareToWx(File path) {
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(this).withMedia(imagelocal)
                .setPlatform(SHARE_MEDIA.WEIXIN).setCallback(shareListener)
                .share();
    }

    private void shareToFriend(File path) {
        UMImage imagelocal = new UMImage(this, path);
        new ShareAction(this).withMedia(imagelocal)
                .setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(shareListener)
                .share();
    }

    /**
     * 截图方式
     */
    private File screen2png(View view) {
        File file = null;
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   //判断sd卡是否存在
        System.out.println("sdCard存在: " + sdCardExist);
        if (sdCardExist) {
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
                    .getAbsolutePath() + File.separator + "ImageFolder" + File.separator;
            File iamgeFolder = new File(path);
            if (!iamgeFolder.exists()) {
                iamgeFolder.mkdirs();
            }
            // 当前时间
            String nowTime = MessageFormat.format("{0,date,yyyyMMdd_HHmmss}", new Date(
                    System.currentTimeMillis()));
            file = new File(iamgeFolder.getAbsoluteFile()
                    + File.separator + "PIC" + nowTime + ".png");
            try {
                // A failed create is only logged; the screenshot step still runs with the same
                // File.
                file.createNewFile();
            } catch (IOException e) {

                e.printStackTrace();
            }
            System.out.println("截图文件: " + file.getAbsolutePath());
            ScreenShot.shoot(GoodsDetailActivity.this, file, share_card_view);
        } else {//sd卡不存在
            // The toast is posted to the UI thread because this method runs inside doInBackground.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(GoodsDetailActivity.this, "未检测到Sdcard！", Toast.LENGTH_LONG).show();
                }
            });
        }
        return file;
    }

    /**
     * Set by the three share buttons and read when JietuShare finishes. Any other value shares
     * nothing.
     */
    private int shareType;//1qq  2微信  3朋友圈

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so the share SDK receives the result of the platform screens it launched.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Releases the share SDK and the QR bitmap. It also cancels a pending detail request so its
     * callback does not fill views of a destroyed screen, and tells couponHelper to shut down.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        UMShareAPI.get(this).release();
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
        }
        if (getDetailCall != null) {
            getDetailCall.cancel();
        }
        couponHelper.onDestory();
    }

    //创建pop
    public class DetailPopupWindow extends PopupWindow {

        private View mMenuView;
        private LinearLayout linear_focus, linear_share;
        private ImageView iv_focus;

        public DetailPopupWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.pop_collect_share, null);
            // A MeasureSpec of 0 is UNSPECIFIED for both axes, so the measured size is the
            // layout's natural size. The window width and height below are taken from it.
            mMenuView.measure(0, 0);

            linear_focus = (LinearLayout) mMenuView.findViewById(R.id.linear_focus);
            linear_share = (LinearLayout) mMenuView.findViewById(R.id.linear_share);
            iv_focus = (ImageView) mMenuView.findViewById(R.id.iv_focus);
            // 设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);

            // 设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(mMenuView.getMeasuredWidth());
            // 设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(mMenuView.getMeasuredHeight());
            this.setFocusable(true);// 响应获取焦点
            ColorDrawable dw = new ColorDrawable(Color.parseColor("#00000000"));
            // 设置弹出窗体的背景
            this.setBackgroundDrawable(dw);

            // The icon reflects isCollected at the moment the menu is built; it is not updated
            // while the menu is open.
            if (isCollected) {
                iv_focus.setSelected(true);
            } else {
                iv_focus.setSelected(false);
            }


            // Consumes every touch on the menu's root view. A finger lifted above the top of
            // pop_layout dismisses the menu.
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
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
                    // The menu closes at once. The outcome appears later, as a tip from the
                    // favourite request's callback.
                    if (isCollected) {
                        //取消收藏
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
                    dismiss();

                    // On API 23 and above, write access to external storage is a runtime
                    // permission. The screenshot needs it, so it is requested with code 222 and
                    // the result continues in onRequestPermissionsResult. Below API 23 the share
                    // card opens directly.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int checkWritePermission = ContextCompat.checkSelfPermission(GoodsDetailActivity.this,
                                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);

                        if (checkWritePermission != PackageManager.PERMISSION_GRANTED) {
                            ActivityCompat.requestPermissions(GoodsDetailActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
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
     * Bottom sheet showing the first coupon's threshold, send rules and validity period, slid in
     * with AnimBottom. With an empty couponList the text views keep their layout text.
     */
    public class CouponDetailWindow extends PopupWindow {

        private View mView;
        private TextView tv_coupon_condition;
        private TextView tv_send_rule;
        private TextView tv_coupon_use_time;

        public CouponDetailWindow(Activity context) {
            super(context);

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mView = inflater.inflate(R.layout.pop_coupon_detail, null);

            tv_coupon_condition = (TextView) mView.findViewById(R.id.tv_coupon_condition);
            tv_send_rule = (TextView) mView.findViewById(R.id.tv_send_rule);
            tv_coupon_use_time = (TextView) mView.findViewById(R.id.tv_coupon_use_time);

            // 展示第一张优惠券的领取条件、规则和使用时间
            if (couponList.size() > 0) {
                tv_coupon_condition.setText("满" + NumberUitls.kp0Num(couponList.get(0).getReceiceAmount()) + "元的订单，获得领券资格");
                tv_send_rule.setText(couponList.get(0).getSendRules());
                tv_coupon_use_time.setText(getCouponUseTime(couponList.get(0).getBeginTime()) + " - "
                        + getCouponUseTime(couponList.get(0).getEndTime()));
            }

            this.setContentView(mView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            this.setFocusable(true);
            this.setAnimationStyle(R.style.AnimBottom);
            // 半透明黑色背景
            ColorDrawable dw = new ColorDrawable(0x90000000);
            this.setBackgroundDrawable(dw);
        }
    }

    /**
     * Adds a NXHooldeView overlay to the window's decor view, from the given view's window
     * position to the cart badge's, and starts its animation. Both points come from
     * getLocationInWindow, so they share the decor view's coordinate space.
     */
    public void addAction(View view) {
        NXHooldeView nxHooldeView = new NXHooldeView(this);
        int[] position = new int[2];
        view.getLocationInWindow(position);
        nxHooldeView.setStartPosition(new Point(position[0], position[1]));
        ViewGroup rootView = (ViewGroup) getWindow().getDecorView();
        rootView.addView(nxHooldeView);
        int[] endPosition = new int[2];
        tv_shopping_num.getLocationInWindow(endPosition);
        nxHooldeView.setEndPosition(new Point(endPosition[0], endPosition[1]));
        nxHooldeView.startBeizerAnimation();
    }

    /**
     * 获取商品详情
     */
    private void getGoodsDetail() {
        Map<String, Object> map = new HashMap<>();
        map.put("goodsId", goodsId);
        if (agentGoodsId > 0) {
            map.put("agentGoodsId", agentGoodsId);
        }
        map.put("userId", PropertyConfig.getInstance(GoodsDetailActivity.this).getInt("USER_ID"));
        getDetailCall = HttpMethods.getInstance().getGitHubService().getGoodsDetail(map);
        getDetailCall.enqueue(new retrofit2.Callback<Example<Goods>>() {
            @Override
            public void onResponse(Call<Example<Goods>> call, Response<Example<Goods>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (response.body().getData() != null) {
                            Goods good = response.body().getData();
                            // agentGoodsId and shopId are known only from this response, so the
                            // shop's chat account is fetched from here rather than from initView.
                            mgCatId = good.getMgCatId();
                            agentGoodsId = good.getAgentGoodsId();
                            shopId = good.getShopId();
                            getShopRY(shopId);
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

                            // Swaps the loading panel for the content panel and reveals the
                            // price-alert button, now that its state is known.
                            linear_request_loading.setVisibility(View.GONE);
                            linear_request_finish.setVisibility(View.VISIBLE);
                            tv_reduce_price.setVisibility(View.VISIBLE);
                            //0 未开启降价提醒  1 已开启降价提醒
                            if (good.getSubscribe() == 0) {
                                subscribe = 0;
                                tv_reduce_price.setText("降价提醒");
                            } else if (good.getSubscribe() == 1) {
                                subscribe = 1;
                                tv_reduce_price.setText("取消提醒");
                            }

                            // Splits the media list: each IMAGE cover is appended to imglist, and
                            // any VIDEO reveals the play button and stores its third-party id.
                            for (int i = 0; i < good.getMediaResources().size(); i++) {
                                if ("IMAGE".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    // Appends an image-processing query asking the image host for
                                    // a 400-pixel-wide version of each cover.
                                    String img = good.getMediaResources().get(i).getCover() + "?x-oss-process=image/resize,w_400";
                                    imglist.add(img);
                                }
                                if ("VIDEO".equals(good.getMediaResources().get(i).getMedia_type())) {
                                    iv_video_start.setVisibility(View.VISIBLE);
                                    vid = good.getMediaResources().get(i).getThird_id();
                                }
                            }
                            // The response can arrive after the user has left; the carousel is
                            // only built while the activity is still active.
                            if (!isFinishing()) {
                                getData();
                            }

                            if (good.getCollected() == 0) {
                                //未收藏
                                isCollected = false;
                            } else if (good.getCollected() == 1) {
                                isCollected = true;
                            }
                            // Writing the minimum into edit_buy_num also runs the setprice
                            // watcher. From now on, onResume and the plus button fall back to this
                            // value.
                            minAmount = good.getMinAmount();
                            goodIcon = good.getGoodsIcon();
                            salePrice = NumberUitls.kp1Num(good.getSalePrice().doubleValue());
                            edit_buy_num.setText(minAmount + "");
                            tv_good_name.setText(good.getGoodsName());
                            // Logged-in users see the sale price and others the initial price.
                            // Both are formatted by kp2Num.
                            if (PropertyConfig.getInstance(GoodsDetailActivity.this).getBoolean("IS_LOGIN")) {
                                tv_price.setText(NumberUitls.kp2Num(good.getSalePrice().doubleValue()) + "");
                            } else {
                                tv_price.setText(NumberUitls.kp2Num(good.getInitPrice().doubleValue()) + "");
                            }
                            tv_unitname.setText("/" + good.getUnitName());
                            tv_minamount.setText(good.getMinAmount() + good.getUnitName() + "起订");
                            tv_origin.setText(good.getOriginal());
                            // When the piece-unit name is null, empty or the text "null", a fixed
                            // default unit word is shown after the piece count.
                            if (good.getUnitPcsName() != null && !good.getUnitPcsName().equals("null") && !good.getUnitPcsName().equals("")) {
                                tv_unit_pcs.setText(good.getUnitPcs() + good.getUnitPcsName());
                            } else {
                                tv_unit_pcs.setText(good.getUnitPcs() + "斤");
                            }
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
                            tv_share_price.setText(NumberUitls.kp2Num(good.getSalePrice().doubleValue()) + "");
                            tv_share_unit.setText("/" + good.getUnitName());
                            tv_share_unitpcs.setText(good.getUnitPcs() + good.getUnitPcsName() + "/" + good.getUnitName());
                            tv_share_origin.setText("产地: " + good.getOriginal());
                            tv_share_shop_name.setText(good.getShopName());
                            if (good.getSummary() != null && !good.getSummary().equals("null") && !good.getSummary().equals("")) {
                                tv_describe.setVisibility(View.VISIBLE);
                                tv_describe.setText(good.getSummary());
                            }
                            // The cart bar is hidden and the out-of-stock bar shown when stock is
                            // zero or below the minimum order. For example, stock 3 with minimum 5
                            // shows out of stock.
                            if (good.getMallStock() == 0 || good.getMallStock() < good.getMinAmount()) {
                                //库存不足情况
                                shopping_cart_view.setVisibility(View.GONE);
                                goods_short_view.setVisibility(View.VISIBLE);
                            } else {
                                shopping_cart_view.setVisibility(View.VISIBLE);
                                goods_short_view.setVisibility(View.GONE);
                            }
                            // Kept for the picture-and-text detail page. goodMinAmount is built
                            // like tv_minamount: for example, minimum 5 becomes "5", then the unit
                            // name, then the fixed suffix.
                            goodName = good.getGoodsName();
                            goodOrigin = good.getOriginal();
                            goodUnitName = good.getUnitName();
                            goodUnitPcs = good.getUnitPcs();
                            goodUnitPcsName = good.getUnitPcsName();
                            goodMinAmount = good.getMinAmount() + good.getUnitName() + "起订";
                            describe = good.getSummary();

                        }
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Goods>> call, Throwable t) {
            }
        });
    }

    /**
     * 获取商家融云信息
     */
    private void getShopRY(Integer shopId) {
        Map<String, Object> map = new HashMap<>();
        map.put("shopId", shopId);
        Call<Example<RongYunInfo>> call = HttpMethods.getInstance().getGitHubService().getShopRY(map);
        call.enqueue(new retrofit2.Callback<Example<RongYunInfo>>() {
            @Override
            public void onResponse(Call<Example<RongYunInfo>> call, Response<Example<RongYunInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RongYunInfo info = response.body().getData();
                        ryUserId = info.getUserId();
                        ryNick = info.getNick();
                        shopPhone = info.getPhone();
                        ChatBaseUtil.addPhoneToSqlite(GoodsDetailActivity.this, ryUserId, shopPhone, ryNick, info.getHead());
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RongYunInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * Turns the price alert on (status 1) or off (status 0) for this goods and market. Label,
     * toast and the subscribe field change only on success. Repeated taps before the reply arrive
     * all send the same status.
     */
    private void subscribe(final int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        map.put("status", status);
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().subscribe(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (status == 0) {
                            tv_reduce_price.setText("降价提醒");
                            CustomToast2.showToast(GoodsDetailActivity.this, "取消成功");
                            subscribe = 0;
                        } else if (status == 1) {
                            tv_reduce_price.setText("取消提醒");
                            CustomToast.showToast(GoodsDetailActivity.this, "开启成功", "商品降价或开启活动时会提醒");
                            subscribe = 1;
                        }
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * 加入购物车
     */
    private void addIntoCart() {
        goodsCount = Integer.valueOf(edit_buy_num.getText().toString().trim());
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(GoodsDetailActivity.this).getInt("USER_ID"));
        map.put("mgCatId", mgCatId);
        map.put("agentShopId", PropertyConfig.getInstance(GoodsDetailActivity.this).getInt("AGENT_SHOP_ID"));
        map.put("shopId", shopId);
        map.put("goodsId", goodsId);
        map.put("goodsCount", goodsCount);
        Call<Example<CartNumBean>> call = HttpMethods.getInstance().getGitHubService().addIntoCart(map);
        call.enqueue(new retrofit2.Callback<Example<CartNumBean>>() {
            @Override
            public void onResponse(Call<Example<CartNumBean>> call, Response<Example<CartNumBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        CartNumBean bean = response.body().getData();
                        shoppingCarNum = bean.getCartNum() + "";
                        DataBaseUtil.addCarToSqlite(GoodsDetailActivity.this, goodsId);
                        handler.sendEmptyMessage(1);
                    } else {
                        handler.sendEmptyMessage(2);
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 购物车数量
     */
    private void findNum() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(GoodsDetailActivity.this).getInt("USER_ID"));
        map.put("marketId", PropertyConfig.getInstance(GoodsDetailActivity.this).getInt("MARKET_ID"));
        Call<Example<CartNumInfo>> call = HttpMethods.getInstance().getGitHubService().findNum(map);
        call.enqueue(new retrofit2.Callback<Example<CartNumInfo>>() {
            @Override
            public void onResponse(Call<Example<CartNumInfo>> call, Response<Example<CartNumInfo>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        cartNum = response.body().getData();
                        if (cartNum.getNum() > 99) {
                            tv_shopping_num.setText("99+");
                        } else {
                            tv_shopping_num.setText("" + cartNum.getNum());
                        }
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<CartNumInfo>> call, Throwable t) {

            }
        });
    }

    /**
     * 采购汇--收藏商品
     */
    private void collectGoods() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        map.put("categoryId", mgCatId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().collectGoods(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RxBus.get().post("REFRESH_COLLECT_LIST", "REFRESH_COLLECT_LIST");
                        isCollected = true;
                        showTip(isCollected);
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
            }
        });
    }

    /**
     * 采购汇取消收藏的商品
     */
    private void deleteCollect() {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().deleteCollect(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RxBus.get().post("REFRESH_COLLECT_LIST", "REFRESH_COLLECT_LIST");
                        isCollected = false;
                        showTip(isCollected);
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {
            }
        });
    }

    /**
     * 收藏或取消收藏
     */
    private void focusGoods(final int status) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("goodsId", goodsId);
        map.put("status", status);
        map.put("marketId", PropertyConfig.getInstance(this).getInt("MARKET_ID"));
        Call<Example<Object>> call = HttpMethods.getInstance().getGitHubService().focusGoods(map);
        call.enqueue(new retrofit2.Callback<Example<Object>>() {
            @Override
            public void onResponse(Call<Example<Object>> call, Response<Example<Object>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        if (status == 1) {

                        }
                    } else {
                        MyUtil.Tosi(GoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<Object>> call, Throwable t) {

            }
        });
    }

    /**
     * 设置EditText保留两位小数
     *
     * @param editText
     */
    private void setprice(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Cuts a leading zero followed by another digit down to "0". For example, "05"
                // becomes "0", while "0.5" is allowed because its second character is a dot.
                if (s.toString().startsWith("0")
                        && s.toString().trim().length() > 1
                        && !s.toString().substring(1, 2).equals(".")) {
                    editText.setText(s.subSequence(0, 1));
                    editText.setSelection(1);
                } else if (s.toString().trim().contains(".")
                        && !(s.toString().trim().matches("[^\\.]*\\.[^\\.]*"))) {//判断. .的个数
                    // Reached when the text holds more than one dot, since the regex accepts
                    // exactly one. The last character is dropped: for example, "1.2." becomes
                    // "1.2".
                    s = s.toString().subSequence(0, s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                } else if (!TextUtils.isEmpty(s.toString())
                        && !s.toString().trim().equals(".")//且不是. .
                        && Integer.parseInt(s.toString().trim()) > 999) {//大于999 删除最后一个数
                    // Above 999 the last typed character is removed. For example, "1000" becomes
                    // "100".
                    s = s.toString().subSequence(0, s.length() - 1);
                    editText.setText(s);
                    editText.setSelection(s.length());
                    if (s.toString().contains(".")) {//且 .已存在 保留两位小数
                        // Counts the digits after the dot. For example, "12.345" has length 6 and
                        // its dot at 2, giving 3. Anything over 2 is cut to two decimals, so
                        // "12.345" becomes "12.34".
                        int lenght = ((s.length() - 1) - (s.toString().indexOf(".")));
                        if (lenght > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                            editText.setText(s);
                            editText.setSelection(s.length());
                        }
                    }
                } else {
                    if (s.toString().contains(".")) {//不大于999 判断是否存在.  存在保留2位
                        // Same two-decimal trim for values at or below 999. For example, "1.234"
                        // becomes "1.23".
                        int lenght = ((s.length() - 1) - (s.toString().indexOf(".")));
                        if (lenght > 2) {
                            s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);//截取3位
                            editText.setText(s);
                            editText.setSelection(s.length());
                        }
                    }
                    // A lone dot becomes "0." with the caret placed after the dot.
                    if (s.toString().trim().substring(0).equals(".")) {//判断首位 添加0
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

    /**
     * Builds the favourite tip from a custom layout, with the extra line hidden in both states.
     * Shows it through the shared mToast, centred and 100 pixels above the middle, replacing any
     * tip still on screen.
     */
    private void showTip(boolean isCollect) {
        View toastView = LayoutInflater.from(this).inflate(R.layout.item_toast_exchange_success, null);
        TextView tv_toast = (TextView) toastView.findViewById(R.id.tv_toast);
        TextView tv_toast_extra = (TextView) toastView.findViewById(R.id.tv_toast_extra);
        if (isCollect) {
            //收藏成功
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
    protected void onStop() {
        // Pauses the carousel and cancels any visible tip so neither continues behind another
        // screen; onResume restarts the carousel.
        super.onStop();
        if (this != null && banner != null) {
            banner.stopAutoPlay();
        }
        if (this != null && mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Takes the share-card screenshot off the main thread. Then, on the main thread, hands the
     * file to the platform chosen by shareType.
     */
    class JietuShare extends AsyncTask<Void, Void, File> {
        @Override
        protected File doInBackground(Void... params) {
            // The result is null when external storage is not mounted; then nothing is shared.
            return screen2png(share_card_view);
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

    /**
     * 轮播图
     */
    private void getData() {
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(imglist);
        //设置自动轮播，默认为true
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置是否允许手动滑动轮播图
        banner.setViewPagerIsScroll(true);
        //banner设置方法全部调用完毕时最后调用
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
                Log.e("当前", position + "");
                // Stores the page position minus one as the image index that showShareView reads.
                // For example, page 2 gives index 1.
                curPicPosition = position - 1;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}

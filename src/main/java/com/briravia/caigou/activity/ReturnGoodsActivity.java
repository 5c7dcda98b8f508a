/*
 * Lets the user apply for a refund on a whole merchant order, or for a refund or return on one
 * order item, chosen by whether the orderItemId extra is zero. On open it fetches the refund
 * limits from the server and fills in the amount, and for an item the count, which the minus and
 * plus buttons then recompute. Submitting validates the form and, when pictures are chosen, asks
 * the server for one signed upload slot per picture, uploads them one at a time through the shared
 * index cursor, then posts the application with the uploaded keys. An item return cannot be
 * submitted without pictures, while a whole-order refund with none goes straight to applyRefund.
 * Network callbacks report back through the handler's message codes, and a successful application
 * refreshes the order screens over RxBus and opens the progress screen.
 */
package com.briravia.caigou.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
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

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.adapter.GridImageAdapter;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.bean.BatchUpload;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.ExampleList;
import com.briravia.caigou.bean.OrderRefundBean;
import com.briravia.caigou.bean.RefundIdBean;
import com.briravia.caigou.bean.RefundReasonBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.utils.FullyGridLayoutManager;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.briravia.caigou.utils.PickUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.hwangjr.rxbus.RxBus;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.tools.DebugUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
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
 * A single onClick serves the back row, submit, both count buttons and the two picker rows, all
 * registered in initViewEvent.
 */
public class ReturnGoodsActivity extends BaseActivity implements View.OnClickListener {

    private final static String TAG = ReturnGoodsActivity.class.getSimpleName();

    @ViewInject(R.id.linear_back)
    LinearLayout linear_back;

    //商品详情
    @ViewInject(R.id.return_goods_image)
    ImageView return_goods_image;
    @ViewInject(R.id.return_goods_name_tv)
    TextView return_goods_name_tv;
    @ViewInject(R.id.return_goods_origin_tv)
    TextView return_goods_origin_tv;

    //-和+按钮
    @ViewInject(R.id.rel_reduce)
    RelativeLayout rel_reduce;
    @ViewInject(R.id.rel_increase)
    RelativeLayout rel_increase;
    @ViewInject(R.id.return_goods_amount_tv)
    TextView return_goods_amount_tv;//退货数量

    //选择服务类型，退货原因列表
    @ViewInject(R.id.linear_service_type)
    LinearLayout linear_service_type;
    @ViewInject(R.id.tv_service_type)
    TextView tv_service_type;
    @ViewInject(R.id.linear_return_reason)
    LinearLayout linear_return_reason;
    @ViewInject(R.id.tv_return_reason)
    TextView tv_return_reason; //退货原因

    //退款金额
    @ViewInject(R.id.single_refund_price_ll) //仅退款金额view
    LinearLayout single_refund_price_ll;
    @ViewInject(R.id.multiply_refund_price_ll) //退货退款金额view
    LinearLayout multiply_refund_price_ll;
    @ViewInject(R.id.tv_only_return_money)  //展示总的退款金额textview
    TextView tv_only_return_money;
    @ViewInject(R.id.tv_return_price)
    TextView tv_return_price;
    @ViewInject(R.id.tv_return_postage)
    TextView tv_return_postage;
    @ViewInject(R.id.multiply_refund_price_et)
    EditText multiply_refund_price_et;
    @ViewInject(R.id.multiply_refund_price_tip_tv)
    TextView multiply_refund_price_tip_tv;

    @ViewInject(R.id.tv_submit)
    TextView tv_submit;
    @ViewInject(R.id.tv_goods_num)
    TextView tv_goods_num;

    /**
     * Must be non-empty to submit; its text is copied into summery and sent as userRemark.
     */
    @ViewInject(R.id.refund_summery_et)
    EditText refund_summery_et;

    @ViewInject(R.id.recycler)
    RecyclerView recyclerView;   //图片recyclerview

    private GridImageAdapter adapter;
    /**
     * Replaced wholesale by onActivityResult rather than edited in place; during upload, position
     * n of this list is paired with position n of the signed slot list.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ArrayList<String> serviceTypeList = new ArrayList<>();
    private ArrayList<RefundReasonBean> refundReasonList = new ArrayList<>();
    private ArrayList<String> reasonStringList = new ArrayList<>();
    /**
     * Object keys of the signed slots, in slot order; getPicParams serialises them into
     * refundPicParams.
     */
    private String[] uploadPic;
    /**
     * Upload cursor shared by UploadPic2 and its credential provider; it is reset to 0 before each
     * upload chain and advanced only after a picture succeeds.
     */
    private int index = 0;//上传图片游标
    /**
     * URL-encoded JSON array of uploaded object keys, sent as the image parameter; it stays empty
     * until an upload chain has run in this screen.
     */
    private String refundPicParams = "";//退款上传图片参数
    private int orderItemId = 0; //订单商品编号
    private int orderMerchantId = 0;//商家订单编号
    /**
     * Filled from the applyRefund response and passed to the progress screen by handler case 1.
     */
    private int refundId = 0; //申请退款id
    Double payAmount = 0.00;//实付金额
    Double freightPrice = 0.00;//运费金额
    private Double maxRefundMoney = 0.00;//最大退款金额
    /**
     * Sent as account. For an item it starts at the server maximum, is recomputed by the count
     * buttons and is finally overwritten with the parsed amount field; for a whole order it is the
     * server maximum.
     */
    private Double refundMoney = 0.00;//实际退款金额
    /**
     * Upper bound for the plus button; reaching it switches the amount to maxRefundMoney instead
     * of a multiple of floorRefundPrice.
     */
    private int maxRefundCount = 0;//最大申请退款数量
    private int refundCount = 1;//实际申请退款数量
    private String goodsName = "";//商品名称
    private String goodsIcon = ""; //商品图标
    private String original = "";//商品原产地
    /**
     * Resolved in judgeApplyData by matching the chosen reason text against refundReasonList; it
     * stays 0 when nothing has matched yet.
     */
    private int reasonId = 0;//退货原因编号
    private String summery = "";//退款说明
    /**
     * Sent as serviceType; judgeApplyData sets it to REFUND or REFUND_RETURN for an item and
     * always to REFUND for a whole order.
     */
    private String refundType = "REFUND";

    /**
     * Per-unit amount used by the count buttons: the amount equals this price times the count for
     * any count below the maximum.
     */
    private Double floorRefundPrice = 0.00;//分摊单价
    private Double ceilRefundPrice = 0.00;//实际成交单价

    /**
     * Message codes: 1 application accepted, 2 and 22 and 23 hide the dialog and toast msg.obj, 4
     * shows the reason picker built from refundReasonList.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Runs synchronously from applyRefund's callback. It tells the order detail and
                // order list screens to refresh, then replaces this screen with the progress
                // screen for the new refundId.
                case 1://申请退货或退款提交成功
                    hideDialog();

                    //申请退款成功，刷新我的订单
                    RxBus.get().post("REFRESH_ORDER_DETAIL", "REFRESH_ORDER_DETAIL");
                    RxBus.get().post("REFRESH_MY_ORDER", "REFRESH_MY_ORDER");

                    //跳转退款进度页面
                    Intent intent = new Intent(ReturnGoodsActivity.this, ApplyRefundActivity.class);

                    //申请退货退款id，由后台生成
                    intent.putExtra("refundId", refundId);

                    startActivity(intent);
                    ReturnGoodsActivity.this.finish();
                    break;

                case 2:
                    hideDialog();
                    MyUtil.Tosi(ReturnGoodsActivity.this, msg.obj.toString());
                    break;

                // Rebuilds the display strings from the freshly fetched reasons each time, so the
                // wheel positions line up with refundReasonList.
                case 4: //选择原因
                    reasonStringList.clear();
                    for (RefundReasonBean value : refundReasonList) {
                        reasonStringList.add(value.getValue());
                    }

                    PickUtil.alertBottomWheelOption(ReturnGoodsActivity.this, reasonStringList, new PickUtil.OnWheelViewClick() {
                        @Override
                        public void onClick(View view, int postion) {
                            // Only the text is stored here; judgeApplyData later maps it back to
                            // an id.
                            tv_return_reason.setText(reasonStringList.get(postion));
                        }
                    });
                    break;

                case 22://上传图片授权信息失败
                    hideDialog();
                    MyUtil.Tosi(ReturnGoodsActivity.this, msg.obj.toString());
                    break;

                case 23:
                    hideDialog();
                    MyUtil.Tosi(ReturnGoodsActivity.this, msg.obj.toString());
                    break;

            }
        }
    };

    /**
     * Dims the activity window to half opacity while the picture source popup is open; the dismiss
     * listener below restores full opacity however the popup closes.
     */
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {

            //设置背景
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.alpha = 0.5f;
            getWindow().setAttributes(lp);
            menuWindow = new SelectPicPopupWindow(ReturnGoodsActivity.this, itemsOnClick);
            //显示窗口
            menuWindow.showAtLocation(findViewById(R.id.linear_back), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置

            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp = getWindow().getAttributes();
                    lp.alpha = 1f;
                    getWindow().setAttributes(lp);
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_return_goods);

        x.view().inject(this);

        initView();
    }

    private void initView() {

        // Four thumbnails per row, and the adapter is capped at five pictures, the same limit the
        // picture selector is given.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(ReturnGoodsActivity.this,
                4, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(manager);
        adapter = new GridImageAdapter(ReturnGoodsActivity.this, onAddPicClickListener);
        adapter.setList(selectList);
        adapter.setSelectMax(5);
        recyclerView.setAdapter(adapter);

        serviceTypeList.add("仅退款");
        serviceTypeList.add("退货退款");

        //初始化数据
        Intent intent = getIntent();
        // The screen must be started with extras; the merchant order id is always needed, and a
        // non-zero orderItemId switches to the single-item mode.
        Bundle bundle = intent.getExtras();
        orderMerchantId = bundle.getInt("orderMerchantId", 0);
        orderItemId = bundle.getInt("orderItemId", 0);
        goodsName = bundle.getString("goodsName");
        goodsIcon = bundle.getString("goodsIcon");
        original = bundle.getString("original");

        //设置商品图标
        Glide.with(this).load(goodsIcon).into(return_goods_image);
        //设置商品标题
        return_goods_name_tv.setText(goodsName);
        //设置商品原产地
        return_goods_origin_tv.setText(getResources().getString(R.string.return_goods_original_tip, original));

        // A whole-order refund shows only the fixed server amount, while an item return shows the
        // service type picker, the count buttons and the editable amount.
        if (orderItemId == 0) { //仅退款
            //款项view
            tv_only_return_money.setVisibility(View.VISIBLE);
            linear_service_type.setVisibility(View.GONE);
            single_refund_price_ll.setVisibility(View.VISIBLE);
            multiply_refund_price_ll.setVisibility(View.GONE);
        } else {     //退货退款
            //款项view
            tv_only_return_money.setVisibility(View.GONE);
            linear_service_type.setVisibility(View.VISIBLE);
            single_refund_price_ll.setVisibility(View.GONE);
            multiply_refund_price_ll.setVisibility(View.VISIBLE);
        }
        initViewEvent();

        //获取退款信息
        getRefundInfo();


    }

    private void initViewEvent() {
        linear_back.setOnClickListener(this);

        tv_submit.setOnClickListener(this);
        rel_reduce.setOnClickListener(this);
        rel_increase.setOnClickListener(this);
        linear_service_type.setOnClickListener(this);
        linear_return_reason.setOnClickListener(this);


    }

    @Override
    public void onClick(View view) {

        //数量控制
        String currentReturnAmountStr = return_goods_amount_tv.getText().toString();

        switch (view.getId()) {
            case R.id.linear_back:
                this.finish();
                break;
            case R.id.tv_submit:
                // Nothing is uploaded or sent unless every check passes; judgeApplyData also fills
                // reasonId, refundType, refundCount, summery and, for an item, refundMoney.
                if (judgeApplyData()) { //校验申请数据

                    if (orderItemId != 0) {//退货退款申请

                        // An item return requires at least one picture, so the loading dialog is
                        // shown only when the upload chain will start.
                        if (selectList.size() > 0) { //必须要有图片上传
                            showLoadingDialog("正在提交");
                            UploadPic(selectList.size());// 上传图片
                        } else {
                            MyUtil.Tosi(this, "请选择图片上传");
                        }

                    } else {
                        showLoadingDialog("正在提交");
                        // A whole-order refund may skip pictures; the dialog is shown first
                        // because both paths end in a network call that hides it.
                        if (selectList.size() > 0) {
                            UploadPic(selectList.size());// 上传图片
                        } else {
                            applyRefund();
                        }
                    }
                }
                break;
            case R.id.rel_reduce:
                // The count never drops below 1. Example: floorRefundPrice 12.5 and count 3 gives
                // count 2 and amount 25.0; at count 1 nothing changes.
                int currentReturnAmount = Integer.parseInt(currentReturnAmountStr);
                if (currentReturnAmount >= 2) {
                    --currentReturnAmount;

                    refundMoney = floorRefundPrice * currentReturnAmount;
                    currentReturnAmountStr = String.valueOf(currentReturnAmount);
                }
                return_goods_amount_tv.setText(currentReturnAmountStr);
                // Rewrites the amount field from refundMoney even when the count did not change,
                // so a typed amount is replaced by the computed one.
                multiply_refund_price_et.setText(String.format(getString(R.string.return_money), NumberUitls.kp2Num(refundMoney)));
                break;
            case R.id.rel_increase:
                int currentEditAmount = Integer.parseInt(currentReturnAmountStr);
                // Stops at maxRefundCount. Reaching it uses maxRefundMoney, so rounding in the
                // unit price is absorbed. Example: max 3, max amount 40.00, unit 13.33: 1 to 2
                // gives 26.66, 2 to 3 gives 40.00, not 39.99.
                if (currentEditAmount <= maxRefundCount - 1) {
                    ++currentEditAmount;
                    if (currentEditAmount != maxRefundCount) {
                        refundMoney = floorRefundPrice * currentEditAmount;
                    } else {
                        refundMoney = maxRefundMoney;
                    }
                    currentReturnAmountStr = String.valueOf(currentEditAmount);
                }
                return_goods_amount_tv.setText(currentReturnAmountStr);
                multiply_refund_price_et.setText(String.format(getString(R.string.return_money), NumberUitls.kp2Num(refundMoney)));
                break;
            case R.id.linear_service_type:
                PickUtil.alertBottomWheelOption(this, serviceTypeList, new PickUtil.OnWheelViewClick() {
                    @Override
                    public void onClick(View view, int postion) {
                        tv_service_type.setText(serviceTypeList.get(postion));
                    }
                });
                break;

            case R.id.linear_return_reason:
                // Reasons are fetched on every tap; the picker appears only once the response
                // arrives, through handler message 4.
                getRefundReason();
                break;


        }
    }

    /**
     * 获取退货退款信息
     */
    private void getRefundInfo() {
        Map<String, Object> map = new HashMap<String, Object>();
        // The logged-in user id is read from local property storage for every request in this
        // screen.
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderMerchantId", orderMerchantId);

        // Without an item id the server answers for the whole merchant order.
        if (orderItemId != 0) {//商品子订单
            map.put("orderItemId", orderItemId);
        }

        Call<Example<OrderRefundBean>> call = HttpMethods.getInstance().getGitHubService().getRefundInfo(map);
        call.enqueue(new Callback<Example<OrderRefundBean>>() {
            @Override
            public void onResponse(Call<Example<OrderRefundBean>> call, Response<Example<OrderRefundBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {

                        OrderRefundBean bean = response.body().getData();

                        // Item mode starts at the largest allowed count and amount, which the
                        // count buttons then lower.
                        if (orderItemId != 0) {
                            maxRefundMoney = bean.getMaxRefundAmount();//可退款金额
                            refundMoney = bean.getMaxRefundAmount();//可退款金额
                            maxRefundCount = bean.getMaxRefundCount();
                            refundCount = bean.getMaxRefundCount();
                            floorRefundPrice = bean.getFloorRefundPrice();
                            ceilRefundPrice = bean.getCeilRefundPrice();

                            return_goods_amount_tv.setText("" + maxRefundCount);
                            tv_goods_num.setText("X" + maxRefundCount);
                            multiply_refund_price_et.setText(String.format(getString(R.string.return_money), NumberUitls.kp2Num(bean.getMaxRefundAmount())));
                            multiply_refund_price_tip_tv.setText("最多申请退" + maxRefundCount + "件,最多可退¥" + NumberUitls.kp2Num(maxRefundMoney));
                        } else {
                            // Whole-order mode has no count or editable amount, so the server
                            // maximum is the amount that is submitted.
                            refundMoney = bean.getMaxRefundAmount();//可退款金额
                            tv_return_price.setText(String.format(getString(R.string.return_money), NumberUitls.kp2Num(bean.getMaxRefundAmount())));
                            tv_return_postage.setText("(含运费¥" + NumberUitls.kp2Num(bean.getRefundFreight()) + ")");
                        }

                    } else {
                        // Only a response that arrives with a non-zero code is reported; an
                        // unsuccessful HTTP status shows nothing.
                        MyUtil.Tosi(ReturnGoodsActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<OrderRefundBean>> call, Throwable t) {
                MyUtil.Tosi(ReturnGoodsActivity.this, "获取退款信息失败，请稍后重试");
            }
        });
    }

    /**
     * 退款原因
     */
    private void getRefundReason() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderMerchantId", orderMerchantId);

        Call<ExampleList<RefundReasonBean>> call = HttpMethods.getInstance().getGitHubService().getRefundReason(map);
        call.enqueue(new Callback<ExampleList<RefundReasonBean>>() {
            @Override
            public void onResponse(Call<ExampleList<RefundReasonBean>> call, Response<ExampleList<RefundReasonBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        // An empty reason list leaves the previous list in place and shows no
                        // picker.
                        if (response.body().getData().size() > 0) {
                            refundReasonList.clear();
                            refundReasonList.addAll(response.body().getData());
                            handler.sendEmptyMessage(4);
                        }
                    } else {
                        MyUtil.Tosi(ReturnGoodsActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<ExampleList<RefundReasonBean>> call, Throwable t) {
                MyUtil.Tosi(ReturnGoodsActivity.this, "获取退款原因失败，请稍后重试");
            }
        });
    }

    private void applyRefund() {
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("orderMerchantId", orderMerchantId);

        // Only item returns send the item id and the count taken from the screen.
        if (orderItemId != 0) { //退货退款
            map.put("orderItemId", orderItemId);
            map.put("amount", refundCount);
        }
        // Sends refundMoney: for an item refund the amount judgeApplyData read from
        // multiply_refund_price_et, for a whole order the server maximum.
        map.put("account", refundMoney);//退款金额
        // Sent as the id string, so an unmatched reason sends "0".
        map.put("reason", String.valueOf(reasonId));
        map.put("userRemark", summery);
        // Empty when no pictures were uploaded; otherwise the encoded key array built by
        // getPicParams.
        map.put("image", refundPicParams);
        map.put("serviceType", refundType);

        Call<Example<RefundIdBean>> call = HttpMethods.getInstance().getGitHubService().applyRefund(map);
        call.enqueue(new Callback<Example<RefundIdBean>>() {
            @Override
            public void onResponse(Call<Example<RefundIdBean>> call, Response<Example<RefundIdBean>> response) {
                // Hidden first so that every outcome, including an unsuccessful HTTP status,
                // clears the loading dialog.
                hideDialog();
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RefundIdBean bean = response.body().getData();
                        refundId = bean.getRefundRecordId();//退款ID

                        Message message = Message.obtain();
                        message.what = 1;
                        // Calls handleMessage directly instead of posting, so navigation happens
                        // inside this callback.
                        handler.handleMessage(message);
                    } else {
                        MyUtil.Tosi(ReturnGoodsActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RefundIdBean>> call, Throwable t) {
                hideDialog();
                MyUtil.Tosi(ReturnGoodsActivity.this, "提交失败，请稍后重试");
            }
        });
    }

    /**
     * 判断申请退货数据
     */
    private boolean judgeApplyData() {

        // Checks run in screen order and stop at the first failure. The fields below are only
        // assigned when every check passes; refundMoney is read while its field is checked.
        if (orderItemId != 0) {
            // Service type is only asked for item returns; the placeholder text counts as no
            // choice.
            if (TextUtils.isEmpty(tv_service_type.getText().toString()) || tv_service_type.getText().toString().equals("请选择类型")) {
                MyUtil.Tosi(this, "请选择服务类型");
                return false;
            }
        }

        if (TextUtils.isEmpty(tv_return_reason.getText().toString()) || tv_return_reason.getText().toString().equals("请选择原因")) {
            MyUtil.Tosi(this, "请选择退款原因");
            return false;
        }

        if (TextUtils.isEmpty(refund_summery_et.getText().toString())) {
            MyUtil.Tosi(this, "请输入退款说明");
            return false;
        }

        if (orderItemId != 0) {

            if (TextUtils.isEmpty(multiply_refund_price_et.getText().toString())) {
                MyUtil.Tosi(this, "请输入退款金额");
                return false;
            }

            // The amount in the field, typed or written by the count buttons after a ¥, is the one
            // submitted. Text that holds no number is refused like an empty field.
            try {
                refundMoney = Double.valueOf(multiply_refund_price_et.getText().toString().replace("¥", "").trim());
            } catch (NumberFormatException e) {
                MyUtil.Tosi(this, "请输入退款金额");
                return false;
            }

            // The count shown must parse as an integer; zero is refused.
            if (Integer.valueOf(return_goods_amount_tv.getText().toString()) == 0) {
                MyUtil.Tosi(this, "请设置退款商品数量");
                return false;
            }
        }

        //退款原因
        String reasonStr = tv_return_reason.getText().toString();
        // Every entry is compared, so with duplicate texts the last match wins; with no match
        // reasonId keeps its previous value.
        for (RefundReasonBean value : refundReasonList) {
            if (reasonStr.equals(value.getValue())) {
                reasonId = value.getId();
            }
        }

        //退款类型
        String serviceTypeStr = tv_service_type.getText().toString();
        // Text matching neither option leaves refundType unchanged, by default REFUND.
        if (orderItemId != 0) {
            if (serviceTypeStr.equals("仅退款")) {
                refundType = "REFUND";
            } else if (serviceTypeStr.equals("退货退款")) {
                refundType = "REFUND_RETURN";
            }
        } else {
            refundType = "REFUND";
        }

        //退货数量
        String sEditContent = return_goods_amount_tv.getText().toString();
        // Guards against an empty or literal "null" count; otherwise refundCount keeps the server
        // maximum set in getRefundInfo.
        if (sEditContent != null && !sEditContent.equals("") && !sEditContent.equals("null")) {
            refundCount = Integer.valueOf(sEditContent);
        }

        //退款说明
        summery = refund_summery_et.getText().toString();


        return true;
    }

    //window
    SelectPicPopupWindow menuWindow;

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // The popup is closed before the picker opens, which also restores the window opacity
            // through its dismiss listener.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.paizhao:
                    // 单独拍照
                    PictureSelector.create(ReturnGoodsActivity.this)
                            .openCamera(PictureMimeType.ofImage())// 单独拍照，也可录像或也可音频 看你传入的类型是图片or视频
                            .maxSelectNum(5)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                            .previewEggs(false)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

                    break;
                case R.id.bendi:
                    // 进入相册
                    PictureSelector.create(ReturnGoodsActivity.this)
                            .openGallery(PictureMimeType.ofImage())// 全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(5)// 最大图片选择数量 int
                            .minSelectNum(0)// 最小选择数量 int
                            .imageSpanCount(5)// 每行显示个数 int
                            .selectionMode(PictureConfig.MULTIPLE)// 多选 or 单选 PictureConfig.MULTIPLE or PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .compressGrade(3)// luban压缩档次
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .enableCrop(false)// 是否裁剪 true or false
                            .compress(true)// 是否压缩 true or false
                            .compressMode(PictureConfig.SYSTEM_COMPRESS_MODE)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .hideBottomControls(false)// 是否显示uCrop工具栏，默认不显示 true or false
                            .isGif(false)// 是否显示gif图片 true or false
                            .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                            .previewEggs(true)// 预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中) true or false
                            .compressMaxKB(300)//压缩图片大小
                            .forResult(PictureConfig.CHOOSE_REQUEST);//结果回调onActivityResult code

                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Bottom sheet offering camera, gallery or cancel; the camera and gallery rows share the click
     * listener passed in, and cancel only dismisses.
     */
    public class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private RelativeLayout paizhao, bendi, cancel;

        public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_layout, null);
            paizhao = (RelativeLayout) mMenuView.findViewById(R.id.paizhao);
            bendi = (RelativeLayout) mMenuView.findViewById(R.id.bendi);
            cancel = (RelativeLayout) mMenuView.findViewById(R.id.cancel);
            //取消按钮
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //销毁弹出框
                    dismiss();
                }
            });
            //本地图片
            bendi.setOnClickListener(itemsOnClick);
            //拍照
            paizhao.setOnClickListener(itemsOnClick);
            //设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            //设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            //设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            //实例化一个ColorDrawable颜色为半透明
            ColorDrawable dw = new ColorDrawable(0x90000000);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(dw);
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {

                public boolean onTouch(View v, MotionEvent event) {

                    // A touch released above the top of pop_layout, in the dimmed area, closes the
                    // popup.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Every touch on the popup view is consumed, including those inside the panel.
                    return true;
                }
            });

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the current selection untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    DebugUtil.i(TAG, "onActivityResult:" + selectList.size());
                    break;
            }
        }
    }

    /**
     * 获取上传参数
     */
    private void getPicParams(BatchUpload bean) {
        // One key per signed slot, in slot order, so the array matches the order in which pictures
        // are uploaded.
        uploadPic = new String[bean.getList().size()];
        for (int m = 0; m < bean.getList().size(); m++) {
            uploadPic[m] = bean.getList().get(m).getUri();
        }

        Gson gson = new Gson();
        refundPicParams = gson.toJson(uploadPic);

        try {
            // Gson output such as a JSON array of strings is URL-encoded before it is placed in
            // the request map.
            refundPicParams = URLEncoder.encode(refundPicParams, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传图片批量访问签名
     */
    private void UploadPic(int amount) {

        Map<String, Object> map = new HashMap<String, Object>();
        map.put("userId", PropertyConfig.getInstance(ReturnGoodsActivity.this).getInt("USER_ID"));
        map.put("amount", amount);
        Call<Example<BatchUpload>> call = HttpMethods.getInstance().getGitHubService().getImgListToken(map);
        call.enqueue(new Callback<Example<BatchUpload>>() {
            @Override
            public void onResponse(Call<Example<BatchUpload>> call, Response<Example<BatchUpload>> response) {
                // An unsuccessful status and a non-zero code both end in message 22, which hides
                // the dialog and toasts.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    BatchUpload bean = response.body().getData();
                    // An empty slot list starts no upload and no submission.
                    if (bean.getList().size() > 0) {
                        getPicParams(bean); //获取参数
                        // The cursor is reset so that a second submit uploads again from the first
                        // picture.
                        index = 0;
                        UploadPic2(bean); //上传重要业务
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 22;
                    message.obj = "图片上传授权失败，请重新上传!";
                    // Called directly on the callback rather than posted to the queue.
                    handler.handleMessage(message);
                }
            }

            @Override
            public void onFailure(Call<Example<BatchUpload>> call, Throwable t) {
                Message message = Message.obtain();
                message.what = 22;
                message.obj = "图片上传授权失败，请重新上传!";
                handler.handleMessage(message);
            }
        });
    }

    private void UploadPic2(final BatchUpload bean) {
        ObjectMetadata objectMeta = new ObjectMetadata();
        objectMeta.setContentType("application/octet-stream");
        objectMeta.setHeader("Date", bean.getDate());//Header中的data必须和上传使用的签名一致

        // Ends the chain once every slot has been used; the last branch submits the application.
        if (index < bean.getList().size()) {
            // Slot n's key is paired with selected picture n's local path.
            final PutObjectRequest put = new PutObjectRequest(bean.getBucket(), bean.getList().get(index).getUri(), selectList.get(index).getPath());

            put.setMetadata(objectMeta);

            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    // Returns the server's precomputed credential for the current slot instead of
                    // signing content locally; this works because index changes only after the
                    // upload succeeds.
                    return bean.getList().get(index).getCredential();
                }
            };

            // A new client is built per picture with the endpoint from the signed batch.
            OSSClient oss = new OSSClient(getApplicationContext(), bean.getEndpoint(), credentialProvider);

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("PutObject", "UploadSuccess");
                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // The cursor is advanced before the recursive call, so the next request and
                    // its credential use the next slot.
                    index++;
                    UploadPic2(bean);//递归上传
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion,
                                      ServiceException serviceException) {
                    // The upload chain stops here. Submitting again restarts it from the first
                    // picture.
                    if (clientExcepion != null) {
                        // 本地异常如网络异常等
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // 服务异常
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }

                    // 回调不在主线程，通过handler切回主线程提示
                    Message message = Message.obtain();
                    message.what = 23;
                    message.obj = "图片上传失败，请重新上传!";
                    handler.sendMessage(message);

                }
            });
        } else {
            // Reached only after every picture uploads, so refundPicParams names objects that were
            // all stored.
            applyRefund();
        }
    }

}

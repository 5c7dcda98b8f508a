/*
 * Shows one store goods item, fetched by the id in the intent, and lets the seller switch its
 * listed status or open the editor. initView reads storeGoodsId and asks GoodsNetHelper for the
 * detail. onStoreGoodsDetailSuccess stores the reply in mStoreGoods and calls initViewData, which
 * fills the text views, collects banner image URLs and the video id, then has getData build the
 * banner. The MyWindow confirmation sends batchModifyGoodsStatus, and a good reply posts the
 * goodsDataChanged bus event, whose handler here reloads the detail, so the page redraws from
 * fresh server data instead of editing mStoreGoods in place. Banner auto-play follows onStart and
 * onStop.
 */
package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.GlideImageLoader;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.youth.banner.Banner;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * 店铺商品详情页面
 */

public class HandGoodsDetailActivity extends BasePushActivity implements View.OnClickListener, GoodsNetHelper.StoreGoodsDetailInterface, NormalListener {
    // 标题
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text; // 编辑商品
    // banner
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.current_index)
    TextView current_index; // 当前轮播索引
    @ViewInject(R.id.total_index)
    TextView total_index; // 总轮播数
    @ViewInject(R.id.goods_video_view)
    LinearLayout goods_video_view; // 视频按钮
    // 商品属性
    @ViewInject(R.id.detail_goods_price_text)
    TextView detail_goods_price_text; // 商品价格
    @ViewInject(R.id.detail_goods_unit_text)
    TextView detail_goods_unit_text; // 售价单位
    /**
     * Despite its id, this view holds the goods name, which initViewData writes into it.
     */
    @ViewInject(R.id.detail_goods_discount_unit_text)
    TextView detail_goods_discount_unit_text; // 商品名称
    @ViewInject(R.id.detail_goods_summary_text)
    TextView detail_goods_summary_text; // 商品简介
    @ViewInject(R.id.goods_status_operate_text)
    TextView goods_status_operate_text; // 上下架操作
    // 商品销量
    @ViewInject(R.id.sale_amount_text)
    TextView sale_amount_text; // 销量
    @ViewInject(R.id.sale_amount_unit)
    TextView sale_amount_unit; // 销量 单位
    @ViewInject(R.id.stock_amount_text)
    TextView stock_amount_text; // 实时库存
    @ViewInject(R.id.stock_amount_unit)
    TextView stock_amount_unit; // 实时库存 单位
    // 商品详情信息
    @ViewInject(R.id.unit_text)
    TextView unit_text; // 出货信息
    @ViewInject(R.id.original_text)
    TextView original_text; // 产地
    @ViewInject(R.id.min_buy_text)
    TextView min_buy_text; // 起送
    @ViewInject(R.id.postage_text)
    TextView postage_text; // 邮费
    // banner图片数据
    private List<String> imageData = new ArrayList<>();
    // 店铺商品详情实体类
    public StoreGoods mStoreGoods;
    // 视频vid地址
    private String vid;
    // 列表渲染
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    /**
     * linear_request_loading stays visible until the first detail reply with code 0 and non-null
     * data; then it is hidden and this content view is shown.
     */
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;
    // 店铺商品id
    private int storeGoodsId = -1;
    // 网络请求
    private GoodsNetHelper mGoodsNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_goods_detail_layout);
        x.view().inject(this);
        // initView writes to the injected views, so it must run after x.view().inject(this).
        initView();
    }

    private void initView() {
        // If the extra is missing, storeGoodsId stays -1 and that value is still sent to
        // storeGoodsDetail, reused on every reload and passed to the editor.
        storeGoodsId = getIntent().getIntExtra("storeGoodsId", -1);
        // The activity implements both StoreGoodsDetailInterface and NormalListener, so helper
        // replies come back through the onStoreGoodsDetail callbacks and onSuccess/onFailed below.
        mGoodsNetHelper = new GoodsNetHelper(this, this, this);
        title_page_name.setText(getString(R.string.hand_goods_tip_24));
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(getString(R.string.hand_edit_text)); // 编辑商品
        initViewEvent();
        // The first load opens no loading dialog; only goodsDataChanged reloads call
        // showLoadingDialog, though both reply paths call hideDialog.
        mGoodsNetHelper.storeGoodsDetail(storeGoodsId);
    }

    /**
     * Runs on the main thread for each goodsDataChanged post, including the one this page's
     * onSuccess sends after a status change, and re-requests the detail for the same storeGoodsId.
     */
    @Subscribe(thread = EventThread.MAIN_THREAD, tags = {@Tag("goodsDataChanged")})
    public void goodsDataChanged(String goodsDataChanged) {
        // Skipped once the page is finishing, so no dialog is opened on a closing window.
        if (!isFinishing()) {
            showLoadingDialog(getString(R.string.hand_net_loading_text));
            mGoodsNetHelper.storeGoodsDetail(storeGoodsId);
        }
    }

    private void initViewEvent() {
        title_back_image.setOnClickListener(this);
        // 上下架操作
        goods_status_operate_text.setOnClickListener(this);
        // 播放视频
        goods_video_view.setOnClickListener(this);
        // 编辑商品
        title_right_operate_text.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // 返回
            case R.id.title_back_image:
                finish();
                break;
            // 播放视频
            case R.id.iv_video_start:
                if (TextUtils.isEmpty(vid)) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_25));
                } else {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    // vid
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                }
                break;
            // vid is set only by initViewData when a VIDEO media item has a non-empty thirdId,
            // which is also when this button is made visible; with no vid a toast replaces the
            // player launch.
            case R.id.goods_video_view:
                if (TextUtils.isEmpty(vid)) {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_25));
                } else {
                    Intent intent = new Intent(this, AliVideoPlayActivity.class);
                    // vid
                    intent.putExtra("videoId", vid);
                    startActivity(intent);
                }
                break;
            case R.id.goods_status_operate_text:
                // The status string picks the prompt: "OUT" asks to list the goods, "IN" asks to
                // withdraw them, and any other value shows nothing. The confirm button reads the
                // status again when tapped.
                if (mStoreGoods.getStatus().equals("OUT")) { // 0下架 加入
                    MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_26), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
                    pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
                } else if (mStoreGoods.getStatus().equals("IN")) { // 1上架 撤架
                    MyWindow pop = new MyWindow(getString(R.string.hand_goods_tip_27), getString(R.string.hand_goods_tip_no), getString(R.string.hand_goods_tip_yes));
                    pop.showAtLocation(title_back_image, Gravity.CENTER, 0, 0);
                }
                break;
            case R.id.title_right_operate_text:
                // The editor receives the id as a String under "GoodsId", with goodsType
                // "storeGoods".
                Intent intent = new Intent(this, HandEditGoodsActivity.class);
                intent.putExtra("goodsType", "storeGoods"); // 加入到店铺
                intent.putExtra("GoodsId", storeGoodsId + "");
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化商品信息 附加视频播放
     */
    private void initViewData() {
        // 商品价格
        detail_goods_price_text.setText("¥" + NumberUitls.kp2Num(mStoreGoods.getSalePrice()));
        // 商品售价单位
        detail_goods_unit_text.setText("/" + mStoreGoods.getUnitName());
        // 商品名称
        detail_goods_discount_unit_text.setText(mStoreGoods.getGoodsName());
        // 商品简介 没有简介不展示
        if (mStoreGoods.getSummary() != null && !mStoreGoods.getSummary().equals("null") && !mStoreGoods.getSummary().equals("")) {
            // The summary is shown only when it is non-null, not the literal text "null" and not
            // empty.
            detail_goods_summary_text.setVisibility(View.VISIBLE);
            detail_goods_summary_text.setText(mStoreGoods.getSummary());
        }
        // 商品销量
        if (mStoreGoods.getGoodsSales() == -1) {
            // A sales count of -1 is shown as 0; every other value, other negatives included, is
            // shown as it is.
            sale_amount_text.setText("0");
        } else {
            sale_amount_text.setText(mStoreGoods.getGoodsSales() + "");
        }
        sale_amount_unit.setText(mStoreGoods.getUnitName());
        // 商品库存
        stock_amount_text.setText(mStoreGoods.getStock() + "");
        stock_amount_unit.setText(mStoreGoods.getUnitName());
        // 商品具体属性
        // 出货信息 单位
        unit_text.setText(mStoreGoods.getUnitPcs() + mStoreGoods.getUnitPcsName() + "/" + mStoreGoods.getUnitName());
        // 产地
        original_text.setText(mStoreGoods.getOriginal());
        // 起送
        min_buy_text.setText(mStoreGoods.getMinAmount() + mStoreGoods.getUnitName() + getString(R.string.hand_goods_tip_28));
        // 邮费
        if (mStoreGoods.getFreightPrice() <= 0) {
            // A freight price of zero or below shows the free-postage text instead of an amount.
            postage_text.setText(getString(R.string.hand_postage_free_text));
        } else {
            postage_text.setText("¥" + NumberUitls.kp2Num(mStoreGoods.getFreightPrice()));
        }
        // 商品上下架状态
        if (mStoreGoods.getStatus().equals("OUT")) {
            goods_status_operate_text.setText(getString(R.string.hand_add_goods_in_text));
        } else if (mStoreGoods.getStatus().equals("IN")) {
            goods_status_operate_text.setText(getString(R.string.hand_take_goods_out_text));
        }
        // banner轮播图加载
        imageData.clear();
        // Walks every media item: each IMAGE adds its URL with a resize parameter asking for a
        // 400px-wide copy, and each VIDEO with a non-empty thirdId reveals the video button and
        // sets vid, so with several videos the last one wins. With no media at all the goods icon
        // becomes the single banner image, while a list holding only videos leaves imageData
        // empty.
        if (mStoreGoods.getMediaResources() != null && mStoreGoods.getMediaResources().size() > 0) {
            for (int i = 0; i < mStoreGoods.getMediaResources().size(); i++) {
                if ("IMAGE".equals(mStoreGoods.getMediaResources().get(i).getMediaType())) {
                    imageData.add(mStoreGoods.getMediaResources().get(i).getContent() + "?x-oss-process=image/resize,w_400");
                }
                if ("VIDEO".equals(mStoreGoods.getMediaResources().get(i).getMediaType())) {
                    if (!TextUtils.isEmpty(mStoreGoods.getMediaResources().get(i).getThirdId())) {
                        goods_video_view.setVisibility(View.VISIBLE);
                        vid = mStoreGoods.getMediaResources().get(i).getThirdId();
                    }
                }
            }
        } else {
            imageData.add(mStoreGoods.getGoodsIcon() + "?x-oss-process=image/resize,w_400");
        }
        // The reply can arrive after the page began finishing; the banner is built only while it
        // is still alive.
        if (!isFinishing()) {
            getData(); // 加载banner
        }
    }

    /**
     * 初始化banner
     */
    private void getData() {
        //设置图片加载样式
        banner.setBannerStyle(0);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(imageData);
        // Auto-play advances every 3000 ms with swiping allowed; onStart and onStop later resume
        // and pause this same auto-play.
        banner.isAutoPlay(true); // 轮播
        banner.setDelayTime(3000); // 时间
        banner.setViewPagerIsScroll(true); // 左右滑动
        // 开始显示banner
        banner.start();
        // The counter restarts at "1" of imageData.size() on each rebuild, for example "1" and "3"
        // with three images.
        current_index.setSelected(true);
        current_index.setText("1");
        total_index.setText(imageData.size() + "");
        banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {

            }

            @Override
            public void onPageSelected(int i) {
                Log.e("当前", i + "");
                // The page index is turned into the counter text: 0 and anything above the image
                // count show 1, other values show as they are. With 3 images, i=2 shows 2, i=3
                // shows 3 and i=4 shows 1.
                if (i == 0 || i > imageData.size()) {
                    current_index.setText("1"); // 当前的轮播图的位置
                } else {
                    current_index.setText(i + ""); // 当前的轮播图的位置
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    public void onStoreGoodsDetailSuccess(Response<Example<StoreGoods>> response) {
        hideDialog();
        // Only an HTTP success with code 0 and non-null data swaps the loading view for the
        // content and renders it; another code shows the server message, and a non-2xx reply only
        // closes the dialog.
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                linear_request_loading.setVisibility(View.GONE);
                linear_request_finish.setVisibility(View.VISIBLE);
                mStoreGoods = response.body().getData();
                initViewData();
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onStoreGoodsDetailFailed() {
        // Called even when no dialog was opened, as on the first load.
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    @Override
    public void onSuccess(Response<Example> response, String requestTag) {
        // requestTag is not read. On code 0 with data it posts goodsDataChanged, which reloads
        // this page through goodsDataChanged and also reaches other subscribers of that tag, such
        // as the goods manage page.
        hideDialog();
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                RxBus.get().post("goodsDataChanged", "goodsDataChanged");
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onFailed(String requestTag) {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Resumes the auto-play paused in onStop; on the first start the banner may have no images
        // yet, since getData runs only after the detail reply.
        if (banner != null) {
            //开始轮播
            banner.startAutoPlay();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the banner's auto-scroll while the page is not visible; onStart restarts it.
        if (HandGoodsDetailActivity.this != null && banner != null) {
            //结束轮播
            banner.stopAutoPlay();
        }
    }

    /**
     * 页面结束
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The check only matters if onCreate never reached initView, where the helper is created.
        if (mGoodsNetHelper != null) {
            mGoodsNetHelper.onDestory();
        }
    }

    /**
     * 上下架确认弹窗
     */
    public class MyWindow extends PopupWindow {
        /**
         * Full-screen confirmation popup for the status switch: rel_outside and tv_cancel close
         * it, tv_sure closes it and sends the change. As an inner class it reads mStoreGoods and
         * mGoodsNetHelper from the activity at tap time.
         */
        private LinearLayout linear_pop;
        private RelativeLayout rel_outside;
        private TextView tv_cancel,
                tv_sure,
                tv_title;

        public MyWindow(String title, String cancel, String realize) {
            // Inflated with a null parent because the popup, not the activity layout, owns this
            // view.
            View v = LayoutInflater.from(HandGoodsDetailActivity.this).inflate(R.layout.item_pop_push_tip, null);
            rel_outside = v.findViewById(R.id.rel_outside);
            linear_pop = v.findViewById(R.id.linear_pop);
            tv_cancel = v.findViewById(R.id.tv_cancel);
            tv_sure = v.findViewById(R.id.tv_sure);
            tv_title = v.findViewById(R.id.tv_title);
            tv_title.setText(title);
            tv_cancel.setText(cancel);
            tv_sure.setText(realize);
            /**
             * 外面
             */
            rel_outside.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            /**
             * 里面
             */
            linear_pop.setOnClickListener(new View.OnClickListener() {
                // The empty handler makes the panel clickable, so a tap on the panel itself is
                // handled here and does nothing.
                @Override
                public void onClick(View v) {
                }
            });
            /**
             * 取消
             */
            tv_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            /**
             * 确定
             */
            tv_sure.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes and the loading dialog opens before the request; the reply
                    // callbacks close the dialog.
                    dismiss(); // 取消pop层
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    // 上下架切换
                    if (mStoreGoods.getStatus().equals("OUT")) { // 0下架 加入
                        mGoodsNetHelper.batchModifyGoodsStatus("[" + mStoreGoods.getStoreGoodsId() + "]", "IN");
                    } else if (mStoreGoods.getStatus().equals("IN")) { // 1上架 撤架
                        mGoodsNetHelper.batchModifyGoodsStatus("[" + mStoreGoods.getStoreGoodsId() + "]", "OUT");
                    }
                }
            });
            // MATCH_PARENT width and height make the popup cover the window, and being focusable
            // lets it take key input such as back.
            setContentView(v);
            //设置弹出窗体的宽
            setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);

            //设置弹出窗体的高
            setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);

            //设置弹出窗体可点击
            setFocusable(true);
            //设置可以点击外部
            setOutsideTouchable(true);
            //刷新状态
            update();
            // 实例化一个ColorDrawable颜色为透明
            ColorDrawable dw = new ColorDrawable(0x00000000);
            // 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
            setBackgroundDrawable(dw);
        }

    }
}

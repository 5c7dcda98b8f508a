/*
 * Shows the detail of a catalog goods item and lets the user recommend it into their shop.
 * onCreate reads the GoodsId extra, then requests the goods detail through GoodsNetHelper and the
 * activity rule text through the shared HTTP service. The detail callback passes the Goods to
 * reflectGoods, which copies it into mStoreGoods; initViewData then fills the views and getData
 * restarts the banner. A successful recommend posts the "goodsDataChanged" RxBus event, which the
 * subscriber here answers by reloading the detail, stores the returned storeGoodsId and opens
 * MyPopWindow for an optional recommendation word. The edit button opens the store copy once
 * storeGoodsId is set, and the catalog goods before that.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.CartH5Activity;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MediaResources;
import com.briravia.caigou.bean.RuleBean;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.MediaResource;
import com.briravia.caigou.pushhand.bean.RecommendSuccessBean;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Registers itself as the click listener and as all three GoodsNetHelper callbacks, so every
 * network result for this screen comes back to methods of this class.
 */
public class HandPickGoodsDetailActivity extends BasePushActivity implements View.OnClickListener, GoodsNetHelper.GoodsDetailInterface, GoodsNetHelper.AddGoodsInterface, NormalListener {

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.iv_video_start)
    ImageView iv_video_start;
    @ViewInject(R.id.banner)
    Banner banner;
    @ViewInject(R.id.tv_rmb)
    TextView tv_rmb;
    @ViewInject(R.id.tv_price)
    TextView tv_price;
    @ViewInject(R.id.tv_unitname)
    TextView tv_unitname;
    @ViewInject(R.id.tv_good_name)
    TextView tv_good_name;
    @ViewInject(R.id.tv_describe)
    TextView tv_describe;
    @ViewInject(R.id.tv_unit_pcs)
    TextView tv_unit_pcs;
    @ViewInject(R.id.tv_origin)
    TextView tv_origin;
    @ViewInject(R.id.tv_minamount)
    TextView tv_minamount;
    @ViewInject(R.id.tv_logist_time)
    TextView tv_logist_time;
    @ViewInject(R.id.tv_shop_name)
    TextView tv_shop_name;
    @ViewInject(R.id.tv_shop_address)
    TextView tv_shop_address;
    @ViewInject(R.id.tv_shop_address_linearlayout)
    LinearLayout tv_shop_address_linearlayout;
    @ViewInject(R.id.tv_pic_text_detail)
    TextView tv_pic_text_detail;
    @ViewInject(R.id.one_key_recommend)
    TextView one_key_recommend;
    @ViewInject(R.id.edit_good)
    TextView edit_good;
    @ViewInject(R.id.linear_request_loading)
    LinearLayout linear_request_loading;
    @ViewInject(R.id.linear_request_finish)
    LinearLayout linear_request_finish;

    /**
     * Video id from the last VIDEO media entry with a non-empty third id; stays null when there is
     * none, and the play button then shows a toast instead of opening the player.
     */
    private String vid;
    /**
     * Banner image URLs, rebuilt from scratch on every detail load.
     */
    private List<String> imageData = new ArrayList<>();
    private List<MediaResource> MediaResources = new ArrayList<>();
    /**
     * JSON array string of imageData, rewritten on every detail load.
     */
    private String picParams = "";
    private GoodsNetHelper mGoodsNetHelper;
    public StoreGoods mStoreGoods;
    /**
     * Catalog goods id from the launching intent; -1 when the extra is missing, and that -1 is
     * still sent to the detail request.
     */
    private int GoodsId = -1;
    /**
     * Stays -1 until a recommend succeeds. It then holds the new shop goods id, which decides how
     * the edit screen is opened and is sent with the recommendation word.
     */
    private int storeGoodsId = -1;
    /**
     * Raw detail response. It stays null until the first successful load, which keeps the H5
     * detail page closed and banner autoplay off until then.
     */
    private Goods cgGoods;
    private MyPopWindow popWindow;//弹框


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_select_detail);
        // Fields marked with ViewInject are only bound after this call, so initView must run after
        // it.
        x.view().inject(this);
        initView();
    }

    private void initView() {
        GoodsId = getIntent().getIntExtra("GoodsId", -1);
        title_page_name.setText(getString(R.string.hand_add_goods_info_text));
        title_right_operate_text.setVisibility(View.GONE);
        // Created before any request goes out, because reflectGoods writes into this object
        // without a null check.
        mStoreGoods = new StoreGoods();
        mGoodsNetHelper = new GoodsNetHelper(this, this, this, this);
        initViewEvent();

        // Both requests run at the same time. The rule text fills only tv_logist_time, so it does
        // not matter which response arrives first.
        mGoodsNetHelper.getGoodsDetail(GoodsId);
        getExerciseRule();
    }


    private void initViewEvent() {
        title_back_image.setOnClickListener(this);
        tv_pic_text_detail.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
        one_key_recommend.setOnClickListener(this);
        edit_good.setOnClickListener(this);
        iv_video_start.setOnClickListener(this);
    }

    /**
     * 商品推荐状态改变
     *
     * @param goodsDataChanged
     */
    @Subscribe(
            tags = {
                    @Tag("goodsDataChanged")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void goodsDataChanged(String goodsDataChanged) {
        // Runs on the main thread for each "goodsDataChanged" post, including the one this screen
        // sends after a recommend succeeds. The finishing check stops a reload from starting while
        // the screen is closing.
        if (!isFinishing()) {
            mGoodsNetHelper.getGoodsDetail(GoodsId);
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            // Opens the video player only when initViewData found a VIDEO entry with a third id.
            case R.id.iv_video_start:
                if (!TextUtils.isEmpty(vid)) {
                    Intent intent2 = new Intent(this, AliVideoPlayActivity.class);
                    intent2.putExtra("videoId", vid);
                    startActivity(intent2);
                } else {
                    MyUtil.Tosi(this, getString(R.string.hand_goods_tip_25));
                }
                break;
            // Passes the raw goods fields as string extras. The summary is sent as an empty string
            // rather than null, so the H5 page always gets a describe value.
            case R.id.tv_pic_text_detail:
                if (cgGoods != null) {
                    Intent h5Intent = new Intent(this, CartH5Activity.class);
                    String describe = ""; //用来记录商品描述
                    h5Intent.putExtra("goodName", cgGoods.getGoodsName());//商品名称
                    h5Intent.putExtra("goodOrigin", cgGoods.getOriginal());//商品原产地
                    h5Intent.putExtra("goodUnitName", cgGoods.getUnitName());//商品单位
                    h5Intent.putExtra("goodUnitPcs", cgGoods.getUnitPcs());//商品数量
                    h5Intent.putExtra("goodUnitPcsName", cgGoods.getUnitPcsName());//商品数量单位
                    h5Intent.putExtra("goodMinAmount", cgGoods.getMinAmount() + "");//最小件数
                    if (!TextUtils.isEmpty(cgGoods.getSummary())) {
                        describe = cgGoods.getSummary();
                        h5Intent.putExtra("describe", describe);//商品描述
                    } else {
                        describe = "";
                        h5Intent.putExtra("describe", describe);//商品描述
                    }
                    startActivity(h5Intent);
                }
                break;
            case R.id.title_back_image:
                finish();
                break;
            // Sends the catalog goods id that reflectGoods copied into mStoreGoods. Before the
            // detail loads, that id is whatever a new StoreGoods holds.
            case R.id.one_key_recommend:
                if (mStoreGoods != null) {
                    mGoodsNetHelper.addGoodsToShop(mStoreGoods.getGoodsId());
                }
                break;
            // Example: before any recommend, GoodsId 57 opens the editor with goodsType "Goods"
            // and GoodsId "57". After a recommend returns store id 9, it opens with goodsType
            // "storeGoods" and GoodsId "9". Both ids are sent as strings.
            case R.id.edit_good:
                //去编辑商品
                if (storeGoodsId != -1) {
                    Intent intent = new Intent(this, HandEditGoodsActivity.class);
                    intent.putExtra("goodsType", "storeGoods");
                    intent.putExtra("GoodsId", storeGoodsId + "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(this, HandEditGoodsActivity.class);
                    intent.putExtra("goodsType", "Goods");
                    intent.putExtra("GoodsId", GoodsId + "");
                    startActivity(intent);
                }
                break;
        }
    }


    /**
     * 获取活动规则
     * |活动规则第一行|活动规则第二行|活动规则第三行
     */
    private void getExerciseRule() {
        // Asks for the rules of activity type 0. Only a successful response with code 0 changes
        // the view. A non-zero code shows the server message, and a transport failure does
        // nothing.
        Map<String, Object> map = new HashMap<>();
        map.put("activityType", 0);
        Call<Example<RuleBean>> call = HttpMethods.getInstance().getGitHubService().getExerciseRule(map);
        call.enqueue(new retrofit2.Callback<Example<RuleBean>>() {
            @Override
            public void onResponse(Call<Example<RuleBean>> call, Response<Example<RuleBean>> response) {
                if (response.isSuccessful()) {
                    if (response.body().getCode() == 0) {
                        RuleBean bean = response.body().getData();
                        // replaceAll takes a regex, so the pipe is escaped. A summary of "|a|b"
                        // becomes "\na\nb", one rule per line with a leading blank line.
                        String summary = bean.getSummery();
                        //物流信息中的时间替换
                        tv_logist_time.setText(summary.replaceAll("\\|", "\n"));
                    } else {
                        MyUtil.Tosi(HandPickGoodsDetailActivity.this, response.body().getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<Example<RuleBean>> call, Throwable t) {

            }
        });
    }

    /**
     * 转化商品数据
     */
    private void reflectGoods(Goods goods) {
        // Kept so the click handlers, the shop name and address, and onStart can read fields that
        // StoreGoods does not carry.
        cgGoods = goods;
        mStoreGoods.setGoodsName(goods.getGoodsName());
        mStoreGoods.setGoodsIcon(goods.getGoodsIcon());//商品封面图
        mStoreGoods.setSalePrice(goods.getSalePrice() + "");//上架价格
        mStoreGoods.setInitPrice(goods.getInitPrice());//货源价格
        mStoreGoods.setOriginal(goods.getOriginal());//商品原产地
        mStoreGoods.setUnitName(goods.getUnitName());//商品单位
        mStoreGoods.setUnitPcs(goods.getUnitPcs());//商品数量
        mStoreGoods.setUnitPcsName(goods.getUnitPcsName());//商品数量单位
        mStoreGoods.setStatus(goods.getMallStock() + "");//商品状态
        mStoreGoods.setGoodsId(goods.getGoodsId());//商品Id
        mStoreGoods.setSummary(goods.getSummary());//商品详情
        mStoreGoods.setMinAmount(goods.getMinAmount());//最小件数
        mStoreGoods.setStock(goods.getMallStock());//商品库存

        // Media is copied only when the response has some. When a refreshed goods has none,
        // MediaResources and the media already on mStoreGoods are left as they were.
        if (goods.getMediaResources() != null && goods.getMediaResources().size() > 0) {
            //刷新时先清空，避免重复添加
            MediaResources.clear();
            for (MediaResources mediaResources : goods.getMediaResources()) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.setThirdId(mediaResources.getThird_id());
                mediaResource.setBizType(mediaResources.getBiz_type());
                mediaResource.setBizSubType(mediaResources.getBiz_sub_type());
                mediaResource.setBizId(mediaResources.getBiz_id() + "");
                mediaResource.setMediaType(mediaResources.getMedia_type());
                mediaResource.setCover(mediaResources.getCover());
                mediaResource.setContent(mediaResources.getContent());
                mediaResource.setSort(mediaResources.getSort());
                MediaResources.add(mediaResource);
            }
            mStoreGoods.setMediaResources(MediaResources);
        }
        initViewData();

    }


    /**
     * 更新界面数据
     */
    private void initViewData() {

        //价格
        tv_rmb.setVisibility(View.VISIBLE);
        // The sale price was stored as a string in reflectGoods and is formatted by NumberUitls
        // for display.
        tv_price.setText(NumberUitls.kp2Num(mStoreGoods.getSalePrice()));//商品价格

        tv_unitname.setText("/" + mStoreGoods.getUnitName());//商品单位

        //商品名字
        tv_good_name.setText(mStoreGoods.getGoodsName());

        //商品描述
        if (mStoreGoods.getSummary() != null && !mStoreGoods.getSummary().equals("null") && !mStoreGoods.getSummary().equals("")) {
            // A summary counts as present only when it is not null, not the literal text "null"
            // and not empty.
            tv_describe.setVisibility(View.VISIBLE);
            tv_describe.setText(mStoreGoods.getSummary());
        }
        // Shown as the piece count directly followed by its unit name. The minimum line below
        // joins the amount, the unit name and a tip string the same way, e.g. 5, "box" and the tip
        // become "5box" plus the tip.
        tv_unit_pcs.setText(mStoreGoods.getUnitPcs() + mStoreGoods.getUnitPcsName());//商品数量

        //商品原产地
        tv_origin.setText(mStoreGoods.getOriginal());

        //商品最小件数
        tv_minamount.setText(mStoreGoods.getMinAmount() + mStoreGoods.getUnitName() + getString(R.string.hand_goods_tip_28));

        //店铺名字
        tv_shop_name.setText(cgGoods.getShopName());
        //店铺地址
        if (cgGoods.getShopAddress() != null && !cgGoods.getShopAddress().equals("null") && !cgGoods.getShopAddress().equals("")) {
            // The address uses the same null, "null" and empty test as the summary. Both the row
            // and the text are toggled, so a refresh can hide an address shown earlier.
            tv_shop_address_linearlayout.setVisibility(View.VISIBLE);
            tv_shop_address.setVisibility(View.VISIBLE);
            tv_shop_address.setText(cgGoods.getShopAddress());
        } else {
            tv_shop_address_linearlayout.setVisibility(View.GONE);
            tv_shop_address.setVisibility(View.GONE);
        }
        //商品轮播图片
        imageData.clear();
        // IMAGE entries go to the banner in list order, and each URL gets the same resize query
        // suffix. When there is no media at all, the goods icon becomes the only banner image.
        if (mStoreGoods.getMediaResources() != null && mStoreGoods.getMediaResources().size() > 0) {
            for (int m = 0; m < mStoreGoods.getMediaResources().size(); m++) {
                if ("IMAGE".equals(mStoreGoods.getMediaResources().get(m).getMediaType())) {
                    imageData.add(mStoreGoods.getMediaResources().get(m).getContent() + "?x-oss-process=image/resize,w_400");
                }
                // Only a VIDEO entry with a third id turns on the play button. If there are
                // several, the last one's id ends up in vid.
                if ("VIDEO".equals(mStoreGoods.getMediaResources().get(m).getMediaType())) {//有视频显示播放按钮
                    if (!TextUtils.isEmpty(mStoreGoods.getMediaResources().get(m).getThirdId())) {
                        iv_video_start.setVisibility(View.VISIBLE);
                        vid = mStoreGoods.getMediaResources().get(m).getThirdId();//获取商品视频id
                    }
                }
            }
        } else {
            imageData.add(mStoreGoods.getGoodsIcon() + "?x-oss-process=image/resize,w_400");
        }
        Gson gson = new Gson();
        picParams = gson.toJson(imageData);

        // Skips the banner restart when the response arrives after the screen has begun to close.
        if (!isFinishing()) {

            getData();
        }
    }

    /**
     * Swaps the loading layout for the content only on code 0 with data. Any other code shows the
     * server message and leaves the loading layout up.
     */
    @Override
    public void onGoodsDetailSuccess(Response<Example<Goods>> response) {
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0 && response.body().getData() != null) {
                linear_request_loading.setVisibility(View.GONE);
                linear_request_finish.setVisibility(View.VISIBLE);
                reflectGoods(response.body().getData());
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    /**
     * Closes the base activity's dialog through hideDialog before showing the generic network
     * error.
     */
    @Override
    public void onGoodsDetailFailed() {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * Only the "RecommendWord" status is handled. Its toast shows the server message whatever the
     * result code, and other statuses are ignored.
     */
    @Override
    public void onSuccess(Response<Example> response, String status) {
        switch (status) {
            case "RecommendWord":
                if (response.isSuccessful()) {
                    MyUtil.Tosi(this, response.body().getMessage());
                }
                break;
        }
    }

    @Override
    public void onFailed(String status) {
        switch (status) {
            case "RecommendWord":
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
        }
    }

    /**
     * 加载banner图片
     */
    private void getData() {
        // Called after every detail load, so the banner is set up again and restarted with the
        // refreshed imageData. The delay is in milliseconds, so slides change every 3 seconds.
        banner.setBannerStyle(1);
        //设置图片加载器
        banner.setImageLoader(new GlideImageLoader());
        //设置图片集合
        banner.setImages(imageData);
        //设置自动轮播
        banner.isAutoPlay(true);
        //设置轮播时间
        banner.setDelayTime(3000);
        //设置允许滚动
        banner.setViewPagerIsScroll(true);
        //banner设置方法全部调用完毕时最后调用
        banner.start();
    }

    /**
     * Non-zero codes show the server message. A successful HTTP call with code 0 is the only case
     * that opens the popup.
     */
    @Override
    public void onAddGoodsSuccess(Response<Example<RecommendSuccessBean>> response) {
        if (response.isSuccessful()) {
            if (response.body().getCode() == 0) {//推荐成功
                // Posted before the popup opens, so the detail reload starts while the user is
                // still looking at the dialog.
                RxBus.get().post("goodsDataChanged", "goodsDataChanged");//先刷新
                storeGoodsId = response.body().getData().getStoreGoodsId();//StoreGoodsID
                // A new popup is built on each success. The field keeps only the newest one, which
                // is the one onDestroy can dismiss.
                popWindow = new MyPopWindow(this);//弹框
                popWindow.showAtLocation(banner, Gravity.CENTER, 0, 0);
            } else {
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    /**
     * Network failure of the recommend call. storeGoodsId stays unchanged, so the edit button
     * keeps opening the same screen as before.
     */
    @Override
    public void onAddGoodsFailed() {
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * 添加推荐语popwindow弹框
     */
    public class MyPopWindow extends PopupWindow {
        /**
         * Views of the recommendation popup. They are looked up from the inflated layout by id,
         * because ViewInject binding does not cover this view.
         */
        private ImageView close_view_image;
        private EditText edit_recommend_content;
        private TextView recommend_text_length_text;
        private TextView sure_operate_text;
        private SpannableString spannableString;
        private TextView recommend_tip;

        /**
         * Builds a full-screen popup over the activity. The word is sent through the outer class's
         * mGoodsNetHelper with the storeGoodsId set just before the popup was created.
         */
        public MyPopWindow(Activity context) {
            LayoutInflater mInflater = (LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
            View contentView = mInflater.inflate(R.layout.popupwindow_hand_goods_recommend_success_layout, null);
            close_view_image = (ImageView) contentView.findViewById(R.id.close_view_image);
            edit_recommend_content = (EditText) contentView.findViewById(R.id.edit_recommend_content);
            recommend_text_length_text = (TextView) contentView.findViewById(R.id.recommend_text_length_text);
            recommend_tip = (TextView) contentView.findViewById(R.id.recommend_tip);

            sure_operate_text = (TextView) contentView.findViewById(R.id.sure_operate_text);

            // Colors the character ranges 2 to 11 and 19 to 28 of the tip text from the layout.
            // The tip must be at least 28 characters long for these spans to fit.
            spannableString = new SpannableString(recommend_tip.getText().toString());
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_00B3BF)), 2, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_00B3BF)), 19, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            recommend_tip.setText(spannableString);

            // Keeps the input to at most 20 characters and shows the current length next to the
            // field.
            edit_recommend_content.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Moves the cursor to the end on every change, so text the watcher rewrites is
                    // still edited from its end.
                    if (s.toString().length() != 0) {
                        edit_recommend_content.setSelection(s.toString().length());
                        // Example: typing a 21st character sets the text back to its first 20.
                        // That triggers this method again with length 20, so the counter ends at
                        // "20" and a toast is shown.
                        if (s.toString().length() < 21) {
                            recommend_text_length_text.setText(s.toString().length() + "");
                        } else {
                            edit_recommend_content.setText(s.toString().substring(0, 20));
                            MyUtil.Tosi(HandPickGoodsDetailActivity.this, getString(R.string.hand_edit_name_length_max_text, 10));
                        }
                    } else {
                        recommend_text_length_text.setText("0");
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            //修改推荐语
            sure_operate_text.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The popup closes even when nothing was typed. An empty word sends no
                    // request, and the recommendation itself is kept.
                    MyPopWindow.this.dismiss();
                    if (!TextUtils.isEmpty(edit_recommend_content.getText().toString())) {
                        mGoodsNetHelper.updateRecommendWord(storeGoodsId, edit_recommend_content.getText().toString());
                    }
                }
            });
            // Closing only dismisses the popup. The goods stays recommended and storeGoodsId stays
            // set.
            close_view_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MyPopWindow.this.dismiss();
                }
            });
            // Full width and height, so the popup's own layout covers the whole screen.
            this.setContentView(contentView);
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            // Focus lets the EditText receive keyboard input. A background drawable is set so the
            // popup can be closed by touching outside it or by pressing back.
            this.setFocusable(true);
            this.setBackgroundDrawable(new BitmapDrawable());

        }
    }


    /**
     * Autoplay resumes only after a detail load has filled the banner. Before that cgGoods is
     * still null.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (banner != null && cgGoods != null) {
            banner.startAutoPlay();
        }
    }

    /**
     * Stops the slide timer while the screen is not visible. onStart turns it back on.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (this != null && banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * The popup is dismissed while the activity is still valid, before super.onDestroy runs.
     */
    @Override
    protected void onDestroy() {
        if (popWindow != null && popWindow.isShowing()) {
            popWindow.dismiss();
        }
        super.onDestroy();
        // The network helper is released last. Callbacks for this activity come from it.
        if (mGoodsNetHelper != null) {
            mGoodsNetHelper.onDestory();
        }
    }
}

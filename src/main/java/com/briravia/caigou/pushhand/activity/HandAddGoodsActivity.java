/*
 * Lets the user add a store goods item by hand, filling it in through three child edit screens and
 * up to five pictures, then saving it. Each child screen is started for a result. onActivityResult
 * copies the returned fields into the shared storeGoods object and sets one of four completeness
 * flags. The save button is turned on only once all four flags are true. Saving opens a popup with
 * three choices; when pictures are selected, it first asks the server for upload slots. It then
 * uploads the pictures one at a time to OSS, and afterwards either submits the goods through
 * GoodsNetHelper or opens the video screen. Submission results come back through onSuccess and
 * onFailed, and a successful add posts the "goodsDataChanged" RxBus tag.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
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
import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.BatchUpload;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.briravia.caigou.weight.RoundAngleImageView1;
import com.hwangjr.rxbus.RxBus;
import com.hwangjr.rxbus.annotation.Subscribe;
import com.hwangjr.rxbus.annotation.Tag;
import com.hwangjr.rxbus.thread.EventThread;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements NormalListener so that GoodsNetHelper, which receives this activity as its listener
 * in initView, can report submission results back through onSuccess and onFailed.
 */
public class HandAddGoodsActivity extends BasePushActivity implements View.OnClickListener, NormalListener {
    /**
     * Every ViewInject field stays null until x.view().inject(this) runs in onCreate, so nothing
     * may touch these views before that call.
     */
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.AddPicLayout)
    LinearLayout AddPicLayout;
    @ViewInject(R.id.AddPicImageView)
    ImageView AddPicImageView;
    @ViewInject(R.id.add_goods_info_view)
    LinearLayout add_goods_info_view;
    @ViewInject(R.id.goods_detail_info_view)
    RelativeLayout goods_detail_info_view;
    @ViewInject(R.id.goods_type)
    TextView goods_type;
    @ViewInject(R.id.goods_name_text)
    TextView goods_name_text;
    @ViewInject(R.id.goods_recommend_text)
    TextView goods_recommend_text;
    @ViewInject(R.id.add_goods_unit_view)
    LinearLayout add_goods_unit_view;
    @ViewInject(R.id.goods_detail_unit_view)
    RelativeLayout goods_detail_unit_view;
    @ViewInject(R.id.goods_stock_text)
    TextView goods_stock_text;
    @ViewInject(R.id.goods_unit_text)
    TextView goods_unit_text;
    @ViewInject(R.id.add_goods_price_view)
    LinearLayout add_goods_price_view;
    @ViewInject(R.id.goods_detail_price_view)
    RelativeLayout goods_detail_price_view;
    @ViewInject(R.id.goods_price_text)
    TextView goods_price_text;
    @ViewInject(R.id.goods_min_amount_text)
    TextView goods_min_amount_text;
    @ViewInject(R.id.goods_postage_text)
    TextView goods_postage_text;
    @ViewInject(R.id.goods_save_operate_text)
    TextView goods_save_operate_text;
    @ViewInject(R.id.add_image_tip)
    TextView add_image_tip;
    @ViewInject(R.id.goods_original_text)
    TextView goods_original_text;
    @ViewInject(R.id.info_edit_text)
    TextView info_edit_text;
    @ViewInject(R.id.unit_edit_text)
    TextView unit_edit_text;
    @ViewInject(R.id.price_edit_text)
    TextView price_edit_text;
    @ViewInject(R.id.PicHScrollView)
    HorizontalScrollView PicHScrollView;
    /**
     * These three request codes pair each child edit screen with its branch in onActivityResult.
     * Code 188 is used separately for the picture selector.
     */
    private final int GOODS_INFO_REQUEST_CODE = 100;
    private final int GOODS_UNIT_REQUEST_CODE = 101;
    private final int GOODS_PRICE_REQUEST_CODE = 102;
    /**
     * Shared by every navigation in this class, so it only holds the most recently built Intent.
     */
    private Intent intent;
    /**
     * Holds the chosen pictures. The selector result replaces it wholesale, the delete buttons
     * shrink it, and it is passed back as selectionMedia so the selector reopens with these items
     * preselected. Its order also decides which local file goes into which upload slot: entry i is
     * uploaded to slot i.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private GoodsNetHelper mGoodsNetHelper;
    private String mgCatName, mgSecondCatName;
    /**
     * Collects the fields returned by the three edit screens. It is either submitted through
     * addNewStoreGoods or parceled to the video screen.
     */
    private StoreGoods storeGoods;
    /**
     * Cursor of the sequential upload chain in UploadPic2. It is reset to 0 before the first
     * upload and increased after each successful put.
     */
    private int index = 0;
    /**
     * JSON array of the uploaded object URIs, filled only by getPicParams after the upload-slot
     * request succeeds. When no pictures are chosen, the initial value is passed on unchanged.
     */
    private String PicParams = "";
    private String[] uploadPic;
    /**
     * The save popup sets addVideo and shelfStatus before uploading starts. The end of the upload
     * chain then reads them to choose whether to submit with that shelf status or open the video
     * screen.
     */
    private boolean addVideo = false;
    private String shelfStatus = "IN";
    /**
     * Each of the four completeness flags is set to true by its own branch in onActivityResult.
     * The save button is enabled only when all four are true.
     */
    private boolean goodsUnitInfo = false;
    private boolean goodsPriceInfo = false;
    private boolean goodsBaseInfo = false;
    private boolean goodsImageInfo = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before inject, and inject must run before initView, because
        // initView uses the injected views.
        setContentView(R.layout.activity_hand_add_goods_layout);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_add_goods_text));
        title_right_operate_text.setVisibility(View.GONE);
        // Every clickable view here routes to this activity's onClick, which tells them apart by
        // view id.
        title_back_image.setOnClickListener(this);
        AddPicImageView.setOnClickListener(this);
        add_goods_info_view.setOnClickListener(this);
        info_edit_text.setOnClickListener(this);
        add_goods_unit_view.setOnClickListener(this);
        unit_edit_text.setOnClickListener(this);
        add_goods_price_view.setOnClickListener(this);
        price_edit_text.setOnClickListener(this);
        goods_save_operate_text.setOnClickListener(this);
        // A fresh StoreGoods per screen, so each visit starts from empty fields.
        storeGoods = new StoreGoods();
        // The activity is passed as both the context and the NormalListener, so request results
        // arrive in onSuccess and onFailed below.
        mGoodsNetHelper = new GoodsNetHelper(this, this);

    }

    /**
     * 接收商品数据变更通知后关闭当前页面
     */
    @Subscribe(
            tags = {
                    @Tag("goodsDataChanged")
            },
            thread = EventThread.MAIN_THREAD
    )
    public void pickGoods(String goodsDataChanged) {
        // Skips finish when the activity is already finishing.
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // The "add_…_view" targets open an edit screen empty. The "…_edit_text" targets pass the
        // current storeGoods values so the child screen can prefill them. Both use the same
        // request code, so onActivityResult treats them alike.
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.AddPicImageView:
                // Dims the window to half alpha while the picture-source popup is shown. The
                // dismiss listener set below restores full alpha on any dismiss path: cancel, a
                // tap above the panel, or a choice in itemsOnClick.
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(HandAddGoodsActivity.this, itemsOnClick);
                //显示窗口，设置layout在PopupWindow中显示的位置
                menuWindow.showAtLocation(AddPicImageView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            case R.id.add_goods_info_view:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsInfoActivity.class);
                startActivityForResult(intent, GOODS_INFO_REQUEST_CODE);
                break;
            case R.id.info_edit_text:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsName", storeGoods.getGoodsName());
                bundle.putString("goodsRecommendWord", storeGoods.getSummary());
                bundle.putString("mgCatName", mgCatName);
                bundle.putString("mgSecondCatName", mgSecondCatName);
                intent.putExtras(bundle);
                startActivityForResult(intent, GOODS_INFO_REQUEST_CODE);
                break;
            case R.id.add_goods_unit_view:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsUnitActivity.class);
                startActivityForResult(intent, GOODS_UNIT_REQUEST_CODE);
                break;
            case R.id.unit_edit_text:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsUnitActivity.class);
                Bundle bundle2 = new Bundle();
                bundle2.putInt("stock", storeGoods.getStock());
                bundle2.putString("unitName", storeGoods.getUnitName());
                bundle2.putString("unitPcs", storeGoods.getUnitPcs());
                bundle2.putString("unitPicName", storeGoods.getUnitPcsName());
                bundle2.putString("original", storeGoods.getOriginal());
                intent.putExtras(bundle2);
                startActivityForResult(intent, GOODS_UNIT_REQUEST_CODE);
                break;
            case R.id.add_goods_price_view:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsPriceActivity.class);
                startActivityForResult(intent, GOODS_PRICE_REQUEST_CODE);
                break;
            case R.id.price_edit_text:
                intent = new Intent(HandAddGoodsActivity.this, EditGoodsPriceActivity.class);
                Bundle bundle3 = new Bundle();
                bundle3.putString("goodsPrice", storeGoods.getSalePrice());
                // The minimum amount and the freight are numeric, so they are turned into strings
                // by concatenating "". For example, 0 becomes "0" and a freight of 0.0 becomes
                // "0.0".
                bundle3.putString("goodsMinAmount", storeGoods.getMinAmount() + "");
                bundle3.putString("goodsPostage", storeGoods.getFreightPrice() + "");
                intent.putExtras(bundle3);
                startActivityForResult(intent, GOODS_PRICE_REQUEST_CODE);
                break;
            case R.id.goods_save_operate_text:
                // Opens the three-way save popup; onActivityResult enables this button once all
                // four parts are filled.
                addVideoTipPopupWindow(HandAddGoodsActivity.this, goods_save_operate_text);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied, so a cancelled child screen leaves storeGoods and
        // the flags untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case GOODS_INFO_REQUEST_CODE:
                    storeGoods.setGoodsName(data.getStringExtra("storeGoodsName"));
                    storeGoods.setSummary(data.getStringExtra("goodsRecommendWord"));
                    // The category ids fall back to -1 when the child screen does not return them.
                    storeGoods.setMgCatId(data.getIntExtra("mgCatId", -1));
                    storeGoods.setMgSecondCatId(data.getIntExtra("mgSecondCatId", -1));
                    mgCatName = data.getStringExtra("mgCatName");
                    mgSecondCatName = data.getStringExtra("mgSecondCatName");
                    // The category label is "A" when there is no second category, otherwise "A/B".
                    if (TextUtils.isEmpty(mgSecondCatName)) {
                        goods_type.setText(mgCatName);
                    } else {
                        goods_type.setText(mgCatName + "/" + mgSecondCatName);
                    }
                    goods_name_text.setText(storeGoods.getGoodsName());
                    goods_recommend_text.setText(storeGoods.getSummary());
                    add_goods_info_view.setVisibility(View.GONE);
                    goods_detail_info_view.setVisibility(View.VISIBLE);
                    goodsBaseInfo = true;
                    // The same four-flag check repeats in every branch, so the button turns on
                    // after whichever step finishes last, in any order.
                    if (goodsBaseInfo && goodsUnitInfo && goodsPriceInfo && goodsImageInfo) {
                        goods_save_operate_text.setEnabled(true);
                        goods_save_operate_text.setBackgroundResource(R.drawable.bg_hand_text_view);
                    }
                    break;
                case GOODS_UNIT_REQUEST_CODE:
                    storeGoods.setStock(data.getIntExtra("stock", 0));
                    storeGoods.setUnitName(data.getStringExtra("unitName"));
                    storeGoods.setUnitPcs(data.getStringExtra("unitPcs"));
                    storeGoods.setUnitPcsName(data.getStringExtra("unitPicName"));
                    storeGoods.setOriginal(data.getStringExtra("original"));
                    // Joins number and unit directly. For example, stock 20 with unit "box" shows
                    // "20box", and unitPcs "12", unitPcsName "bottle" shows "12bottle/box".
                    goods_stock_text.setText(storeGoods.getStock() + storeGoods.getUnitName());
                    goods_unit_text.setText(storeGoods.getUnitPcs() + storeGoods.getUnitPcsName() + "/" + storeGoods.getUnitName());
                    goods_original_text.setText(storeGoods.getOriginal());
                    add_goods_unit_view.setVisibility(View.GONE);
                    goods_detail_unit_view.setVisibility(View.VISIBLE);
                    goodsUnitInfo = true;
                    if (goodsBaseInfo && goodsUnitInfo && goodsPriceInfo && goodsImageInfo) {
                        goods_save_operate_text.setEnabled(true);
                        goods_save_operate_text.setBackgroundResource(R.drawable.bg_hand_text_view);
                    }
                    break;
                case GOODS_PRICE_REQUEST_CODE:
                    // initPrice and postage are read as doubles and the sale price as a string.
                    // The price label uses the raw salePrice extra.
                    storeGoods.setInitPrice(data.getDoubleExtra("initPrice", 0.00));
                    storeGoods.setSalePrice(data.getStringExtra("salePrice"));
                    storeGoods.setMinAmount(data.getIntExtra("minAmount", 0));
                    storeGoods.setFreightPrice(data.getDoubleExtra("postage", 0.00));
                    goods_price_text.setText(getString(R.string.hand_goods_money_text, data.getStringExtra("salePrice")));
                    // Appends whatever unit name storeGoods holds at this moment, which comes from
                    // the unit screen.
                    goods_min_amount_text.setText(data.getIntExtra("minAmount", 0) + storeGoods.getUnitName());
                    // An exact 0 freight shows the free-postage text. Any other value, for example
                    // 8.5, is formatted as "8.5" into hand_goods_money_text.
                    if (storeGoods.getFreightPrice() == 0) {
                        goods_postage_text.setText(getString(R.string.hand_postage_free_text));
                    } else {
                        goods_postage_text.setText(getString(R.string.hand_goods_money_text, String.valueOf(storeGoods.getFreightPrice())));
                    }
                    add_goods_price_view.setVisibility(View.GONE);
                    goods_detail_price_view.setVisibility(View.VISIBLE);
                    goodsPriceInfo = true;
                    if (goodsBaseInfo && goodsUnitInfo && goodsPriceInfo && goodsImageInfo) {
                        goods_save_operate_text.setEnabled(true);
                        goods_save_operate_text.setBackgroundResource(R.drawable.bg_hand_text_view);
                    }
                    break;
                // Matches forResult(188) in both itemsOnClick branches. The returned list replaces
                // selectList entirely, because the selector was given the previous selection as
                // its starting point.
                case 188:
                    selectList = PictureSelector.obtainMultipleResult(data);
                    showSelectedPic(selectList);
                    goodsImageInfo = true;
                    if (goodsBaseInfo && goodsUnitInfo && goodsPriceInfo && goodsImageInfo) {
                        goods_save_operate_text.setEnabled(true);
                        goods_save_operate_text.setBackgroundResource(R.drawable.bg_hand_text_view);
                    }
                    break;
            }
        }
    }

    private SelectPicPopupWindow menuWindow;

    /**
     * Bottom sheet offering camera or gallery. Cancel dismisses it directly, while the paizhao and
     * bendi rows forward their clicks to itemsOnClick.
     */
    public class SelectPicPopupWindow extends PopupWindow {
        private View mMenuView;
        private RelativeLayout paizhao, bendi, cancel;

        public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            //设置按钮监听
            bendi.setOnClickListener(itemsOnClick);
            paizhao.setOnClickListener(itemsOnClick);
            //设置SelectPicPopupWindow的View
            this.setContentView(mMenuView);
            //设置SelectPicPopupWindow弹出窗体的宽
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            //设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            this.setAnimationStyle(R.style.AnimBottom);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The top edge of pop_layout is the boundary. An ACTION_UP with y above it, in
                    // the transparent area over the panel, dismisses the popup. Returning true
                    // consumes every touch on mMenuView.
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

        }

    }

    //为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            // Dismisses first, which also triggers the alpha-restoring dismiss listener, before
            // launching the selector.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.paizhao:
                    // Camera branch: at most 5 pictures, and the current selectList is passed in
                    // so earlier picks are kept in the returned list.
                    PictureSelector.create(HandAddGoodsActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .maxSelectNum(5)
                            .minSelectNum(1)
                            .selectionMode(2)
                            .previewImage(true)
                            .isCamera(false)
                            .glideOverride(160, 160)
                            .selectionMedia(selectList)
                            .previewEggs(false)
                            .forResult(188);
                    break;
                case R.id.bendi:
                    // Gallery branch: also capped at 5. It compresses each picture, with
                    // compressMaxKB set to 300, so showSelectedPic will see isCompressed true and
                    // use the compressed path for thumbnails.
                    PictureSelector.create(HandAddGoodsActivity.this)
                            .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                            .maxSelectNum(5)// 最大图片选择数量 int
                            .minSelectNum(0)// 最小选择数量 int
                            .imageSpanCount(5)// 每行显示个数 int
                            .selectionMode(2)// 多选 or 单选 PictureConfig.MULTIPLE : PictureConfig.SINGLE
                            .previewImage(true)// 是否可预览图片 true or false
                            .compressGrade(3)
                            .isCamera(false)// 是否显示拍照按钮 ture or false
                            .enableCrop(false)// 是否裁剪 true or false
                            .compress(true)// 是否压缩 true or false
                            .compressMode(1)//系统自带 or 鲁班压缩 PictureConfig.SYSTEM_COMPRESS_MODE or LUBAN_COMPRESS_MODE
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .hideBottomControls(false)
                            .isGif(false)// 是否显示gif图片 true or false
                            .selectionMedia(selectList)
                            .previewEggs(true)
                            .compressMaxKB(300)
                            .forResult(188);//结果回调onActivityResult code
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Rebuilds the whole picture strip on every call: it clears AddPicLayout and inflates one item
     * per list entry. Only the first entry shows the main_image marker.
     */
    private void showSelectedPic(List<LocalMedia> arr) {
        AddPicLayout.removeAllViews();
        for (int i = 0; i < arr.size(); i++) {
            View view = LayoutInflater.from(HandAddGoodsActivity.this).inflate(R.layout.item_hand_goods_show_image, null);
            RelativeLayout image_view = (RelativeLayout) view.findViewById(R.id.image_view);
            final ImageView delete_view = (ImageView) view.findViewById(R.id.delete_ImageView);
            TextView main_image = (TextView) view.findViewById(R.id.main_image);
            if (i == 0) {
                main_image.setVisibility(View.VISIBLE);
            } else {
                main_image.setVisibility(View.GONE);
            }
            RoundAngleImageView1 show_view = (RoundAngleImageView1) view.findViewById(R.id.show_ImageView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams
                    (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.rightMargin = 10;
            params.leftMargin = 10;
            image_view.setLayoutParams(params);

            // Thumbnails are center-cropped by extractThumbnail to the current size of the
            // add-picture button so that they match it.
            int imageWidth = AddPicImageView.getWidth();
            int imageHeight = AddPicImageView.getHeight();
            LocalMedia media = arr.get(i);
            String path;
            // Because && binds tighter than ||, this condition evaluates the same as
            // media.isCompressed() alone.
            if (media.isCompressed() || media.isCut() && media.isCompressed()) {
                // 裁剪过,也压缩了
                path = media.getCompressPath();
            } else {
                // 原图
                path = media.getPath();
            }
            // decodeFile reads the whole image before extractThumbnail crops it down.
            show_view.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), imageWidth, imageHeight));
            AddPicLayout.addView(view);
            // Each item captures its own position. Deleting clears the strip, removes that entry,
            // and re-renders from selectList, so later items shift down. For example, deleting
            // position 1 of [a,b,c] leaves [a,c], and c becomes position 1. When the captured
            // position is no longer below the list size, the last entry is removed instead.
            final  int deleteIndex = i;
            delete_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddPicLayout.removeAllViews();
                    if (deleteIndex < selectList.size()) {
                        selectList.remove(deleteIndex);
                    } else {
                        selectList.remove(selectList.size() - 1);
                    }
                    if (selectList.size() == 0) {
                        add_image_tip.setVisibility(View.VISIBLE);
                    }
                    showSelectedPic(selectList);
                }
            });

        }
    }

    /**
     * Copies each slot's URI in server order and serializes the array with Gson. For example, two
     * slots with URIs u1 and u2 give ["u1","u2"].
     */
    private void getPicParams(BatchUpload bean) {
        uploadPic = new String[bean.getList().size()];
        for (int m = 0; m < bean.getList().size(); m++) {
            uploadPic[m] = bean.getList().get(m).getUri();
        }
        Gson gson = new Gson();
        PicParams = gson.toJson(uploadPic);
    }

    /**
     * First step of saving with pictures: asks the server for as many upload slots as there are
     * selected pictures, tagged with the stored USER_ID. A non-successful response or a network
     * failure posts message 22, which hides the loading dialog and shows a toast.
     */
    private void UploadPic(int amount) {
        Map<String, Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(HandAddGoodsActivity.this).getInt("USER_ID"));
        map.put("amount", amount);
        Call<Example<BatchUpload>> call = HttpMethods.getInstance().getGitHubService().getImgListToken(map);
        call.enqueue(new retrofit2.Callback<Example<BatchUpload>>() {
            @Override
            public void onResponse(Call<Example<BatchUpload>> call, Response<Example<BatchUpload>> response) {
                // Requires both an HTTP success and a body code of 0. A successful reply with an
                // empty slot list starts nothing.
                if (response.isSuccessful() && response.body().getCode() == 0) {
                    BatchUpload bean = response.body().getData();
                    if (bean.getList().size() > 0) {
                        getPicParams(bean);
                        index = 0;
                        UploadPic2(bean);
                    }
                } else {
                    Message message = Message.obtain();
                    message.what = 22;
                    message.obj = getString(R.string.hand_goods_tip_22);
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onFailure(Call<Example<BatchUpload>> call, Throwable t) {
                Message message = Message.obtain();
                message.what = 22;
                message.obj = getString(R.string.hand_goods_tip_22);
                handler.sendMessage(message);
            }
        });
    }

    /**
     * Recursive upload chain: each call uploads slot index, and onSuccess increments index and
     * calls again. When index reaches the slot count, the final step runs. For example, with 3
     * slots, calls with index 0, 1 and 2 upload and the fourth call finishes.
     */
    private void UploadPic2(final BatchUpload bean) {
        ObjectMetadata objectMeta = new ObjectMetadata();
        // The Date header comes from the slot response, because signContent below returns a
        // signature prepared by the server instead of signing the content locally.
        objectMeta.setContentType("application/octet-stream");
        objectMeta.setHeader("Date", bean.getDate());
        if (index < bean.getList().size()) {
            // Pairs upload slot index with selectList entry index and uploads the file at that
            // entry's getPath.
            PutObjectRequest put = new PutObjectRequest(bean.getBucket(), bean.getList().get(index).getUri(), selectList.get(index).getPath());
            put.setMetadata(objectMeta);
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    // Reads the field index at signing time, so it picks the credential of the
                    // slot currently being uploaded.
                    return bean.getList().get(index).getCredential();
                }
            };
            // A new OSS client is built for each picture, using the endpoint from the slot
            // response.
            OSSClient oss = new OSSClient(getApplicationContext(), bean.getEndpoint(), credentialProvider);

            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("PutObject", "UploadSuccess");
                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // Moves to the next slot only after this put succeeds, so the uploads never
                    // overlap.
                    index++;
                    UploadPic2(bean);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                    // Request exception
                    if (clientExcepion != null) {
                        // Local exception, such as a network exception
                        clientExcepion.printStackTrace();
                    }
                    if (serviceException != null) {
                        // Service exception
                        Log.e("ErrorCode", serviceException.getErrorCode());
                        Log.e("RequestId", serviceException.getRequestId());
                        Log.e("HostId", serviceException.getHostId());
                        Log.e("RawMessage", serviceException.getRawMessage());
                    }
                    // Any failed put stops the chain, and the remaining pictures are not uploaded.
                    // Message 23 goes through the main-thread handler so that the dialog and toast
                    // are handled there.
                    Message message = Message.obtain();
                    message.what = 23;
                    message.obj = getString(R.string.hand_goods_tip_23);
                    handler.sendMessage(message);
                }
            });
        } else {
            // End of the chain: with addVideo set, storeGoods and PicParams are handed to the
            // video screen. Otherwise the goods are submitted with the shelfStatus chosen in the
            // popup.
            if (addVideo) {
                intent = new Intent(HandAddGoodsActivity.this, AddGoodsVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("StoreGoods", storeGoods);
                bundle.putString("PicParams", PicParams);
                intent.putExtras(bundle);
                startActivity(intent);

            } else {
                mGoodsNetHelper.addNewStoreGoods(storeGoods, "", shelfStatus, PicParams, "");
            }
        }
    }

    /**
     * Full-screen popup with three save choices: put on shelf now, add a video, or keep it off
     * shelf. Each choice uploads the selected pictures first, or skips straight to its final
     * action when none are selected.
     */
    public void addVideoTipPopupWindow(final Context context, View view) {

        View contentView = LayoutInflater.from(context).inflate(R.layout.popupwindow_hand_add_goods_select_tip, null);

        TextView saving_on_shelves_view = (TextView) contentView.findViewById(R.id.saving_on_shelves_view);
        LinearLayout saving_add_video_view = (LinearLayout) contentView.findViewById(R.id.saving_add_video_view);
        TextView saving_off_shelves_view = (TextView) contentView.findViewById(R.id.saving_off_shelves_view);

        // 创建PopupWindow
        final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);

        //设置立即上架点击监听
        saving_on_shelves_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                // Without pictures, the goods are submitted directly with the literal "IN" and the
                // current PicParams.
                if (selectList.size() > 0) {
                    addVideo = false;
                    shelfStatus = "IN";
                    UploadPic(selectList.size());
                } else {
                    mGoodsNetHelper.addNewStoreGoods(storeGoods, "", "IN", PicParams, "");
                }
            }
        });
        //设置添加视频点击监听
        saving_add_video_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                // This branch leaves shelfStatus as it is, and it shows the loading dialog only
                // when an upload will run.
                if (selectList.size() > 0) {
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    addVideo = true;
                    UploadPic(selectList.size());
                } else {
                    intent = new Intent(HandAddGoodsActivity.this, AddGoodsVideoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("StoreGoods", storeGoods);
                    bundle.putString("PicParams", PicParams);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });
        //设置暂存不上架点击监听
        saving_off_shelves_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                if (selectList.size() > 0) {
                    addVideo = false;
                    shelfStatus = "OUT";
                    UploadPic(selectList.size());
                } else {
                    mGoodsNetHelper.addNewStoreGoods(storeGoods, "", "OUT", PicParams, "");
                }
            }
        });

        // 设置好参数之后再show
        popupWindow.setTouchable(true);
        // The popup is MATCH_PARENT in both directions, and the interceptor returns false, so
        // touches reach the popup's own content views normally.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Log.i("mengdd", "onTouch : ");

                return false;
                // 这里如果返回true的话，touch事件将被拦截
                // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });

        popupWindow.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.transparent_drawable));
        popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
    }

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that builds the
     * activity. Codes 22 and 23 are handled the same way: hide the loading dialog and toast the
     * string carried in obj.
     */
    private Handler handler = new Handler() {
        private String msgS = "";

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 22:
                    hideDialog();
                    msgS = (String) msg.obj;
                    MyUtil.Tosi(HandAddGoodsActivity.this, msgS);
                    break;
                case 23:
                    hideDialog();
                    msgS = (String) msg.obj;
                    MyUtil.Tosi(HandAddGoodsActivity.this, msgS);
                    break;
            }
        }
    };

    @Override
    public void onSuccess(Response<Example> response, String status) {
        // The loading dialog is always hidden first, whatever the outcome.
        hideDialog();
        if (response.isSuccessful()) {
            switch (status) {
                case "addNewStoreGoods":
                    // Body code 0 means the goods were added: the server message is shown,
                    // "goodsDataChanged" is posted for subscribers such as pickGoods, and the
                    // screen closes. Any other code only shows the message and leaves the form as
                    // it is.
                    if (response.body().getCode() == 0) {
                        MyUtil.Tosi(this, response.body().getMessage());
                        RxBus.get().post("goodsDataChanged", "goodsDataChanged");
                        finish();
                    } else {
                        MyUtil.Tosi(this, response.body().getMessage());
                    }
                    break;
                default:
                    MyUtil.Tosi(this, response.body().getMessage());
                    break;
            }
        }
    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        switch (status) {
            case "addNewStoreGoods":
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
            default:
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
        }
    }
}

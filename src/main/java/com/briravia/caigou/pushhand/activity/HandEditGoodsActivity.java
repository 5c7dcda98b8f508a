/*
 * Loads one goods record for editing, shows its fields and pictures, and saves the edited record
 * back through GoodsNetHelper. The intent extra "goodsType" chooses the record kind: "storeGoods"
 * or "Goods". initView starts the detail request, and the detail callbacks fill the shared
 * storeGoods and MediaResources before initViewData draws the screen. Child activities return
 * edited info, unit and price values through onActivityResult. Saving with newly picked pictures
 * runs a fixed order: UploadPic asks for one upload slot per picture, UploadPic2 uploads the
 * pictures one by one through the shared index, and then the record is sent. Saving without new
 * pictures sends object keys taken from the existing image URLs.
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
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.briravia.caigou.R;
import com.briravia.caigou.bean.BatchUpload;
import com.briravia.caigou.bean.BatchUploadChild;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.bean.Goods;
import com.briravia.caigou.bean.MediaResources;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.MediaResource;
import com.briravia.caigou.pushhand.bean.RecommendSuccessBean;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.NumberUitls;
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
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Acts as the click listener and as the callback for every GoodsNetHelper request it starts. The
 * loading dialog shown before each request is hidden in these callbacks or in the upload handler.
 */
public class HandEditGoodsActivity extends BasePushActivity implements View.OnClickListener, NormalListener
        , GoodsNetHelper.GoodsDetailInterface, GoodsNetHelper.StoreGoodsDetailInterface,
        GoodsNetHelper.AddGoodsInterface{

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.video_operate)
    TextView video_operate;
    @ViewInject(R.id.AddPicImageView)
    ImageView AddPicImageView;
    @ViewInject(R.id.AddPicLayout)
    LinearLayout AddPicLayout;
    @ViewInject(R.id.PicHScrollView)
    HorizontalScrollView PicHScrollView;
    @ViewInject(R.id.info_edit_text)
    TextView  info_edit_text;
    @ViewInject(R.id.unit_edit_text)
    TextView unit_edit_text;
    @ViewInject(R.id.price_edit_text)
    TextView price_edit_text;
    @ViewInject(R.id.add_image_tip)
    TextView  add_image_tip;
    @ViewInject(R.id.goods_save_operate_text)
    TextView goods_save_operate_text;
    @ViewInject(R.id.goods_name_text)
    TextView  goods_name_text;
    @ViewInject(R.id.goods_type)
    TextView  goods_type;
    @ViewInject(R.id.goods_recommend_text)
    TextView  goods_recommend_text;
    @ViewInject(R.id.goods_stock_text)
    TextView  goods_stock_text;
    @ViewInject(R.id.goods_unit_text)
    TextView  goods_unit_text;
    @ViewInject(R.id.goods_original_text)
    TextView  goods_original_text;
    @ViewInject(R.id.goods_price_text)
    TextView  goods_price_text;
    @ViewInject(R.id.goods_min_amount_text)
    TextView goods_min_amount_text;
    @ViewInject(R.id.goods_postage_text)
    TextView goods_postage_text;


    private SelectPicPopupWindow menuWindow; //弹出窗口
    private Intent intent;
    /**
     * Request codes for the three editor activities, matched in onActivityResult. The picture
     * picker uses 188 instead.
     */
    private final int GOODS_INFO_REQUEST_CODE = 100;
    private final int GOODS_UNIT_REQUEST_CODE = 101;
    private final int GOODS_PRICE_REQUEST_CODE = 102;
    private static final int REQUEST_IMAGE = 2;

    /**
     * Pictures picked on the device that have not been uploaded yet. When this list is not empty,
     * both save and video go through the upload chain first.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    private ArrayList<String> localImage = new ArrayList<>();
    private ArrayList<String> localImage1 = new ArrayList<>();
    private int localIndex = 0;
    private int localImageCount = 0;
    private int originalImageCount = 0;
    private  String mgCatName;
    private String mgSecondCatName;
    private HashSet<String> mUploadImageValue = new HashSet<>();
    /**
     * Object keys of existing server images, built by initPicParamsData and serialised into
     * oldImageParams.
     */
    private List<String> imagePath = new ArrayList<>();
    /**
     * Position of the file currently being uploaded in the UploadPic2 chain. The signer reads it
     * to pick the matching credential.
     */
    private int index = 0;
    /**
     * JSON array of image object keys sent with the record. getPicParams fills it after new
     * uploads; otherwise it falls back to oldImageParams.
     */
    private String PicParams = "";
    private String[] uploadPic;
    /**
     * Chooses what happens when the upload chain ends: open the video screen when true, save the
     * record when false.
     */
    private boolean addVideo = false;
    /**
     * JSON form of imagePath, such as ["dir/a.jpg","dir/b.jpg"]. It is the image list used when
     * nothing new was uploaded.
     */
    private String oldImageParams;
    private String goodsId ;
    /**
     * The initial value is replaced in initView by the intent extra, which may be null.
     */
    private String goodsType = "storeGoods";
    private GoodsNetHelper mGoodsNetHelper;
    private StoreGoods storeGoods ;

    /**
     * Non-video media entries currently shown in the picture strip. The delete buttons remove
     * entries from this list, and the save path sends it.
     */
    private List<MediaResource> MediaResources = new ArrayList<>();
    /**
     * Last VIDEO entry found by initViewData. It is kept apart so that the picture strip and image
     * keys contain only images.
     */
    private MediaResource videoMediaResource;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_edit_goods_layout);
        // Fills every @ViewInject field from the layout that was just set, so it must run after
        // setContentView and before initView touches any view.
        x.view().inject(this);
        initView();
    }

    /**
     * Registers the click handlers, reads the record id and kind from the intent, and starts the
     * matching detail request. The rest of the screen is drawn only when that request answers.
     */
    private void initView() {
        title_page_name.setText(getString(R.string.hand_edit_goods_text));
        title_right_operate_text.setVisibility(View.GONE);
        title_back_image.setOnClickListener(this);
        AddPicImageView.setOnClickListener(this);
        info_edit_text.setOnClickListener(this);
        unit_edit_text.setOnClickListener(this);
        price_edit_text.setOnClickListener(this);
        video_operate.setOnClickListener(this);
        goods_save_operate_text.setOnClickListener(this);
        // Both extras are required: goodsType is used directly as the switch value, and goodsId is
        // parsed with Integer.valueOf, so it must be numeric.
        goodsId = getIntent().getStringExtra("GoodsId");
        goodsType = getIntent().getStringExtra("goodsType");
        storeGoods = new StoreGoods();
        // The same activity is passed for each constructor argument, since it implements every
        // callback interface used here.
        mGoodsNetHelper = new GoodsNetHelper(this, this,
                this, this, this);
        showLoadingDialog(getString(R.string.hand_net_loading_text));
        // A store record and a catalog record use different detail calls and save labels. Any
        // other goodsType starts no request, so the loading dialog stays on screen.
        switch (goodsType){
            case "storeGoods":
                mGoodsNetHelper.storeGoodsDetail(Integer.valueOf(goodsId));
                goods_save_operate_text.setText(getString(R.string.hand_save_text));
                break;
            case "Goods":
                mGoodsNetHelper.getGoodsDetail(Integer.valueOf(goodsId));
                goods_save_operate_text.setText(getString(R.string.hand_goods_save_and_recommend_text));
                break;
        }
    }

    /**
     * Closes the screen when a "goodsDataChanged" event arrives on the main thread. This activity
     * posts that event itself after a successful save and then calls finish, so the isFinishing
     * check avoids a second finish.
     */
    @Subscribe(tags = {@Tag("goodsDataChanged")}, thread = EventThread.MAIN_THREAD)
    public void pickGoods(String str) {
        if (!isFinishing()) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back_image:
                finish();
                break;
            // Dims the window to half opacity while the picture source popup is open. The dismiss
            // listener restores full opacity, however the popup closes.
            case R.id.AddPicImageView:
                WindowManager.LayoutParams lp = getWindow().getAttributes();
                lp.alpha = 0.5f;
                getWindow().setAttributes(lp);
                //实例化SelectPicPopupWindow
                menuWindow = new SelectPicPopupWindow(HandEditGoodsActivity.this, itemsOnClick);
                //显示窗口
                menuWindow.showAtLocation(AddPicImageView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
                menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

                    @Override
                    public void onDismiss() {
                        WindowManager.LayoutParams lp = getWindow().getAttributes();
                        lp.alpha = 1f;
                        getWindow().setAttributes(lp);
                    }
                });
                break;
            // Passes the current name, summary and category names to the info editor. The result
            // comes back under GOODS_INFO_REQUEST_CODE with the name under "storeGoodsName".
            case R.id.info_edit_text:
                intent = new Intent(this, EditGoodsInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("goodsName", storeGoods.getGoodsName());
                bundle.putString("goodsRecommendWord", storeGoods.getSummary());
                bundle.putString("mgCatName",storeGoods.getMgCatName());
                bundle.putString("mgSecondCatName",storeGoods.getMgSecondCatName());
                intent.putExtras(bundle);
                startActivityForResult(intent, GOODS_INFO_REQUEST_CODE);
                break;
            // Passes stock and unit values to the unit editor. The pieces-unit name travels under
            // the key "unitPicName" in both directions.
            case R.id.unit_edit_text:
                intent = new Intent(this, EditGoodsUnitActivity.class);
                Bundle unitBundle  = new Bundle();
                unitBundle.putInt("stock", storeGoods.getStock());
                unitBundle.putString("unitName", storeGoods.getUnitName());
                unitBundle.putString("unitPcs", storeGoods.getUnitPcs());
                unitBundle.putString("unitPicName", storeGoods.getUnitPcsName());
                unitBundle.putString("original", storeGoods.getOriginal());
                intent.putExtras(unitBundle);
                startActivityForResult(intent, GOODS_UNIT_REQUEST_CODE);
                break;
            // Minimum amount and freight are sent as strings built by concatenation. For example,
            // a freight price of 5.0 is sent as "5.0".
            case R.id.price_edit_text:
                intent = new Intent(this, EditGoodsPriceActivity.class);
                Bundle priceBundle  = new Bundle();
                priceBundle.putString("goodsPrice", storeGoods.getSalePrice());
                priceBundle.putString("goodsMinAmount", storeGoods.getMinAmount()+"");
                priceBundle.putString("goodsPostage", storeGoods.getFreightPrice()+"");
                intent.putExtras(priceBundle);
                startActivityForResult(intent, GOODS_PRICE_REQUEST_CODE);
                break;
            // Saves the record. New local pictures are uploaded first, and UploadPic2 sends the
            // record when the chain ends. Otherwise the record is sent at once with the keys of
            // the remaining server images.
            case R.id.goods_save_operate_text:
                showLoadingDialog(getString(R.string.hand_net_loading_text));
                // After an upload, PicParams holds only the keys of the new pictures, so existing
                // server images are not in the list that is sent.
                if (selectList.size() > 0) {
                    addVideo = false;
                    UploadPic(selectList.size());
                }
                else {
                    storeGoods.setMediaResources(MediaResources);
                    // Rebuilds the image keys from the entries still in MediaResources, so deleted
                    // images drop out. When the list is empty, the keys computed at load time
                    // remain in oldImageParams.
                    if (MediaResources.size() > 0) {
                        imagePath.clear();
                        initPicParamsData();
                    }
                    // PicParams is still empty unless an earlier upload chain set it. In that case
                    // the keys of the existing images are used.
                    if(TextUtils.isEmpty(PicParams)){
                        PicParams = oldImageParams;
                    }
                    // Only a catalog record passes its goodsId as the second argument; a store
                    // record passes an empty string.
                    if("Goods".equals(goodsType)) {
                        mGoodsNetHelper.addNewStoreGoods(storeGoods, goodsId, "IN", PicParams, "");
                    }
                    else{
                        mGoodsNetHelper.addNewStoreGoods(storeGoods, "", "IN", PicParams, "");
                    }
                }
                break;
            case R.id.video_operate:
                // When new pictures are picked, they are uploaded first with addVideo set, and
                // UploadPic2 then opens AddGoodsVideoActivity instead of saving.
                if (selectList.size() > 0) {
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    addVideo = true;
                    UploadPic(selectList.size());
                }
                else {
                    // The video entry was taken out of the list in initViewData, so it is added
                    // back to a copy of the list before storeGoods is passed on. If no video was
                    // found, nothing is added.
                    List<MediaResource> videoMediaResources = new ArrayList<>(MediaResources);
                    if (videoMediaResource != null) {
                        videoMediaResources.add(videoMediaResource);
                    }
                    storeGoods.setMediaResources(videoMediaResources);
                    intent = new Intent(HandEditGoodsActivity.this, EditGoodsVideoActivity.class);
                    Bundle videoBundle = new Bundle();
                    videoBundle.putParcelable("StoreGoods",storeGoods);
                    videoBundle.putString("PicParams",PicParams);
                    intent.putExtras(videoBundle);
                    startActivity(intent);
                }
                break;
        }
    }

    /**
     * A non-successful HTTP response only hides the dialog. A successful response with a non-zero
     * code, or with no data, shows the server message.
     */
    @Override
    public void onGoodsDetailSuccess(retrofit2.Response<Example<Goods>> response) {
        hideDialog();
        if (response.isSuccessful()) {
            if ((response.body().getCode() == 0)&&(response.body().getData()!=null)) {
                Goods goods = response.body().getData();
                reflectGoods(goods);
            }
            else{
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onGoodsDetailFailed() {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * Builds the StoreGoods used by this screen from a catalog Goods record, then draws the
     * screen. Category names and freight price are not set here. The media entries are appended to
     * MediaResources, which is then shared with storeGoods.
     */
    private void reflectGoods(Goods goods){
        storeGoods.setGoodsName(goods.getGoodsName());
        storeGoods.setGoodsIcon(goods.getGoodsIcon());
        // salePrice is kept as a string in StoreGoods, so the catalog value is converted by
        // concatenation.
        storeGoods.setSalePrice(goods.getSalePrice() + "");
        storeGoods.setInitPrice(goods.getInitPrice());
        storeGoods.setOriginal(goods.getOriginal());
        storeGoods.setUnitName(goods.getUnitName());
        storeGoods.setUnitPcs(goods.getUnitPcs());
        storeGoods.setUnitPcsName(goods.getUnitPcsName());
        // The stock field receives the mall stock.
        storeGoods.setStock(goods.getMallStock());
        storeGoods.setGoodsId(goods.getGoodsId());
        storeGoods.setSummary(goods.getSummary());
        storeGoods.setMinAmount(goods.getMinAmount());
        if((goods.getMediaResources()!=null)&&(goods.getMediaResources().size()>0))
        {
            for (MediaResources mediaResources : goods.getMediaResources()) {
                MediaResource mediaResource = new MediaResource();
                mediaResource.setThirdId(mediaResources.getThird_id());
                mediaResource.setBizType(mediaResources.getBiz_type());
                mediaResource.setBizSubType(mediaResources.getBiz_sub_type());
                // The business id is kept as a string, so it is converted by concatenation.
                mediaResource.setBizId(mediaResources.getBiz_id() + "");
                mediaResource.setMediaType(mediaResources.getMedia_type());
                mediaResource.setCover(mediaResources.getCover());
                mediaResource.setContent(mediaResources.getContent());
                mediaResource.setSort(mediaResources.getSort());
                MediaResources.add(mediaResource);
            }
            storeGoods.setMediaResources(MediaResources);
        }
        // Runs only after the record is filled, because it reads every displayed value and the
        // media list from storeGoods.
        initViewData();
    }

    /**
     * Writes every stored field into its text view, separates any video from the images, shows the
     * picture strip, and records the keys of the existing images.
     */
    private void initViewData(){
        goods_name_text.setText(storeGoods.getGoodsName());
        // The category line reads "first/second" when a second category exists, otherwise just the
        // first name.
        if(TextUtils.isEmpty(storeGoods.getMgSecondCatName())) {
            goods_type.setText(storeGoods.getMgCatName());
        } else {
            goods_type.setText(storeGoods.getMgCatName() + "/" + storeGoods.getMgSecondCatName());
        }
        goods_recommend_text.setText(storeGoods.getSummary());
        // Number and unit are joined with no space. For example, stock 20 with unit "box" shows
        // "20box".
        goods_stock_text.setText(storeGoods.getStock() + storeGoods.getUnitName());
        // For example, unitPcs "12", unitPcsName "pcs" and unitName "box" show "12pcs/box".
        goods_unit_text.setText(storeGoods.getUnitPcs() + storeGoods.getUnitPcsName() + "/" + storeGoods.getUnitName());
        goods_original_text.setText(storeGoods.getOriginal());
        goods_price_text.setText(getString(R.string.hand_goods_money_text, NumberUitls.kp2Num(storeGoods.getSalePrice())));
        goods_min_amount_text.setText(storeGoods.getMinAmount() + storeGoods.getUnitName());
        // A freight price of exactly 0 shows the free-postage text instead of an amount.
        if (storeGoods.getFreightPrice() == 0) {
            goods_postage_text.setText(getString(R.string.hand_postage_free_text));
        }
        else {
            goods_postage_text.setText(getString(R.string.hand_goods_money_text, String.valueOf(storeGoods.getFreightPrice())));
        }
        //设置视频
        for (int m = 0; m < storeGoods.getMediaResources().size(); m++) {
            // Removes each VIDEO entry that has a thirdId from the media list. The m-- step
            // re-checks the slot that the next entry shifts into. With two videos, both are
            // removed and the later one stays in videoMediaResource.
            if ("VIDEO".equals(storeGoods.getMediaResources().get(m).getMediaType()) && !TextUtils.isEmpty(storeGoods.getMediaResources().get(m).getThirdId())) {
                video_operate.setText(getString(R.string.goods_edit_video_title));
                videoMediaResource = storeGoods.getMediaResources().get(m);
                storeGoods.getMediaResources().remove(m);
                m--;
            }
        }
        //设置图片
        if(storeGoods.getMediaResources().size() > 0) {
            // Counts MediaResources after the video removal. The strip shows server images when
            // any remain; otherwise it shows the goods icon as the only, main picture.
            originalImageCount = MediaResources.size();
            add_image_tip.setVisibility(View.GONE);
            showLoadSelectedPic(storeGoods.getMediaResources());
        }
        else{
            showLoadSelectedPic(0, storeGoods.getGoodsIcon());
        }
        //获取之前的图片
        initPicParamsData();
    }

    /**
     * Appends object keys to imagePath without clearing it, so callers that rebuild the list clear
     * it first. Image entries come first; the goods icon is used only when no image key was found.
     */
    private void initPicParamsData(){
        if(storeGoods.getMediaResources()!=null) {
            for (int m = 0; m < storeGoods.getMediaResources().size(); m++) {
                // Only non-null IMAGE entries with a non-empty cover contribute a key.
                if ((storeGoods.getMediaResources().get(m) != null) && ("IMAGE".equals(storeGoods.getMediaResources().get(m).getMediaType())) && (!TextUtils.isEmpty(storeGoods.getMediaResources().get(m).getCover()))) {
                    // The key is the text after the first "com/" in the cover, so each cover must
                    // contain "com/". For example, a cover ending in "com/goods/a.jpg" gives
                    // "goods/a.jpg". Text after a second "com/" is dropped by the split.
                    String path = storeGoods.getMediaResources().get(m).getCover().split("com/")[1];
                    imagePath.add(path);
                }
            }
        }
        if (imagePath.size() == 0&&(!TextUtils.isEmpty(storeGoods.getGoodsIcon()))) {
            String path = storeGoods.getGoodsIcon().split("com/")[1];
            // Removes the OSS resize suffix that may be on the icon URL, so that the stored key
            // names the original object.
            if(path.contains("?x-oss-process=image/resize,w_400")){
                path = path.replace("?x-oss-process=image/resize,w_400","");
            }
            imagePath.add(path);
        }
        Gson gson = new Gson();
        // For example, keys "goods/a.jpg" and "goods/b.jpg" become ["goods/a.jpg","goods/b.jpg"].
        oldImageParams = gson.toJson(imagePath);
    }

    /**
     * Replaces storeGoods with the server record and points MediaResources at its media list, so
     * edits on either refer to the list that the getter returns.
     */
    @Override
    public void onStoreGoodsDetailSuccess(retrofit2.Response<Example<StoreGoods>> response) {
        hideDialog();
        if (response.isSuccessful()) {
            if ((response.body().getCode() == 0)&&(response.body().getData()!=null)) {
                storeGoods = response.body().getData();
                MediaResources = storeGoods.getMediaResources();
                initViewData();
            }
            else{
                MyUtil.Tosi(this, response.body().getMessage());
            }
        }
    }

    @Override
    public void onStoreGoodsDetailFailed() {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
    }

    /**
     * Handles the save response. For "addNewStoreGoods" with code 0, it shows the message, tells
     * subscribers that goods data changed, and closes the screen. Any other code or status only
     * shows the server message.
     */
    @Override
    public void onSuccess(retrofit2.Response<Example> response, String status) {
        hideDialog();
        if (response.isSuccessful()) {
            switch (status) {
                case "addNewStoreGoods":
                    if (response.body().getCode() == 0) {
                        MyUtil.Tosi(this, response.body().getMessage());
                        RxBus.get().post("goodsDataChanged", "goodsDataChanged");
                        finish();
                    }
                    else{
                        MyUtil.Tosi(this, response.body().getMessage());
                    }
                    break;
                default:
                    MyUtil.Tosi(this, response.body().getMessage());
                    break;
            }
        }
    }

    /**
     * Both branches show the same network error text, and the screen stays open so that the user
     * can retry.
     */
    @Override
    public void onFailed(String status) {
        hideDialog();
        switch (status){
            case "addNewStoreGoods":
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
            default:
                MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
                break;
        }
    }

    /**
     * Both add-goods callbacks close the screen. Success shows the server message and failure
     * shows the network error text.
     */
    @Override
    public void onAddGoodsSuccess(retrofit2.Response<Example<RecommendSuccessBean>> response) {
        MyUtil.Tosi(this,response.body().getMessage());
        finish();
    }

    @Override
    public void onAddGoodsFailed() {
        MyUtil.Tosi(this, getString(R.string.hand_net_error_text));
        finish();
    }

    /**
     * Results without RESULT_OK are ignored, so cancelling any editor leaves storeGoods unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // 188 is the request code given to PictureSelector in itemsOnClick. The picker was
                // seeded with the previous selection, so its result replaces selectList as a
                // whole.
                case 188:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    showSelectedPic(selectList);
                    break;
                case GOODS_INFO_REQUEST_CODE:
                    storeGoods.setGoodsName(data.getStringExtra("storeGoodsName"));
                    storeGoods.setSummary(data.getStringExtra("goodsRecommendWord"));
                    // A missing category id becomes -1.
                    storeGoods.setMgCatId(data.getIntExtra("mgCatId",-1));
                    storeGoods.setMgCatName(data.getStringExtra("mgCatName"));
                    storeGoods.setMgSecondCatId(data.getIntExtra("mgSecondCatId",-1));
                    storeGoods.setMgSecondCatName(data.getStringExtra("mgSecondCatName"));
                    // Local copies of the category names, used only to build the category line.
                    mgCatName = data.getStringExtra("mgCatName");
                    mgSecondCatName = data.getStringExtra("mgSecondCatName");
                    if(TextUtils.isEmpty(mgSecondCatName)) {
                        goods_type.setText(mgCatName);
                    }
                    else{
                        goods_type.setText(mgCatName + "/" + mgSecondCatName);
                    }
                    goods_name_text.setText(storeGoods.getGoodsName());
                    goods_recommend_text.setText(storeGoods.getSummary());
                    break;
                case GOODS_UNIT_REQUEST_CODE:
                    // A missing stock value becomes 0.
                    storeGoods.setStock(data.getIntExtra("stock",0));
                    storeGoods.setUnitName(data.getStringExtra("unitName"));
                    storeGoods.setUnitPcs(data.getStringExtra("unitPcs"));
                    storeGoods.setUnitPcsName(data.getStringExtra("unitPicName"));
                    storeGoods.setOriginal(data.getStringExtra("original"));
                    goods_stock_text.setText(storeGoods.getStock() + storeGoods.getUnitName());
                    goods_unit_text.setText(storeGoods.getUnitPcs() + storeGoods.getUnitPcsName() + "/" + storeGoods.getUnitName());
                    goods_original_text.setText(storeGoods.getOriginal());
                    break;
                case GOODS_PRICE_REQUEST_CODE:
                    // The price text shows the raw salePrice string from the editor, while
                    // initViewData formats the stored price through NumberUitls.kp2Num.
                    storeGoods.setInitPrice(data.getDoubleExtra("initPrice",0));
                    storeGoods.setSalePrice(data.getStringExtra("salePrice"));
                    storeGoods.setMinAmount(data.getIntExtra("minAmount",0));
                    storeGoods.setFreightPrice(data.getDoubleExtra("postage",0));
                    goods_price_text.setText(getString(R.string.hand_goods_money_text,data.getStringExtra("salePrice")));
                    goods_min_amount_text.setText(data.getIntExtra("minAmount",0) + storeGoods.getUnitName());
                    if (storeGoods.getFreightPrice() == 0) {
                        goods_postage_text.setText(getString(R.string.hand_postage_free_text));
                    }
                    else {
                        goods_postage_text.setText(getString(R.string.hand_goods_money_text, String.valueOf(storeGoods.getFreightPrice())));
                    }
                    break;
            }
        }
    }

    /**
     * Rebuilds the strip from the local picks, and the first one is marked as the main picture.
     * Each delete button removes its pick and rebuilds the strip, so the captured indexes always
     * match the current list positions.
     */
    private void showSelectedPic(List<LocalMedia> arr) {
        AddPicLayout.removeAllViews();
        for (int i = 0; i < arr.size(); i++) {
            int deleteIndex = i;
            final View view = LayoutInflater.from(this).inflate(R.layout.item_hand_goods_show_image, null);
            RelativeLayout image_view = (RelativeLayout) view.findViewById(R.id.image_view);
            ImageView delete_view = (ImageView) view.findViewById(R.id.delete_ImageView);
            TextView main_image = (TextView)view.findViewById(R.id.main_image);
            if(i ==0){
                main_image.setVisibility(View.VISIBLE);
            }
            else{
                main_image.setVisibility(View.GONE);
            }
            RoundAngleImageView1 show_view = (RoundAngleImageView1) view.findViewById(R.id.show_ImageView);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin=10;
            params.leftMargin=10;
            image_view.setLayoutParams(params);
            // The thumbnail is cut to the current size of the add-picture button.
            int imageWidth = AddPicImageView.getWidth();
            int imageHeight = AddPicImageView.getHeight();
            LocalMedia media = arr.get(i);
            String path;
            // The preview uses the compressed file when the picker compressed it, otherwise the
            // original file.
            if (media.isCompressed() || (media.isCut() && media.isCompressed())) {
                path = media.getCompressPath();
            } else {
                path = media.getPath();
            }
            show_view.setImageBitmap(ThumbnailUtils.extractThumbnail(BitmapFactory.decodeFile(path), imageWidth, imageHeight));
            AddPicLayout.addView(view);
            delete_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddPicLayout.removeAllViews();
                    // When the captured index is past the end, the last pick is removed instead.
                    if(deleteIndex < selectList.size()) {
                        selectList.remove(deleteIndex);
                    }
                    else{
                        selectList.remove(selectList.size()-1);
                    }
                    if(selectList.size()==0){
                        add_image_tip.setVisibility(View.VISIBLE);
                    }
                    // Rebuilding the strip re-creates every button with fresh indexes. An empty
                    // list leaves the strip empty with the add-image tip shown.
                    showSelectedPic(selectList);
                }
            });
        }
    }

    /**
     * Shows the goods icon as the only, main picture when no image entries exist. Deleting it
     * removes the view and, if one exists, an entry from MediaResources. The strip is not rebuilt.
     */
    private void showLoadSelectedPic(int i,String img) {
        AddPicLayout.removeAllViews();
        int deleteIndex = i;
            final View view = LayoutInflater.from(this).inflate(R.layout.hand_item_edit_show_image, null);
            RelativeLayout image_view = (RelativeLayout) view.findViewById(R.id.image_view);
            ImageView delete_view = (ImageView) view.findViewById(R.id.delete_ImageView);
            RoundAngleImageView1 show_view = (RoundAngleImageView1) view.findViewById(R.id.show_ImageView);
            TextView main_image = (TextView)view.findViewById(R.id.main_image);
            if(i ==0){
                main_image.setVisibility(View.VISIBLE);
            }
            else{
                main_image.setVisibility(View.GONE);
            }
            // The resize suffix asks OSS for an image 150 pixels wide for the small preview.
            Glide.with(HandEditGoodsActivity.this).load(img+"?x-oss-process=image/resize,w_150").into(show_view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin=10;
            params.leftMargin=10;
            image_view.setLayoutParams(params);
            AddPicLayout.addView(view);
            delete_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                        AddPicLayout.removeView(view);
                        // deleteIndex is the position passed in, which is 0 from the only caller.
                        // An entry is removed only when MediaResources has one.
                        if(deleteIndex<MediaResources.size()) {
                            MediaResources.remove(deleteIndex);
                        }
                        else if(MediaResources.size() > 0){
                            MediaResources.remove(MediaResources.size()-1);
                        }
                    if(MediaResources.size()==0){
                        add_image_tip.setVisibility(View.VISIBLE);
                    }
                }
            });
    }

    /**
     * Shows the server-side images. A delete removes the entry and rebuilds the strip, so each
     * deleteIndex matches the current list positions. When that index is past
     * the end, the last entry is removed instead.
     */
    private void showLoadSelectedPic(List<MediaResource> list) {
        AddPicLayout.removeAllViews();
        for (int i = 0; i < list.size(); i++) {
            final View view = LayoutInflater.from(this).inflate(R.layout.hand_item_edit_show_image, null);
            RelativeLayout image_view = (RelativeLayout) view.findViewById(R.id.image_view);
            ImageView delete_view = (ImageView) view.findViewById(R.id.delete_ImageView);
            RoundAngleImageView1 show_view = (RoundAngleImageView1) view.findViewById(R.id.show_ImageView);
            TextView main_image = (TextView)view.findViewById(R.id.main_image);
            if(i ==0){
                main_image.setVisibility(View.VISIBLE);
            }
            else{
                main_image.setVisibility(View.GONE);
            }
            // Each preview loads the entry content URL with the OSS 150-pixel-wide resize suffix.
            Glide.with(HandEditGoodsActivity.this).load(list.get(i).getContent()+"?x-oss-process=image/resize,w_150").into(show_view);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin=10;
            params.leftMargin=10;
            image_view.setLayoutParams(params);
            AddPicLayout.addView(view);
            // Captured per item. It stays correct because every delete rebuilds the strip with
            // fresh indexes.
            int deleteIndex = i;
            delete_view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AddPicLayout.removeView(view);
                    if(deleteIndex < MediaResources.size()) {
                        MediaResources.remove(deleteIndex);
                    }
                    else{
                        MediaResources.remove(MediaResources.size()-1);
                    }
                    if(MediaResources.size()==0){
                        add_image_tip.setVisibility(View.VISIBLE);
                    }
                    // Redraws from MediaResources, which after a load may be the same list that
                    // was passed in.
                    showLoadSelectedPic(MediaResources);
                }
            });
        }
    }

    /**
     * Created during field setup on the main thread, so its messages are handled there. This lets
     * the upload callbacks hide the dialog and show toasts.
     */
    private Handler handler = new Handler() {
        String msgS = "";
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Sent when the upload-token request fails or returns a non-zero code.
                case 22:
                    hideDialog();
                    msgS = (String) msg.obj;
                    MyUtil.Tosi(HandEditGoodsActivity.this,msgS);
                    break;
                // Sent when a file upload to OSS fails, which ends the upload chain.
                case 23:
                    hideDialog();
                    msgS = (String) msg.obj;
                    MyUtil.Tosi(HandEditGoodsActivity.this,msgS);
                    break;
            }
        }
    } ;

    /**
     * Turns the granted upload URIs into the JSON array sent as PicParams, in the same order as
     * the picked files. For example, two slots give ["uri0","uri1"]. It runs before any file is
     * uploaded.
     */
    private void getPicParams(BatchUpload bean){
        uploadPic = new String[bean.getList().size()];
        for(int m=0;m<bean.getList().size();m++){
            uploadPic[m] = bean.getList().get(m).getUri();
        }
        Gson gson = new Gson();
        PicParams = gson.toJson(uploadPic);
    }

    /**
     * Asks the server for `amount` upload slots, each with an object URI and a credential, for the
     * stored user id. Callers pass selectList.size(), so slot i belongs to pick i.
     */
    private void UploadPic(int amount){
        Map<String,Object> map = new HashMap<>();
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("amount", amount);
        Call<Example<BatchUpload>> call = HttpMethods.getInstance().getGitHubService().getImgListToken(map);
        call.enqueue(new retrofit2.Callback<Example<BatchUpload>>() {
            @Override
            public void onResponse(Call<Example<BatchUpload>> call, Response<Example<BatchUpload>> response) {
                // A successful reply with a non-empty list starts the chain at index 0. An empty
                // list does nothing further, and the loading dialog stays on screen.
                if(response.isSuccessful()&&(response.body().getCode()==0)) {
                    BatchUpload bean = response.body().getData();
                    if (bean.getList().size()>0) {
                        getPicParams(bean);
                        index = 0;
                        UploadPic2(bean);
                    }
                }
                else{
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
     * Uploads the pick at index to its granted URI. Each success increments index and calls this
     * method again, so the files go one at a time in order. After the last file, it opens the
     * video screen or saves the record, depending on addVideo.
     */
    private void UploadPic2(BatchUpload bean){
        // 创建ObjectMetadata用于设置头信息
        ObjectMetadata objectMeta = new ObjectMetadata();
        objectMeta.setContentType("application/octet-stream");
        // Sends the date supplied with the slots as the request Date header, which the server-made
        // credential belongs with.
        objectMeta.setHeader("Date", bean.getDate());
        if(index < bean.getList().size()) {
            // The local file is the picker's original path for that position, not the compressed
            // path used for the preview.
            PutObjectRequest put = new PutObjectRequest(bean.getBucket(), bean.getList().get(index).getUri(), selectList.get(index).getPath());
            put.setMetadata(objectMeta);

            // Returns the server-made credential for the current slot instead of signing locally.
            // index changes only after a success, so it still points to this file when the signer
            // runs.
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    return bean.getList().get(index).getCredential();
                }
            };

            // A new client is built for every file, using the endpoint returned with the slots.
            OSSClient oss = new OSSClient(getApplicationContext(), bean.getEndpoint(), credentialProvider);
            oss.asyncPutObject(put, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                @Override
                public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                    Log.d("PutObject", "UploadSuccess");

                    Log.d("ETag", result.getETag());
                    Log.d("RequestId", result.getRequestId());
                    // Advances to the next slot only after this upload has finished.
                    index++;
                    UploadPic2(bean);
                }

                @Override
                public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {

                    // 请求异常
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
                    // A failure leaves index at the failed file and does not send the record.
                    Message message = Message.obtain();
                    message.what = 23;
                    message.obj = getString(R.string.hand_goods_tip_23);
                    handler.sendMessage(message);
                }
            });
        }
        else{
            // The video path hides the dialog here. The save path leaves it to the
            // addNewStoreGoods callbacks.
            if(addVideo){
                hideDialog();
                intent = new Intent(HandEditGoodsActivity.this, AddGoodsVideoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("StoreGoods",storeGoods);
                bundle.putString("PicParams",PicParams);
                intent.putExtras(bundle);
                startActivity(intent);
            }else {
                // Same record-kind rule as the direct save in onClick: only a catalog record
                // passes its goodsId.
                if ("Goods".equals(goodsType)) {
                    mGoodsNetHelper.addNewStoreGoods(storeGoods, goodsId, "IN", PicParams, "");
                } else {
                    mGoodsNetHelper.addNewStoreGoods(storeGoods, "", "IN", PicParams, "");
                }
            }
        }

    }

    /**
     * 实现类，继承自PopupWindow
     *
     */
    public class SelectPicPopupWindow extends PopupWindow {

        /**
         * The two source options forward clicks to itemsOnClick; cancel only closes the popup.
         */
        private RelativeLayout paizhao, bendi, cancel;
        private View mMenuView;

        @SuppressWarnings("deprecation")
        public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_layout, null);
            //拍照
            paizhao = (RelativeLayout) mMenuView
                    .findViewById(R.id.paizhao);
            bendi = (RelativeLayout) mMenuView
                    .findViewById(R.id.bendi);
            //取消
            cancel = (RelativeLayout) mMenuView
                    .findViewById(R.id.cancel);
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
            this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            //设置SelectPicPopupWindow弹出窗体的高
            this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
            //设置SelectPicPopupWindow弹出窗体可点击
            this.setFocusable(true);
            //设置SelectPicPopupWindow弹出窗体动画效果
            this.setAnimationStyle(R.style.AnimBottom);
            //设置SelectPicPopupWindow弹出窗体的背景
            this.setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
            //mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The top of pop_layout marks where the visible menu begins inside the
                    // full-width content.
                    int height = mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y = (int) event.getY();
                    // Closes the popup when a touch is released above the menu. The listener
                    // always returns true, so it consumes every touch on the content.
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

    /**
     * Closes the popup first, then opens the picker for the chosen source. Both requests use code
     * 188 and pass selectList, so earlier picks stay selected.
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()){
                case R.id.paizhao:
                    // Camera capture of still images. The result is delivered to onActivityResult
                    // like a gallery pick.
                    PictureSelector.create(HandEditGoodsActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .maxSelectNum(5)// 最大图片选择数量 int
                            .minSelectNum(1)// 最小选择数量 int
                            .selectionMode(2)// 选择模式
                            .previewImage(true)// 是否可预览图片 true or false
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                            .previewEggs(false)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .forResult(188);//结果回调onActivityResult code
                    break;
                case R.id.bendi:
                    // Gallery pick of up to five images, compressed before they are returned, so
                    // each pick may carry a compressed path.
                    PictureSelector.create(HandEditGoodsActivity.this)
                            .openGallery(PictureMimeType.ofImage())// 只显示图片
                            .maxSelectNum(5)// 最大图片选择数量 int
                            .minSelectNum(0)// 最小选择数量 int
                            .imageSpanCount(5)// 每行显示个数 int
                            .selectionMode(2)// 选择模式
                            .previewImage(true)// 是否可预览图片 true or false
                            .compressGrade(3)// luban压缩档次
                            .isCamera(false)// 是否显示拍照按钮 true or false
                            .enableCrop(false)// 是否裁剪 true or false
                            .compress(true)// 是否压缩 true or false
                            .compressMode(1)// 压缩模式
                            .glideOverride(160, 160)// int glide 加载宽高，越小图片列表越流畅，但会影响列表图片浏览的清晰度
                            .hideBottomControls(false)// 是否显示uCrop工具栏 true or false
                            .isGif(false)// 是否显示gif图片 true or false
                            .selectionMedia(selectList)// 是否传入已选图片 List<LocalMedia> list
                            .previewEggs(true)//预览图片时 是否增强左右滑动图片体验(图片滑动一半即可看到上一张是否选中)
                            .compressMaxKB(300)//压缩最大值kb
                            .forResult(188);//结果回调onActivityResult code
                    break;
            }
        }
    };
}

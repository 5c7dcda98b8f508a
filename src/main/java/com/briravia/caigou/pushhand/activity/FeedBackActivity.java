/*
 * Collects a feedback message, a contact string and up to three images, then submits them through
 * SettingNetHelper, with this activity as the listener that receives the result. When images are
 * selected, submitting first asks the backend for one upload slot per image. It then uploads the
 * images to OSS one at a time through the shared index cursor, and commits only after the last
 * upload succeeds. The JSON array of object keys built from the slot list is sent with the text.
 * Failures on the upload path are routed through the handler, which closes the loading dialog and
 * shows a toast.
 */
package com.briravia.caigou.pushhand.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.briravia.caigou.adapter.GridImageAdapter;
import com.briravia.caigou.bean.BatchUpload;
import com.briravia.caigou.bean.BatchUploadChild;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.https.HttpMethods;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.helper.SettingNetHelper;
import com.briravia.caigou.utils.FullyGridLayoutManager;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.utils.PropertyConfig;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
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

public class FeedBackActivity extends BasePushActivity implements View.OnClickListener , NormalListener {
    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.description_text)
    TextView description_text;
    @ViewInject(R.id.feed_back_edit)
    EditText feed_back_edit;
    @ViewInject(R.id.feed_back_length_text)
    TextView feed_back_length_text;
    @ViewInject(R.id.feed_back_pic_recycler_view)
    RecyclerView feed_back_pic_recycler_view;
    @ViewInject(R.id.contact_text)
    TextView contact_text;
    @ViewInject(R.id.contact_edit)
    EditText contact_edit;
    @ViewInject(R.id.commit_feed_back)
    TextView commit_feed_back;
    /**
     * Built in initView with this activity as both context and NormalListener, so its result
     * arrives in onSuccess or onFailed below.
     */
    SettingNetHelper mSettingNetHelper;
    private GridImageAdapter adapter;
    /**
     * Replaced as a whole in onActivityResult. Position i here is paired with slot i of the
     * server's token list during upload, so the order of this list matters.
     */
    private List<LocalMedia> selectList = new ArrayList<>();
    SelectPicPopupWindow menuWindow;

    /**
     * Object keys taken from the token response, in the server's order.
     */
    private String []uploadPic;
    /**
     * Stays empty when no images were chosen. Otherwise it holds the keys as a JSON array, for
     * example ["k1","k2"] for two images.
     */
    private String feedBackPicParams="";
    /**
     * Cursor for the sequential upload. It is reset to 0 on each submit and advanced only after a
     * successful put. The signer of the current request also reads it.
     */
    private int index=0;
    /**
     * Code 22 means the token request failed and 23 means an OSS put failed. Both close the
     * loading dialog and show msg.obj, so obj must be a String or something with a useful
     * toString.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 22://上传图片获取token失败
                    hideDialog();
                    String msgS=(String)msg.obj;
                    MyUtil.Tosi(FeedBackActivity.this,msgS);
                    break;
                case 23://OSS批量上传图片失败
                    hideDialog();
                    MyUtil.Tosi(FeedBackActivity.this,msg.obj.toString());
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hand_feed_back_layout);
        x.view().inject(this);
        initView();
    }

    private void initView() {
        title_page_name.setText(getString(R.string.hand_feed_back_text));
        title_right_operate_text.setVisibility(View.GONE);
        SpannableString spannableString = new SpannableString(description_text.getText().toString());
        // Colors from character 4 to the end of the label. The label text needs at least four
        // characters, or setSpan rejects the range.
        spannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_D34841)), 4, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        description_text.setText(spannableString);
        SpannableString contactSpannableString = new SpannableString(contact_text.getText().toString());
        contactSpannableString.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.hand_color_D34841)), 4, contactSpannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        contact_text.setText(contactSpannableString);
        feed_back_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Shows the live character count, so typing "abc" displays 3. An empty field
                // displays 0.
                if(s.toString().length()!=0)
                {
                    feed_back_length_text.setText(""+s.toString().length());
                }else {
                    feed_back_length_text.setText("0");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        title_back_image.setOnClickListener(this);
        commit_feed_back.setOnClickListener(this);
        mSettingNetHelper = new SettingNetHelper(this,this);
        initViewData();
    }

    /**
     * 图片列表初始化
     */
    private void initViewData() {
        // Three-column grid for the picked images.
        FullyGridLayoutManager manager = new FullyGridLayoutManager(this, 3, GridLayoutManager.VERTICAL, false);
        feed_back_pic_recycler_view.setLayoutManager(manager);
        // The adapter calls onAddPicClickListener when its add tile is tapped. setSelectMax(3)
        // matches the picker limits below.
        adapter = new GridImageAdapter(this, onAddPicClickListener);
        // The adapter keeps this list instance. Because onActivityResult swaps selectList for a
        // new list, it must call setList again there.
        adapter.setList(selectList);
        adapter.setSelectMax(3);
        feed_back_pic_recycler_view.setAdapter(adapter);

    }
    private GridImageAdapter.onAddPicClickListener onAddPicClickListener = new GridImageAdapter.onAddPicClickListener() {
        @Override
        public void onAddPicClick() {
            // Dims the activity to half opacity while the picker popup is open. The dismiss
            // listener below restores full opacity, whether the popup closes through an item,
            // cancel or an outside tap.
            WindowManager.LayoutParams lp=getWindow().getAttributes();
            lp.alpha=0.5f;
            getWindow().setAttributes(lp);
            menuWindow = new SelectPicPopupWindow(FeedBackActivity.this,itemsOnClick);
            //显示窗口
            menuWindow.showAtLocation(FeedBackActivity.this.findViewById(R.id.add_pics_view), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            menuWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    WindowManager.LayoutParams lp=getWindow().getAttributes();
                    lp.alpha=1.0f;
                    getWindow().setAttributes(lp);
                }
            });
        }
    };
    /**
     * 为弹出窗口实现监听类
     */
    private View.OnClickListener itemsOnClick = new View.OnClickListener(){

        public void onClick(View v) {
            // Dismisses first, which also triggers the opacity restore, before launching the
            // picker.
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.paizhao:
                    // Camera capture. Passing selectList preselects the current images. The result
                    // comes back in onActivityResult under CHOOSE_REQUEST.
                    PictureSelector.create(FeedBackActivity.this)
                            .openCamera(PictureMimeType.ofImage())
                            .maxSelectNum(3) // 最大拍照数量
                            .minSelectNum(1) // 最小选择数量
                            .selectionMode(PictureConfig.MULTIPLE)// 多选
                            .previewImage(true)// 是否可预览大图
                            .isCamera(false)// 是否显示拍照按钮
                            .glideOverride(160, 160)// size大小
                            .selectionMedia(selectList)// 是否传入已选图片
                            .previewEggs(false)//预览图片时 是否增强左右滑动图片体验
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    break;
                case R.id.bendi:
                    // Gallery pick of up to three still images, compressed to at most 300 KB each.
                    // It returns through the same CHOOSE_REQUEST as the camera path.
                    PictureSelector.create(FeedBackActivity.this)
                            .openGallery(PictureMimeType.ofImage())// 图片
                            .maxSelectNum(3)// 最大图片选择数量
                            .minSelectNum(0)// 最小选择数量
                            .imageSpanCount(4)// 每行显示个数
                            .selectionMode(PictureConfig.MULTIPLE)// 多选
                            .previewImage(true)// 是否可预览图片
                            .compressGrade(3)// luban压缩档次
                            .isCamera(false)// 是否显示拍照按钮
                            .enableCrop(false)// 是否裁剪
                            .compress(true)// 是否压缩
                            .compressMode(1)// 压缩方式
                            .glideOverride(160,160)// 设置gilde加载图片大小int
                            .hideBottomControls(false)// 是否显示uCrop工具栏
                            .isGif(false)// 是否显示gif图片
                            .selectionMedia(selectList)// 是否传入已选图片
                            .previewEggs(true)//预览图片时 是否增强左右滑动图片体验
                            .compressMaxKB(300)//压缩最大值kb
                            .forResult(PictureConfig.CHOOSE_REQUEST);
                    break;
            }


        }

    };

    @Override
    public void onClick(View v) {
        switch (v.getId())
        {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.commit_feed_back:
                // The loading dialog opened here is closed by onSuccess or onFailed, or by the
                // handler on an upload failure.
                if(judgeCommitDate())
                {
                    showLoadingDialog(getString(R.string.hand_net_loading_text));
                    if(selectList.size()>0)
                    {
                        // Restarts the cursor so a resubmit after a partial failure uploads every
                        // image again from the first.
                        index=0;
                        // Requests exactly as many slots as there are selected images. The upload
                        // chain then runs UploadPic, UploadPic2 repeatedly, and finally
                        // commitFeedBack.
                        UploadPic(selectList.size());
                    }else {
                        // With no images, the commit goes out with feedBackPicParams as it
                        // currently stands.
                        commitFeedBack();
                    }
                }
                break;
        }

    }

    /**
     * Returns true only when both the feedback and contact fields are non-empty. Feedback is
     * checked first, so at most one toast appears.
     */
    private boolean judgeCommitDate() {
        boolean canCommit=false;
        if(TextUtils.isEmpty(feed_back_edit.getText().toString()))
        {
            MyUtil.Tosi(this,getString(R.string.hand_goods_tip_20));
        }else if(TextUtils.isEmpty(contact_edit.getText().toString()))
        {
            MyUtil.Tosi(this,getString(R.string.hand_goods_tip_21));
        }else {
            canCommit=true;
        }

        return canCommit;
    }

    @Override
    public void onSuccess(Response<Example> response, String status) {
        hideDialog();
        // A non-2xx response closes the dialog without a toast. A body with code 0 shows the
        // server message and closes the screen, while any other code shows the message and keeps
        // the form.
        if(response.isSuccessful())
        {
            MyUtil.Tosi(this,response.body().getMessage());
            if(response.body().getCode()==0)
            {
                finish();
            }
        }
    }

    @Override
    public void onFailed(String status) {
        hideDialog();
        MyUtil.Tosi(this,getString(R.string.hand_net_error_text));
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker leaves the previous selection and grid untouched.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case PictureConfig.CHOOSE_REQUEST:
                    // 图片选择结果回调
                    selectList = PictureSelector.obtainMultipleResult(data);
                    adapter.setList(selectList);
                    adapter.notifyDataSetChanged();
                    break;
            }
        }
    }
    private void getPicParams(BatchUpload bean)
    {
        // The array length equals the number of slots returned, which may differ from the number
        // of selected images.
        uploadPic=new String[bean.getList().size()];
        for (int i=0;i<bean.getList().size();i++)
        {
            uploadPic[i]= bean.getList().get(i).getUri();
        }
        Gson gson=new Gson();
        // Serialises the keys as a JSON string array, the form commitFeedBack passes as its third
        // argument.
        feedBackPicParams=gson.toJson(uploadPic);

    }
    private void UploadPic(int amount)
    {
        Map<String,Object> map=new HashMap<>();
        // Sends the stored user id and the image count so the server can issue that many keys and
        // credentials.
        map.put("userId", PropertyConfig.getInstance(this).getInt("USER_ID"));
        map.put("amount",amount);
        Call<Example<BatchUpload>> call= HttpMethods.getInstance().getGitHubService().getImgListToken(map);
        call.enqueue(new retrofit2.Callback<Example<BatchUpload>>() {
            @Override
            public void onResponse(Call<Example<BatchUpload>> call, Response<Example<BatchUpload>> response)
            {
                // Uploading starts only for a success code with a non-empty slot list. The keys
                // are recorded first, so they are ready when the chain reaches commitFeedBack.
                if(response.isSuccessful()&&response.body().getCode()==0)
                {
                    BatchUpload bean=response.body().getData();
                    if(bean.getList().size()>0)
                    {
                        getPicParams(bean);
                        UploadPic2(bean);
                    }

                }else {
                    Message message=Message.obtain();
                    message.what=22;
                    message.obj=getString(R.string.hand_goods_tip_22);
                    // Retrofit on Android delivers callbacks on the main thread, so the handler's
                    // UI code can run here directly.
                    handler.handleMessage(message);
                }
            }
            @Override
            public void onFailure(Call<Example<BatchUpload>> call, Throwable t) {
                Message message=Message.obtain();
                message.what=22;
                message.obj=getString(R.string.hand_goods_tip_22);
                handler.handleMessage(message);
            }
        });
    }

    private void UploadPic2(BatchUpload bean)
    {
        // Every put carries the date string from the token response. The server-issued credential
        // is presumably computed against this value.
        final ObjectMetadata objectMeta = new ObjectMetadata();
        objectMeta.setContentType("application/octet-stream");
        objectMeta.setHeader("Date",bean.getDate());
        // Recursion ends when the cursor reaches the slot count. For example, with two slots the
        // puts run for index 0 and 1, and then index 2 triggers the commit.
        if(index<bean.getList().size())
        {
            // Uploads the local file at selectList[index] under the server key at the same index.
            PutObjectRequest put = new PutObjectRequest(bean.getBucket(), bean.getList().get(index).getUri(),selectList.get(index).getPath());
            put.setMetadata(objectMeta);
            // Instead of signing locally, this returns the precomputed credential the server
            // issued for the current slot. It reads index when the signer is called.
            OSSCustomSignerCredentialProvider credentialProvider = new OSSCustomSignerCredentialProvider() {
                @Override
                public String signContent(String content) {
                    return bean.getList().get(index).getCredential();

                }
            };
            // A new client is built for each image, using the endpoint from the token response.
            OSSClient oss = new OSSClient(getApplicationContext(), bean.getEndpoint(), credentialProvider);
            oss.asyncPutObject(put,
                    new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
                        @Override
                        public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                            Log.d("PutObject", "UploadSuccess");
                            Log.d("ETag", result.getETag());
                            Log.d("RequestId", result.getRequestId());
                            // Advances the cursor and starts the next put only after this one
                            // completes, so the images upload strictly in sequence.
                            index++;
                            UploadPic2(bean);
                        }
                        @Override
                        public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                            if (clientExcepion != null) {
                                clientExcepion.printStackTrace();
                            }
                            if (serviceException != null) {
                                Log.e("ErrorCode", serviceException.getErrorCode());
                                Log.e("RequestId", serviceException.getRequestId());
                                Log.e("HostId", serviceException.getHostId());
                                Log.e("RawMessage", serviceException.getRawMessage());
                            }
                            // A failed put ends the chain. No commit is made, and the user sees
                            // the code-23 toast.
                            Message message=Message.obtain();
                            message.what=23;
                            message.obj=getString(R.string.hand_goods_tip_23);
                            // OSS回调不在主线程，需交给handler处理界面
                            handler.sendMessage(message);
                        }
                    });
        }else {
            commitFeedBack();
        }
    }
    private void commitFeedBack()
    {
        // Arguments go in the order contact, feedback text, image-key JSON. The reply reaches
        // onSuccess or onFailed.
        mSettingNetHelper.commitFeedBack(contact_edit.getText().toString(),feed_back_edit.getText().toString(),feedBackPicParams);
    }
    /**
     * Bottom popup offering camera capture, gallery pick or cancel. The camera and gallery items
     * share the listener passed in.
     */
    public class SelectPicPopupWindow extends PopupWindow {

        private View mMenuView;
        private RelativeLayout paizhao,bendi,cancel;

        /**
         * The context must be an Activity because the view is inflated from its layout inflater.
         */
        public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
            super(context);
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mMenuView = inflater.inflate(R.layout.popup_window_layout, null);
            paizhao=(RelativeLayout)mMenuView.findViewById(R.id.paizhao);
            bendi=(RelativeLayout)mMenuView.findViewById(R.id.bendi);
            cancel =(RelativeLayout)mMenuView.findViewById(R.id.cancel);
            cancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
//            设置按钮监听
            bendi.setOnClickListener(itemsOnClick);
            paizhao.setOnClickListener(itemsOnClick);
            setContentView(mMenuView);
            // Spans the full screen width and wraps its content height.
            setWidth(ActionBar.LayoutParams.FILL_PARENT);
            setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
            setFocusable(true);
            setAnimationStyle(R.style.AnimBottom);
            ColorDrawable dw=new ColorDrawable(-0x70000000);
            setBackgroundDrawable(getResources().getDrawable(R.drawable.hand_transparent_drawable));
            // 点击弹出内容以上的区域时关闭窗口
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    // The top of pop_layout marks where the visible menu begins. Releasing a touch
                    // above it closes the popup, and returning true consumes every touch on the
                    // root view.
                    int height=mMenuView.findViewById(R.id.pop_layout).getTop();
                    int y=(int)event.getY();
                    if(event.getAction()==MotionEvent.ACTION_UP){
                        if(y<height){
                            dismiss();
                        }
                    }
                    return true;
                }
            });

        }
    }




}

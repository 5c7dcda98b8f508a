package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.briravia.caigou.R;
import com.briravia.caigou.bean.Example;
import com.briravia.caigou.listener.NormalListener;
import com.briravia.caigou.pushhand.bean.EmpowerBean;
import com.briravia.caigou.pushhand.bean.StoreGoods;
import com.briravia.caigou.pushhand.helper.GoodsNetHelper;
import com.briravia.caigou.pushhand.helper.VideoNetHelper;
import com.briravia.caigou.utils.MyUtil;
import com.hwangjr.rxbus.RxBus;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

import retrofit2.Response;

/**
 * Last step of adding (or personalising) a shop goods: an optional video, then save and put on
 * sale. It gets the goods being built ("StoreGoods") and the uploaded pictures' JSON
 * ("PicParams") from HandAddGoodsActivity / HandEditGoodsActivity; a successful save posts
 * goodsDataChanged, which closes those screens too.
 *
 * A video is uploaded to Aliyun VOD: vod/upload grants the upload, then the VOD upload SDK sends
 * the file. This build has no VOD upload SDK, so after the grant the screen says the upload is not
 * available; without a video the goods are saved at once.
 */
public class AddGoodsVideoActivity extends BasePushActivity implements View.OnClickListener,
        NormalListener, VideoNetHelper.VideoEmpowerInterface {

    protected static final int REQUEST_CODE_VIDEO = 301;

    @ViewInject(R.id.title_back_image)
    ImageView title_back_image;
    @ViewInject(R.id.title_page_name)
    TextView title_page_name;
    @ViewInject(R.id.title_right_operate_text)
    TextView title_right_operate_text;
    @ViewInject(R.id.tv_pick_video)
    TextView tv_pick_video;
    @ViewInject(R.id.tv_video_name)
    TextView tv_video_name;

    protected StoreGoods storeGoods;
    protected String picParams;
    /**
     * The video picked on this screen; null while none is.
     */
    protected Uri videoUri;
    private String videoName;
    private long videoSize;

    protected GoodsNetHelper mGoodsNetHelper;
    private VideoNetHelper mVideoNetHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_goods_video);
        x.view().inject(this);
        storeGoods = getIntent().getParcelableExtra("StoreGoods");
        picParams = getIntent().getStringExtra("PicParams");
        mGoodsNetHelper = new GoodsNetHelper(this, this);
        mVideoNetHelper = new VideoNetHelper(this, this);
        initView();
    }

    protected void initView() {
        title_page_name.setText(R.string.screens_add_video_title);
        title_right_operate_text.setVisibility(View.VISIBLE);
        title_right_operate_text.setText(R.string.screens_save_on_sale);
        title_back_image.setOnClickListener(this);
        title_right_operate_text.setOnClickListener(this);
        tv_pick_video.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_back_image:
                finish();
                break;
            case R.id.tv_pick_video:
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("video/*");
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(intent, REQUEST_CODE_VIDEO);
                break;
            case R.id.title_right_operate_text:
                save();
                break;
        }
    }

    /**
     * With a picked video the upload is asked for first; otherwise the goods are saved with the
     * video id savedVideoId gives.
     */
    protected void save() {
        if (storeGoods == null) {
            return;
        }
        showLoadingDialog(getString(R.string.screens_saving));
        if (videoUri != null) {
            mVideoNetHelper.getEmpower(videoName, storeGoods.getGoodsName(), videoSize);
        } else {
            mGoodsNetHelper.addNewStoreGoods(storeGoods, "", "IN", picParams, savedVideoId());
        }
    }

    /**
     * Video id sent with a save that uploads nothing: none for a new goods.
     */
    protected String savedVideoId() {
        return "";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_VIDEO && resultCode == RESULT_OK && data != null && data.getData() != null) {
            videoUri = data.getData();
            readVideoInfo(videoUri);
            tv_video_name.setText(videoName);
        }
    }

    /**
     * Name and size of the picked file, as the content provider reports them.
     */
    private void readVideoInfo(Uri uri) {
        videoName = uri.getLastPathSegment();
        videoSize = 0;
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                    if (nameIndex >= 0 && cursor.getString(nameIndex) != null) {
                        videoName = cursor.getString(nameIndex);
                    }
                    if (sizeIndex >= 0) {
                        videoSize = cursor.getLong(sizeIndex);
                    }
                }
            } finally {
                cursor.close();
            }
        }
    }

    @Override
    public void onVideoEmpowerSuccess(Response<Example<EmpowerBean>> response, String type) {
        hideDialog();
        if (response.isSuccessful() && response.body() != null && response.body().getCode() == 0) {
            // The grant is there, but there is no VOD upload SDK to send the file with.
            MyUtil.Tosi(this, getString(R.string.screens_video_upload_unavailable));
        } else if (response.isSuccessful() && response.body() != null) {
            MyUtil.Tosi(this, response.body().getMessage());
        } else {
            MyUtil.Tosi(this, getString(R.string.screens_request_failed));
        }
    }

    @Override
    public void onVideoEmpowerFailed(String type) {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.screens_request_failed));
    }

    @Override
    public void onSuccess(Response<Example> response, String postJson) {
        hideDialog();
        if (response.isSuccessful() && response.body() != null) {
            MyUtil.Tosi(this, response.body().getMessage());
            if (response.body().getCode() == 0) {
                // Closes the goods editor below this screen as well.
                RxBus.get().post("goodsDataChanged", "goodsDataChanged");
                finish();
            }
        } else {
            MyUtil.Tosi(this, getString(R.string.screens_request_failed));
        }
    }

    @Override
    public void onFailed(String message) {
        hideDialog();
        MyUtil.Tosi(this, getString(R.string.screens_request_failed));
    }
}

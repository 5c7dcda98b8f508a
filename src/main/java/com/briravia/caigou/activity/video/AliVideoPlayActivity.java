package com.briravia.caigou.activity.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.app.BaseActivity;
import com.briravia.caigou.utils.MyUtil;
import com.briravia.caigou.weight.RoundAngleImageView;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * Player of a goods video ("videoId" = the Aliyun VOD id from the goods media). It looks the video
 * up with vod/play and shows its cover. Playback itself needs the Aliyun player SDK, which this
 * build does not have, so the screen says that playback is not available.
 */
public class AliVideoPlayActivity extends BaseActivity implements View.OnClickListener, VideoHepler.VideoPlayInfo {

    @ViewInject(R.id.iv_back)
    ImageView iv_back;
    @ViewInject(R.id.iv_cover)
    RoundAngleImageView iv_cover;

    private VideoHepler videoHepler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ali_video_play);
        x.view().inject(this);
        iv_back.setOnClickListener(this);
        videoHepler = new VideoHepler(this);
        String videoId = getIntent().getStringExtra("videoId");
        if (!TextUtils.isEmpty(videoId)) {
            videoHepler.getVideoInfo1(videoId, iv_cover);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
        }
    }

    @Override
    public void getVideoSucc(AliVideoBean aliVideoBean, RoundAngleImageView iv) {
        if (!TextUtils.isEmpty(aliVideoBean.getCover()) && !isFinishing() && !isDestroyed()) {
            Glide.with(this).load(aliVideoBean.getCover() + "?x-oss-process=image/resize,w_600").into(iv);
        }
    }

    @Override
    public void getVideoFail(String msg) {
        MyUtil.Tosi(this, msg);
    }
}

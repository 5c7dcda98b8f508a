package com.briravia.caigou.pushhand.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.video.AliVideoPlayActivity;
import com.briravia.caigou.pushhand.bean.MediaResource;

import org.xutils.view.annotation.ViewInject;

/**
 * Video step of editing a shop goods that may already have a video: HandEditGoodsActivity puts
 * the video entry back into the goods' media list before opening this screen (the entry is null
 * when the goods has none). The current video can be watched, removed, or replaced by a new one;
 * saving without a new video keeps the current one unless it was removed. The rest works as in
 * AddGoodsVideoActivity.
 */
public class EditGoodsVideoActivity extends AddGoodsVideoActivity {

    @ViewInject(R.id.rel_current_video)
    RelativeLayout rel_current_video;
    @ViewInject(R.id.iv_video_cover)
    ImageView iv_video_cover;
    @ViewInject(R.id.tv_play_video)
    TextView tv_play_video;
    @ViewInject(R.id.tv_delete_video)
    TextView tv_delete_video;

    /**
     * VOD id of the goods' current video; empty when it has none or it was removed here.
     */
    private String currentVideoId = "";

    @Override
    protected void initView() {
        super.initView();
        title_page_name.setText(R.string.screens_edit_video_title);
        tv_play_video.setOnClickListener(this);
        tv_delete_video.setOnClickListener(this);
        MediaResource video = findVideo();
        if (video != null) {
            currentVideoId = video.getThirdId();
            rel_current_video.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(video.getCover())) {
                Glide.with(this).load(video.getCover() + "?x-oss-process=image/resize,w_400").into(iv_video_cover);
            }
        } else {
            rel_current_video.setVisibility(View.GONE);
        }
    }

    /**
     * The goods' video entry (media type VIDEO with a VOD id), or null.
     */
    private MediaResource findVideo() {
        if (storeGoods == null || storeGoods.getMediaResources() == null) {
            return null;
        }
        for (MediaResource resource : storeGoods.getMediaResources()) {
            if (resource != null && "VIDEO".equals(resource.getMediaType()) && !TextUtils.isEmpty(resource.getThirdId())) {
                return resource;
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_play_video:
                Intent intent = new Intent(this, AliVideoPlayActivity.class);
                intent.putExtra("videoId", currentVideoId);
                startActivity(intent);
                break;
            case R.id.tv_delete_video:
                currentVideoId = "";
                rel_current_video.setVisibility(View.GONE);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected String savedVideoId() {
        return currentVideoId;
    }
}

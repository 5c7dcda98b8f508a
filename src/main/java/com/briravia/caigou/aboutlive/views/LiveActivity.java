package com.briravia.caigou.aboutlive.views;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.aboutlive.model.CurLiveInfo;
import com.briravia.caigou.app.BaseActivity;

import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * The live room picked in the live list (CurLiveInfo: title, host name and avatar), with the
 * watcher count passed as "watchNum". Watching the stream needs the Tencent iLive SDK, which this
 * build does not have, so the video area says that live playback is not available.
 */
public class LiveActivity extends BaseActivity implements View.OnClickListener {

    @ViewInject(R.id.iv_close)
    ImageView iv_close;
    @ViewInject(R.id.iv_host_head)
    ImageView iv_host_head;
    @ViewInject(R.id.tv_host_name)
    TextView tv_host_name;
    @ViewInject(R.id.tv_title)
    TextView tv_title;
    @ViewInject(R.id.tv_watch_count)
    TextView tv_watch_count;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        x.view().inject(this);
        iv_close.setOnClickListener(this);
        tv_title.setText(CurLiveInfo.getTitle());
        tv_host_name.setText(CurLiveInfo.getHostName());
        String watchNum = getIntent().getStringExtra("watchNum");
        if (!TextUtils.isEmpty(watchNum)) {
            tv_watch_count.setText(watchNum);
        }
        Glide.with(this).load(CurLiveInfo.getHostAvator() + "?x-oss-process=image/resize,w_150")
                .error(R.mipmap.icon_demand_head_default).into(iv_host_head);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;
        }
    }
}

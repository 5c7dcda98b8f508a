/*
 * Home page list header holding a horizontal recommendation carousel, a marquee, a VR entry image
 * and a looping loading animation. The base class's fillView triggers getView, which inflates the
 * layout, wires the click handlers and adds the header to the ListView; the other public methods
 * use the views found there, so getView must run first. setData refills dataList and the item
 * click handler reads it by position, while curVRUrl holds the VR address set by setVrPicAndUrl
 * for the VR entry click.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.briravia.caigou.R;
import com.briravia.caigou.activity.BuyerVersionVR;
import com.briravia.caigou.activity.GoodsDetailActivity;
import com.briravia.caigou.activity.WebViewActivity;
import com.briravia.caigou.adapter.HomeRecommendAdapter;
import com.briravia.caigou.bean.HomePageRecommend;
import com.briravia.caigou.weight.LxpAngleImageView;
import com.briravia.caigou.weight.MarqueeView;

import java.util.ArrayList;
import java.util.List;

public class HeaderChannelView extends AbsHeaderView<List<HomePageRecommend>> {
    private RecyclerView recycle;
    private HomeRecommendAdapter mAdapter;
    private List<HomePageRecommend> dataList = new ArrayList<>();
    private MarqueeView marquee_view;
    private LxpAngleImageView iv_vr;
    private FrameLayout frame_entry_vr;
    /**
     * Null until setVrPicAndUrl runs; while it is null or empty, a tap on the VR entry does
     * nothing.
     */
    private String curVRUrl = null;
    private ImageView progress_img;
    private AnimationDrawable mAnimation;
    private Context context;

    public HeaderChannelView(Context mActivity) {
        super(mActivity);
        context = mActivity;
    }

    @Override
    protected void getView(List<HomePageRecommend> data, ListView parent) {
        // Passing the ListView with attachToRoot false gives the view list-suitable layout params
        // without attaching it; addHeaderView at the end does the attaching.
        View view = mInflate.inflate(R.layout.home_goodlist_header, parent, false);
        recycle = (RecyclerView) view.findViewById(R.id.recycle);
        marquee_view = (MarqueeView) view.findViewById(R.id.marquee_view);
        progress_img = (ImageView) view.findViewById(R.id.progress_img);
        iv_vr = (LxpAngleImageView) view.findViewById(R.id.iv_vr);
        frame_entry_vr = (FrameLayout) view.findViewById(R.id.frame_entry_vr);

        // Twelve frames at 100 ms each make a 1.2 s cycle, repeated because one-shot is off; it
        // only runs once showAnim(true) starts it.
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_01), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_02), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_03), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_04), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_05), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_06), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_07), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_08), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_09), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_10), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_11), 100);
        mAnimation.addFrame(context.getResources().getDrawable(R.mipmap.loading_12), 100);
        mAnimation.setOneShot(false);
        progress_img.setBackground(mAnimation);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recycle.setLayoutManager(linearLayoutManager);
        mAdapter = new HomeRecommendAdapter(mActivity, dataList);
        recycle.setAdapter(mAdapter);
        // Must follow the adapter creation, since initViewEvent registers its item listener on
        // mAdapter.
        initViewEvent();
        parent.addHeaderView(view);

    }

    private void initViewEvent() {
        frame_entry_vr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(curVRUrl)) {
                    Intent intent = new Intent(context, BuyerVersionVR.class);
                    intent.putExtra("VR_URL", curVRUrl);
                    context.startActivity(intent);
                }
            }
        });

        mAdapter.setOnItemClickListener(new HomeRecommendAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (dataList.size() > 0) {
                    // Type 1 or 31 opens the web page given in targetValue, type 21 opens goods
                    // detail, and any other type is ignored.
                    if (dataList.get(position).getTargetType() == 1 || dataList.get(position).getTargetType() == 31) {
                        //H5跳转
                        Intent intent_h5 = new Intent(context, WebViewActivity.class);
                        //传类型和URL
                        intent_h5.putExtra("targetType", dataList.get(position).getTargetType());
                        intent_h5.putExtra("recommendUrl", dataList.get(position).getTargetValue());
                        context.startActivity(intent_h5);
                    } else if (dataList.get(position).getTargetType() == 21) {
                        //跳原生详情
                        Intent intent_goods_info = new Intent(context, GoodsDetailActivity.class);
                        // targetValue is parsed as the goods id, so "1024" becomes 1024; a
                        // non-numeric value makes Integer.valueOf throw NumberFormatException.
                        Integer goodsId = Integer.valueOf(dataList.get(position).getTargetValue());
                        intent_goods_info.putExtra("goodsId", goodsId);
                        context.startActivity(intent_goods_info);
                    }
                }
            }
        });

    }

    /**
     * When hidden, the marquee uses INVISIBLE, so it keeps its space in the header; the list is
     * only pushed and playback only started when isShow is true.
     */
    public void startMarquee(List<String> list, boolean isShow) {
        if (isShow) {
            marquee_view.setVisibility(View.VISIBLE);
            marquee_view.setData(context, list, 2);
            marquee_view.startPlay();
        } else {
            marquee_view.setVisibility(View.INVISIBLE);
        }
    }

    //加载VR图标并保存VR地址
    public void setVrPicAndUrl(String imgUrl, String vrUrl) {
        // Glide loads the image only when a context exists, but the VR address is stored either
        // way.
        if (context != null) {
            Glide.with(context).load(imgUrl).into(iv_vr);
        }
        curVRUrl = vrUrl;
    }

    /**
     * The isRunning checks keep a running animation from being restarted and a stopped one from
     * being stopped again; before getView, mAnimation is null and this does nothing.
     */
    public void showAnim(boolean isShow) {
        if (isShow) {
            if (mAnimation != null && !mAnimation.isRunning()) {
                mAnimation.start();
            }
        } else {
            if (mAnimation != null && mAnimation.isRunning()) {
                mAnimation.stop();
            }
        }
    }

    /**
     * The list instance given to the adapter in getView is refilled in place rather than replaced,
     * then the adapter is told to redraw; mAdapter is null until getView has run.
     */
    public void setData(List<HomePageRecommend> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
        mAdapter.notifyDataSetChanged();

    }
}

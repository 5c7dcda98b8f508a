/*
 * Load-more footer for a list: a hint text and a loading row with a looping frame animation,
 * inside a content view whose height and bottom margin can be changed. setState picks what is
 * shown for one of four states, while normal and loading switch the same two views directly
 * without touching the animation. hide and show collapse the content view to zero height or
 * restore it to wrap its content, and the bottom-margin methods read and set the extra space below
 * it.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

// SmoothListView的底部插件
public class SmoothListViewFooter extends LinearLayout {
    public final static int STATE_NORMAL = 0;//显示加载更多
    public final static int STATE_READY = 1;//松开加载更多
    public final static int STATE_LOADING = 2;//正在加载中...
    public final static int STATE_INIT = 3;//隐藏

    private Context mContext;

    private View mContentView;
    private TextView mHintView;
    private LinearLayout linear_loading;
    private ImageView progress_img;
    private AnimationDrawable mAnimation;

    public SmoothListViewFooter(Context context) {
        super(context);
        initView(context);
    }

    public SmoothListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The hint and the loading row are both hidden first, so each state starts with nothing shown.
     * STATE_READY then shows the release-to-load hint, STATE_LOADING shows the loading row and
     * starts the animation, and STATE_INIT leaves both hidden. Any other value, including
     * STATE_NORMAL, shows the load-more hint and stops the animation.
     */
    public void setState(int state) {
        linear_loading.setVisibility(GONE);
        mHintView.setVisibility(GONE);
        if (state == STATE_READY) {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText("松开加载更多");
        } else if (state == STATE_LOADING) {
            // Loading also forces the content view visible, which the other states do not change.
            mContentView.setVisibility(View.VISIBLE);
            linear_loading.setVisibility(VISIBLE);
            if (mAnimation != null && !mAnimation.isRunning()) {
                mAnimation.start();
            }
            // 显示进度
        } else if (state == STATE_INIT) {//提示和加载视图已在上面隐藏
        } else {
            mHintView.setVisibility(VISIBLE);
            mHintView.setText("加载更多");
            if (mAnimation != null && mAnimation.isRunning()) {
                mAnimation.stop();
            }
        }

    }

    public void setBottomMargin(int height) {
        // Negative heights are ignored, so this method never sets a margin below zero.
        if (height < 0) return;
        // The cast requires the content view's params to be LinearLayout.LayoutParams, which the
        // inner LayoutParams name refers to here.
        LayoutParams lp = (LayoutParams) mContentView
                .getLayoutParams();
        lp.bottomMargin = height;
        mContentView.setLayoutParams(lp);
    }

    public int getBottomMargin() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        return lp.bottomMargin;
    }

    public void normal() {
        mHintView.setVisibility(View.VISIBLE);
        linear_loading.setVisibility(View.GONE);
    }

    public void loading() {
        mHintView.setVisibility(View.GONE);
        linear_loading.setVisibility(View.VISIBLE);
    }

    public void hide() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        // A zero height collapses the content view while the footer view itself remains; show
        // undoes this.
        lp.height = 0;
        mContentView.setLayoutParams(lp);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) mContentView.getLayoutParams();
        lp.height = LayoutParams.WRAP_CONTENT;
        mContentView.setLayoutParams(lp);
    }

    private void initView(Context context) {
        mContext = context;
        LinearLayout moreView = (LinearLayout) LayoutInflater.from(mContext)
                .inflate(R.layout.smoothlistview_footer, null);
        addView(moreView);
        moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        mContentView = moreView
                .findViewById(R.id.smoothlistview_footer_content);
        linear_loading = (LinearLayout) moreView.findViewById(R.id.linear_loading);
        progress_img = (ImageView) moreView.findViewById(R.id.progress_img);
        mHintView = (TextView) moreView
                .findViewById(R.id.smoothlistview_footer_hint_textview);

        // Twelve frames at 100 ms each give a 1.2 s loop, repeated because one-shot is off; it is
        // set as the image background and started only by setState(STATE_LOADING).
        mAnimation = new AnimationDrawable();

        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_01), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_02), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_03), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_04), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_05), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_06), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_07), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_08), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_09), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_10), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_11), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(R.mipmap.loading_12), 100);
        mAnimation.setOneShot(false);

        progress_img.setBackground(mAnimation);
    }
}

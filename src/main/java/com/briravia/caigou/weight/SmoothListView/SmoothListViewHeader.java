/*
 * Builds the refresh header in code: an outer vertical layout holds mContainer, whose height
 * starts at 0 and is driven by setVisibleHeight, and mContainer holds a fixed-height row with a
 * small progress bar and a hint text. Bottom gravity on mContainer keeps that row against its
 * lower edge, so a partial height reveals the row from the bottom up. setState swaps the hint text
 * and shows the spinner only while refreshing.
 */
package com.briravia.caigou.weight.SmoothListView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

// SmoothListView的顶部插件: the pull-to-refresh header, built in code. Only its bottom part of
// the given visible height shows, so pulling the list down uncovers it.
public class SmoothListViewHeader extends LinearLayout {
    /**
     * Values for setState; any other value is shown like STATE_NORMAL.
     */
    public final static int STATE_NORMAL = 0;//下拉刷新
    public final static int STATE_READY = 1;//松开刷新
    public final static int STATE_REFRESHING = 2;//正在刷新

    private LinearLayout mContainer;
    private TextView mHintView;
    private ProgressBar mProgressBar;
    private int mContentHeight;

    public SmoothListViewHeader(Context context) {
        super(context);
        initView(context);
    }

    public SmoothListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        // 60dp in px, truncated: at density 2.75 this is 165.
        mContentHeight = (int) (60 * density);
        setOrientation(VERTICAL);

        mContainer = new LinearLayout(context);
        mContainer.setOrientation(VERTICAL);
        mContainer.setGravity(Gravity.BOTTOM);
        // Starts at height 0, so the header takes no space until it is pulled.
        addView(mContainer, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        LinearLayout content = new LinearLayout(context);
        content.setGravity(Gravity.CENTER);
        mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mProgressBar.setVisibility(View.GONE);
        content.addView(mProgressBar);
        mHintView = new TextView(context);
        mHintView.setPadding((int) (8 * density), 0, 0, 0);
        content.addView(mHintView);
        mContainer.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, mContentHeight));
        setState(STATE_NORMAL);
    }

    public void setState(int state) {
        mProgressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            mHintView.setText("松开刷新数据");
        } else if (state == STATE_REFRESHING) {
            mHintView.setText("正在加载...");
        } else {
            mHintView.setText("下拉刷新");
        }
    }

    public void setVisibleHeight(int height) {
        LayoutParams lp = (LayoutParams) mContainer.getLayoutParams();
        // Negative heights become 0; passed through, -1 or -2 would be read as MATCH_PARENT or
        // WRAP_CONTENT.
        lp.height = Math.max(height, 0);
        mContainer.setLayoutParams(lp);
    }

    public int getVisibleHeight() {
        // Returns the height last set, not the measured one; 0 before any call.
        return mContainer.getLayoutParams().height;
    }

    /**
     * Height of the hint row; pulling further than this arms the refresh.
     */
    public int getContentHeight() {
        return mContentHeight;
    }
}

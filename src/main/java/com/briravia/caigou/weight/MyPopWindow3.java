/*
 * A full-screen popup that shows a title and two buttons, with all three texts passed to the
 * constructor. The constructor inflates item_tip_dialog3, makes the window fill the screen with a
 * transparent background, then calls initView, which fills the texts and calls initEvent to wire
 * the clicks. The sure and cancel clicks only forward to the listeners set through the setters and
 * do not close the window, so the caller must call dismiss itself. A tap on rel_outside closes the
 * window. showPopupWindow toggles it: it shows the window centred, or dismisses it if it is
 * already showing.
 */
package com.briravia.caigou.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

public class MyPopWindow3 extends PopupWindow{
    private TextView tv_cancel, tv_sure, tv_title;
    private RelativeLayout rel_outside;
    private LinearLayout linear_pop;

    /**
     * The listeners are read when a click happens, not when the views are wired, so the setters
     * may be called before or after construction.
     */
    private onSureOnclickListener sureOnclickListener;
    private onCancelOnclickListener cancelOnclickListener;
    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener) {
        this.cancelOnclickListener = cancelOnclickListener;
    }
    public void setSureOnclickListener(onSureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }
    private String title,cancel,sure;

    public MyPopWindow3(Activity context,String title,String cancel,String sure){
        // These fields must be assigned before initView runs, because initView copies them into
        // the TextViews.
        this.title=title;
        this.cancel=cancel;
        this.sure=sure;

        View contentView = ((LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.item_tip_dialog3, null);
        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();
        // 设置弹出窗体的View
        this.setContentView(contentView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体可点击
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        // 刷新状态
        this.update();
        // 实例化一个ColorDrawable颜色为全透明
        ColorDrawable dw = new ColorDrawable(0x00000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // initView needs contentView already inflated, and it finds every view inside that layout.
        initView(contentView);
    }

    private void initView(View v) {

        rel_outside =  v.findViewById(R.id.rel_outside);
        linear_pop =  v.findViewById(R.id.linear_pop);
        tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_sure = v.findViewById(R.id.tv_sure);
        tv_title =  v.findViewById(R.id.tv_title);

        tv_title.setText(title);
        tv_cancel.setText(cancel);
        tv_sure.setText(sure);

        initEvent();
    }

    public void setTitle(String title){

    }

    private void initEvent() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, a tap does nothing and the popup stays open.
                if (sureOnclickListener != null) {
                    sureOnclickListener.onSureClick();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOnclickListener != null) {
                    cancelOnclickListener.onCancelClick();
                }
            }
        });
        // If rel_outside fills the window, any tap that doesn't land on a clickable child such as
        // linear_pop reaches this handler and closes the popup.
        rel_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Setting any listener makes linear_pop clickable, so taps inside the dialog box are used
        // up here and never reach rel_outside's dismiss handler.
        linear_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止父控件的点击事件对子控件造成影响
            }
        });
    }

    /**
     * A second call while the popup is showing closes it instead of showing it again.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            // 在父控件中居中显示popupwindow
            showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
    public interface onSureOnclickListener {
        void onSureClick();
    }

    public interface onCancelOnclickListener {
        void onCancelClick();
    }
}

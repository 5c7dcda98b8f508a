/*
 * A full-screen confirmation popup like MyPopWindow, except the caller also supplies the tip text
 * and both button labels. The constructor stores the four strings, inflates the layout and
 * configures the window to fill the parent, be focusable and outside-touchable, with a transparent
 * background. initView binds the views, writes the four strings into them and calls initEvent to
 * wire clicks. Sure and cancel only call the optional callbacks and do not close the window. Taps
 * outside the inner panel dismiss it, and showPopupWindow toggles between showing and dismissing.
 */
package com.briravia.caigou.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

public class MyPopWindow2 extends PopupWindow {
    private TextView tv_cancel, tv_sure, tv_title,tv_tip;
    private RelativeLayout rel_outside;
    private LinearLayout linear_pop;
    /**
     * Callbacks are looked up when a click happens, so setting them any time before the tap works;
     * a null callback makes the click a no-op.
     */
    private onCancelOnclickListener cancelOnclickListener;
    private onSureOnclickListener sureOnclickListener;

    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener) {
        this.cancelOnclickListener = cancelOnclickListener;
    }

    public void setSureOnclickListener(onSureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }

    private String title;

    private String tip;
    private String cancel;
    private String sure;

    /**
     * All four strings must be stored before initView runs, since it copies them straight into the
     * text views.
     */
    public MyPopWindow2(Activity context, String title,String tip, String cancel,String sure) {
        this.title = title;
        this.tip=tip;
        this.cancel=cancel;
        this.sure=sure;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View contentView = inflater.inflate(R.layout.item_tip_dialog2, null);

        int h = context.getWindowManager().getDefaultDisplay().getHeight();
        int w = context.getWindowManager().getDefaultDisplay().getWidth();

        this.setContentView(contentView);
        // Both dimensions fill the parent so rel_outside spans the screen and receives taps
        // outside the panel.
        this.setWidth(LinearLayout.LayoutParams.FILL_PARENT);
        this.setHeight(LinearLayout.LayoutParams.FILL_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();

        // A transparent, non-null background lets PopupWindow handle outside touches and the back
        // key on older Android versions.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        initView(contentView);
    }


    private void initView(View v) {
        rel_outside = (RelativeLayout) v.findViewById(R.id.rel_outside);
        linear_pop = (LinearLayout) v.findViewById(R.id.linear_pop);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) v.findViewById(R.id.tv_sure);
        tv_title = (TextView) v.findViewById(R.id.tv_title);
        tv_tip= (TextView) v.findViewById(R.id.tv_tip);

        // A null string shows as empty text, so any of the four labels can be left blank.
        tv_title.setText(title);
        tv_tip.setText(tip);
        tv_cancel.setText(cancel);
        tv_sure.setText(sure);
        initEvent();
    }

    public void setTitle(String title) {
    }

    /**
     * Wired once from initView; each handler reads its field when clicked, not when registered.
     */
    private void initEvent() {
        tv_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (sureOnclickListener != null) {
                    sureOnclickListener.onSureClick();
                }

            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (cancelOnclickListener != null) {
                    cancelOnclickListener.onCancelClick();
                }
            }
        });
        // Tapping anywhere on the outer layout closes the popup.
        rel_outside.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyPopWindow2.this.dismiss();
            }
        });

        // 拦截弹框内容区域的点击，避免触发外部区域的关闭
        linear_pop.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                return;
            }
        });

    }

    /**
     * Toggles the popup: shown centred with a 0,0 offset when hidden, dismissed when already
     * showing.
     */
    public void showPopupWindow(View parent) {

        if (!this.isShowing()) {
            // 在父视图中居中显示popupwindow
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }

    /**
     * Called on a cancel tap; closing the popup is left to the implementer.
     */
    public interface onCancelOnclickListener {
        public void onCancelClick();
    }

    /**
     * Called on a sure tap; closing the popup is left to the implementer.
     */
    public interface onSureOnclickListener {
        public void onSureClick();
    }

}

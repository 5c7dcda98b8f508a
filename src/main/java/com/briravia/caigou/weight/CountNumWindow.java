/*
 * Full-screen, transparent popup that shows a title, an editable quantity and cancel/confirm
 * buttons, with all texts fixed when the window is built. The constructor stores the strings, sets
 * the window properties, then calls initView, which fills the views and calls initEvent to wire
 * the clicks. Confirm and cancel only forward to listeners the caller sets, while a tap on the
 * outer layer dismisses the window. Callers read the entered quantity through the static
 * getCurNum, which reads the EditText of the most recently built window. showPopupWindow toggles
 * between showing the window centred and dismissing it.
 */
package com.briravia.caigou.weight;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

public class CountNumWindow extends PopupWindow {

    private TextView tv_cancel,tv_sure,tv_title;
    private onCancelOnclickListener cancelOnclickListener;
    private onSureOnclickListener sureOnclickListener;
    private RelativeLayout rel_outside;
    private LinearLayout linear_pop;
    /**
     * Static, so every instance shares one reference: each new window replaces it, and getCurNum
     * reads only the field of the newest window.
     */
    private static EditText edit_num;
    private String title,cancel,sure,num;


    public void setTitle(String title) {
    }

    /**
     * The callbacks carry no value; a handler reads the quantity through getCurNum and must
     * dismiss the window itself, since these clicks don't close it.
     */
    public interface onCancelOnclickListener{
        void onCancelClick();
    }
    public interface onSureOnclickListener{
        void onSureClick();
    }


    public void setCancelOnclickListener(onCancelOnclickListener cancelOnclickListener){
        this.cancelOnclickListener = cancelOnclickListener;
    }
    public void setSureOnclickListener(onSureOnclickListener sureOnclickListener) {
        this.sureOnclickListener = sureOnclickListener;
    }

    /**
     * The strings are stored before initView runs because initView copies them into the views; num
     * seeds the edit field.
     */
    public CountNumWindow(Activity context, String title, String cancel, String sure, String num) {
        this.title = title;
        this.cancel = cancel;
        this.sure =sure;
        this.num = num;

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = inflater.inflate(R.layout.item_count_choose_pop, null);

        int  screenHeight = context.getWindowManager().getDefaultDisplay().getHeight();
        int screenWidth = context.getWindowManager().getDefaultDisplay().getWidth();
        this.setContentView(contentView);
        // Matching the parent in both directions makes the transparent window cover the screen, so
        // rel_outside receives every tap around the popup body.
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        // Focusable lets the EditText take keyboard input; outside-touchable lets touches outside
        // the window dismiss it.
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background, so only the inflated layout's own drawing is visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
        initView(contentView);
    }

    private void initView(View v) {
        rel_outside = (RelativeLayout) v.findViewById(R.id.rel_outside);
        linear_pop = (LinearLayout) v.findViewById(R.id.linear_pop);
        tv_cancel = (TextView) v.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) v.findViewById(R.id.tv_sure);
        tv_title = (TextView)v.findViewById(R.id.tv_title);
        edit_num = (EditText)v.findViewById(R.id.edit_num);

        tv_title.setText(title);
        tv_cancel.setText(cancel);
        tv_sure.setText(sure);
        edit_num.setText(num);

        initEvent();
    }

    /**
     * Trims the text and turns an empty result into "0", e.g. "  " gives "0" and " 12 " gives
     * "12"; the text is not parsed, so non-numeric input is returned unchanged. A window must have
     * been built first, or edit_num is still null.
     */
    public static String getCurNum(){
        String curNum = edit_num.getText().toString().trim();
        if (TextUtils.isEmpty(curNum)){
            curNum = "0";
        }
        return curNum;
    }

    private void initEvent() {
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sureOnclickListener != null){
                    sureOnclickListener.onSureClick();
                }
            }
        });
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelOnclickListener != null){
                    cancelOnclickListener.onCancelClick();
                }
            }
        });
        // A tap on the outer layer dismisses the window without calling the cancel listener.
        rel_outside.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });
        // Swallow clicks on the popup body so they don't reach the outside layer
        linear_pop.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
    }

    /**
     * Toggles: the first call shows the window centred on the screen, and a call while it is
     * showing dismisses it.
     */
    public void showPopupWindow(View parent) {
        if (!this.isShowing()) {
            this.showAtLocation(parent, Gravity.CENTER, 0, 0);
        } else {
            this.dismiss();
        }
    }
}

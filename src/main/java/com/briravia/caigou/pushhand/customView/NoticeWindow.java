/*
 * Full-screen confirmation popup over an Activity. It inflates a tip layout, fills the title and
 * both button labels from the constructor arguments, and wires the taps. A tap on the outer area
 * or on the cancel button only dismisses the popup. The confirm button dismisses it and then
 * finishes the Activity that was passed in.
 */
package com.briravia.caigou.pushhand.customView;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briravia.caigou.R;

public class NoticeWindow extends PopupWindow {

    private RelativeLayout rel_outside;
    private LinearLayout linear_pop;
    private TextView tv_cancel,tv_sure,tv_title;

    public NoticeWindow(final Activity activity, String title, String cancelStr, String sureStr) {

        View v = LayoutInflater.from(activity).inflate(R.layout.item_pop_push_tip, null);
        rel_outside = v.findViewById(R.id.rel_outside);
        linear_pop = v.findViewById(R.id.linear_pop);
        tv_cancel = v.findViewById(R.id.tv_cancel);
        tv_sure = v.findViewById(R.id.tv_sure);
        tv_title = v.findViewById(R.id.tv_title);
        tv_title.setText(title);
        tv_cancel.setText(cancelStr);
        tv_sure.setText(sureStr);

        rel_outside.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Giving the inner panel its own click listener makes it consume taps inside the dialog,
        // so those taps never reach the outer layer's dismiss listener.
        linear_pop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                return;
            }
        });

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                     // The popup is dismissed before the host screen closes; activity is declared
                     // final so this anonymous listener can capture it.
                     dismiss();
                    activity.finish();
            }
        });

        this.setContentView(v);
        // MATCH_PARENT in both directions lets the layout cover the whole window, so any tap that
        // misses the panel lands on the outer layer.
        this.setWidth(RecyclerView.LayoutParams.MATCH_PARENT);
        this.setHeight(RecyclerView.LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        this.setOutsideTouchable(true);
        this.update();
        // A fully transparent background drawable lets the popup react to outside touches and the
        // back key while adding nothing visible.
        ColorDrawable dw = new ColorDrawable(0x00000000);
        this.setBackgroundDrawable(dw);
    }
}

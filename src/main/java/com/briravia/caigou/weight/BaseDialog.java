/*
 * Builds a message dialog entirely in code. The Builder collects settings through chained setters,
 * and create lays out a vertical LinearLayout with the message above a right-aligned button row.
 * Both buttons share one listener that only dismisses, so a listener given to setOnDismissListener
 * fires for either button, and also for back-key and outside-touch cancels. Unless a setter
 * changes them, the cancel button is shown, the dialog is cancelable and an outside touch closes
 * it.
 */
package com.briravia.caigou.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Message dialog with a "确定" button and an optional "取消" button; both only close it. Built
 * through {@link Builder}.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String message;
        private boolean negativeBtnShow = true;
        private boolean cancelable = true;
        private boolean touchOutsideCancle = true;
        /**
         * Null leaves the dialog without a dismiss listener.
         */
        private DialogInterface.OnDismissListener onDismissListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setNegativeBtnShow(boolean negativeBtnShow) {
            this.negativeBtnShow = negativeBtnShow;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setTouchOutsideCancle(boolean touchOutsideCancle) {
            this.touchOutsideCancle = touchOutsideCancle;
            return this;
        }

        public Builder setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
            this.onDismissListener = onDismissListener;
            return this;
        }

        public BaseDialog create() {
            final BaseDialog dialog = new BaseDialog(context);
            // Must come before setContentView; window features cannot be requested once content
            // has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Converts 20dp to pixels: at density 3.0, pad is 60px and the bottom gets 30px.
            int pad = (int) (20 * context.getResources().getDisplayMetrics().density);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(pad, pad, pad, pad / 2);

            TextView messageView = new TextView(context);
            // A null message leaves the text view empty.
            messageView.setText(message);
            messageView.setTextSize(16);
            root.addView(messageView);

            LinearLayout buttons = new LinearLayout(context);
            // END aligns the buttons to the trailing edge, which is the right edge in
            // left-to-right layouts.
            buttons.setGravity(Gravity.END);
            View.OnClickListener close = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            };
            // The cancel button is added first, so it sits before the confirm button.
            if (negativeBtnShow) {
                Button negative = new Button(context);
                negative.setText("取消");
                negative.setOnClickListener(close);
                buttons.addView(negative);
            }
            Button positive = new Button(context);
            positive.setText("确定");
            positive.setOnClickListener(close);
            buttons.addView(positive);
            root.addView(buttons);

            dialog.setContentView(root);
            // Settings are copied onto the dialog only here, so setters called after create do not
            // change a dialog that is already built.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(touchOutsideCancle);
            dialog.setOnDismissListener(onDismissListener);
            // The dialog is returned unshown; the caller must call show().
            return dialog;
        }
    }
}

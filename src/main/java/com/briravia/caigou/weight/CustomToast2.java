/*
 * Single-line version of CustomToast: it inflates its own layout, puts first into the one TextView
 * and shows the result as a short toast centred on the screen.
 */
package com.briravia.caigou.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.briravia.caigou.R;

public class CustomToast2 {
    private static TextView tv_first;

    public static void showToast(Context context, String first) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.custom_toast2, null);

        tv_first = (TextView) toastRoot.findViewById(R.id.tv_first);
        tv_first.setText(first);

        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();

        // Zero x and y offsets keep the toast exactly at the centre of the screen.
        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }
}

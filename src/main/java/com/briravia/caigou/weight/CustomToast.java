/*
 * Shows a short toast, centred on the screen, built from a custom layout with two text lines,
 * first and second. Each call inflates a new view and builds a new Toast; only the static TextView
 * fields are shared, and each call overwrites them.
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

public class CustomToast {
    private static TextView tv_first, tv_second;

    public static void showToast(Context context, String first, String second) {
        View toastRoot = LayoutInflater.from(context).inflate(R.layout.custom_toast, null);

        tv_first = (TextView) toastRoot.findViewById(R.id.tv_first);
        tv_second = (TextView) toastRoot.findViewById(R.id.tv_second);

        tv_first.setText(first);
        tv_second.setText(second);

        // A Toast built with new and given a view through setView shows the inflated layout
        // instead of the default text toast; centre gravity with zero offsets puts it in the
        // middle of the screen.
        Toast toastStart = new Toast(context);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        int height = wm.getDefaultDisplay().getHeight();

        toastStart.setGravity(Gravity.CENTER, 0, 0);
        toastStart.setDuration(Toast.LENGTH_SHORT);
        toastStart.setView(toastRoot);
        toastStart.show();
    }
}

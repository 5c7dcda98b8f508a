package com.briravia.caigou.weight;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.briravia.caigou.R;

/**
 * 生成 Toast类；实现自定义 toast
 */

public class MyToast {
    /**
     * Creating the object shows the toast at once; the text comes from the toast_custom layout.
     */
    public MyToast(Context context) {
        Toast toast = new Toast(context);

        toast.setDuration(Toast.LENGTH_SHORT);
        //绑定布局
        View view = View.inflate(context, R.layout.toast_custom, null);
        toast.setView(view);
        //设置 setGravity
        //setGravity(int gravity, int xOffset, int yOffset)
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

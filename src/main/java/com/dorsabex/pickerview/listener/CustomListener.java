/*
 * Callback that is handed a View so the caller can set up a custom picker layout.
 */
package com.dorsabex.pickerview.listener;

import android.view.View;

/**
 * 自定义布局接口
 */

public interface CustomListener {
     void customLayout(View v);
}

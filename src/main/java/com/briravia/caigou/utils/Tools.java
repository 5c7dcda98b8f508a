/*
 * Reports whether external storage is mounted by comparing Environment's state with MEDIA_MOUNTED;
 * every other state gives false.
 */
package com.briravia.caigou.utils;

import android.os.Environment;

public class Tools
{
    /**
     * 检测设备是否存在SDCard的工具方法
     */
    public static boolean hasSdcard()
    {
        String state = Environment.getExternalStorageState();
        if(state.equals(Environment.MEDIA_MOUNTED))
        {
            // 有存储的SDCard
            return true;
        }
        else
        {
            return false;
        }
    }
}

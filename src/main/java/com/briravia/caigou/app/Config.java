/*
 * Holds app-wide settings as mutable static fields, namely endpoint addresses, debug switches and
 * a network timeout, plus a helper that maps a language code to a locale tag.
 */
package com.briravia.caigou.app;

import android.text.TextUtils;

import com.briravia.caigou.utils.LogUtils;

//获取参数的配置 debugUrl针对测试环境 默认加超时时间
public class Config {
    //VR地址
    public static String VR_BASEURL = "http://vr.example/cvrpano/pano/top.html";
    public static String VR_DEBUGURL = "http://vr.example/cvrpano/panoDebug/top.html";

    //图文详情 开发，测试环境改动！！！！！！！！！！！！！！
    public static String H5_DETAIL_DEBUG = "http://203.0.113.10:8083/memberapi/app/html/native_graphic_detail.html";
    public static String H5_DETAIL = "http://member.shop.example:8080/memberapi/app/html/native_graphic_detail.html";

    //地址设置
    public static String DEBUG_BASE_URL = "http://203.0.113.20:8080";
    public static String CITY_BASE_URL = "http://203.0.113.10:8082";

    public static String BASE_URL  = "http://member.shop.example:8080";

    /**
     * These switches and the timeout are public, static and not final, so any code may reassign
     * them at runtime and every later reader sees the change.
     */
    public static boolean isDubug = false;
    public static boolean LogDebug = false;//是否打印log
    public static int NETWORKTIMEOUT = 15;// 超时时间
    //判断手机系统的语言 中文zh 英文en
    public static String getLanguageType(){
        //如果才能获取到手机的系统语言 默认返回中文
        String language = "zh";
        String languageType;
        // language is fixed to "zh", so this test fails, the else branch logs and the method
        // returns "zh-CN"; only the string "en" would yield "en-US".
        if(!TextUtils.isEmpty(language) && language.equals("en")){
            LogUtils.showLog("BaseAPP:getResources: language11:"+language);
            languageType="en-US";
        }else{
            LogUtils.showLog("BaseAPP:getResources: language12:"+language);
            languageType="zh-CN";
        }
        return languageType;
    }
}

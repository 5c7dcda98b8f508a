/*
 * Gathers shared String constants. Almost every value equals the constant's own name, so code
 * using the same constant matches by string equality. The exceptions are NETWORKERROR, APP_ID,
 * YUYAN_CURRENT (value LANGUAGE_TYPE), ALL_CATEGORY (lowercase value) and MESSAGE_RECEIVED_ACTION
 * (a dotted action string). All are compile-time constants, so other classes inline the values and
 * must be rebuilt after a value changes.
 */
package com.briravia.caigou.constants;

/**
 * usage:常量
 */
public class Constants {
    /**
     * Because each key is matched by its string, two constants with the same value would collide,
     * so keep every new value unique.
     */
    public static final String IS_FROM_JOIN_VIP = "IS_FROM_JOIN_VIP";
    public static final String IS_FROM_WX = "IS_FROM_WX";
    public static final String IS_HAVE_CAR_TIP = "IS_HAVE_CAR_TIP";
    public static final String PUSH_ID = "PUSH_ID";

    /**
     * Unlike the keys around it, this value is a readable Chinese message meaning network error,
     * not a key name.
     */
    public static final String NETWORKERROR = "网络异常";
    /**
     * Like NETWORKERROR, APP_ID carries a value itself rather than naming a key.
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    //地址id
    public static final String DISTRICT_ID = "DISTRICT_ID";

    //是否登录
    public static final String IS_LOGIN = "IS_LOGIN";

    /**
     * This flag and REFRESH_RED_POINT further down are different strings, so one cannot stand in
     * for the other.
     */
    public static final String IS_SHOW_RED_POINT="IS_SHOW_RED_POINT";

    //是否vip
    public static final String IS_VIP = "IS_VIP";

    public static final String AGENT_TYPE = "AGENT_TYPE";
    public static final String VR_URL = "VR_URL";
    public static final String AGENT_USER_ID = "AGENT_USER_ID";

    //代采id
    public static final String AGENT_SHOP_ID = "AGENT_SHOP_ID";

    //用户id
    public static final String USER_ID = "USER_ID";
    /**
     * USER_HEAD through USER_EMAIL sit beside USER_ID as separate per-user keys, each matched on
     * its full string.
     */
    public static final String USER_HEAD = "USER_HEAD";
    public static final String USER_NAME = "USER_NAME";
    public static final String USER_PHONE = "USER_PHONE";
    public static final String USER_EMAIL = "USER_EMAIL";

    /**
     * The PUSH_ keys share a prefix, but matching uses the whole string, so the prefix alone
     * carries no behavior.
     */
    public static final String PUSH_IS_PERSON = "PUSH_IS_PERSON";
    public static final String PUSH_INVITE_CODE = "PUSH_INVITE_CODE";
    public static final String PUSH_SHOP_CATEGORY = "PUSH_SHOP_CATEGORY";
    public static final String PUSH_SHOP_NAME = "PUSH_SHOP_NAME";
    public static final String PUSH_SHOP_ADDRESS = "PUSH_SHOP_ADDRESS";
    //店铺logo
    public static final String STORE_LOGO = "STORE_LOGO";

    //商品id
    public static final String GOODS_ID = "GOODS_ID";
    //代采商品id
    public static final String AGENT_GOODS_ID = "AGENT_GOODS_ID";

    //订单id
    public static final String ORDER_ID = "ORDER_ID";
    /**
     * PAID_ORDER_ID, UNPAID_ORDER_ID and PAY_ORDER_ID are distinct from ORDER_ID, so a value saved
     * under one is not found under another.
     */
    public static final String PAID_ORDER_ID = "PAID_ORDER_ID";
    public static final String UNPAID_ORDER_ID = "UNPAID_ORDER_ID";
    public static final String CUR_ORDER_STATUS = "CUR_ORDER_STATUS";
    //代招id
    public static final String MERCHANT_ID = "MERCHANT_ID";
    //具体代招
    public static final String OPERATION_COSTID = "OPERATION_COSTID";

    //市场id
    public static final String MARKET_ID = "MARKET_ID";
    //市场名
    public static final String CUR_MARKET_NAME = "CUR_MARKET_NAME";
    //城市id
    public static final String CITY_ID = "CITY_ID";
    //城市名
    public static final String CUR_CITY_NAME = "CUR_CITY_NAME";

    //集客状态
    public static final String AGENT_STATUS = "AGENT_STATUS";

    //用户集客ID
    public static final String STORE_ID = "STORE_ID";

    //最近拨打的电话
    public static final String RECENT_PHONE_NUM = "RECENT_PHONE_NUM";

    //选择语言
    public static final String YUYAN_CURRENT = "LANGUAGE_TYPE";

    //所有分类
    public static final String ALL_CATEGORY = "all_category";

    //订单状态改变广播
    public static final String REFRESH_MY_ORDER = "REFRESH_MY_ORDER";
    //刷新订单详情
    public static final String REFRESH_ORDER_DETAIL = "REFRESH_ORDER_DETAIL";
    //退出登录
    public static final String EXIT_LOGIN = "EXIT_LOGIN";
    //关闭订单
    public static final String CLOSE_ACTIVITY = "CLOSE_ACTIVITY";
    //关闭首页activity
    public static final String CLOSE_HOME_ACTIVITY = "CLOSE_HOME_ACTIVITY";
    //关闭推客列表页
    public static final String CLOSE_PUSH_ACTIVITY = "CLOSE_PUSH_ACTIVITY";

    /**
     * The CLOSE_ names differ only by suffix, and a listener matching one of these strings does
     * not react to the others.
     */
    public static final String CLOSE_JOIN_VIP = "CLOSE_JOIN_VIP";

    //关闭我的需求页面
    public static final String CLOSE_MY_DEMAND = "CLOSE_MY_DEMAND";
    //已采购支付成功修改状态
    public static final String CHANGE_PAID_STATE = "CHANGE_PAID_STATE";
    //已采购订单状态
    public static final String PAID_ORDER_STATE = "PAID_ORDER_STATE";
    //刷新首页推广view
    public static final String REFRESH_PUSH_HOME = "REFRESH_PUSH_HOME";
    //刷新推客订单列表
    public static final String REFRESH_PUSH_ORDER = "REFRESH_PUSH_ORDER";
    //显示推客弹窗提示
    public static final String SHOW_POP_PUSH_TIP = "SHOW_POP_PUSH_TIP";


    //刷新点击取消 红点消失
    public static final String REFRESH_CANCEL_POINT = "REFRESH_CANCEL_POINT";
    //推送消息
    public static final String NOTICE_MESSAGE = "NOTICE_MESSAGE";
    //点击推客跳转页面
    public static final String SETTING_PERSON = "SETTING_PERSON";
    //点击推送切换消息
    public static final String CHANGE_NOTIFY = "CHANGE_NOTIFY";
    //点击推送继续切换消息
    public static final String CHANGE_NOTIFY_STATE = "CHANGE_NOTIFY_STATE";
    //退款消息
    public static final String REFUND_MESSAGE = "REFUND_MESSAGE";
    //订单消息
    public static final String ORDER_MESSAGE = "ORDER_MESSAGE";

    /**
     * 极光推送消息到达
     */
    public static final String MESSAGE_RECEIVED_ACTION = "com.example.jpushdemo.MESSAGE_RECEIVED_ACTION";

    /**
     * TOTAL_PRICE, PAY_TOTAL_PRICE and SHOULD_PAY_PRICE are three separate keys for price values.
     */
    public static final String TOTAL_PRICE = "TOTAL_PRICE";
    public static final String PAY_TOTAL_PRICE = "PAY_TOTAL_PRICE";
    public static final String SELECTED_GOODS = "SELECTED_GOODS";
    //刷新历史搜索
    public static final String HISTORY_SEARCH = "HISTORY_SEARCH";
    /**
     * LOGIN_TYPE and LOGIN_SUCCESS are separate from IS_LOGIN above, and each is matched on its
     * own string.
     */
    public static final String LOGIN_TYPE = "LOGIN_TYPE";
    public static final String LOGIN_SUCCESS = "LOGIN_SUCCESS";

    /**
     * 融云id
     */
    public static final String RONG_YUN_ID = "RONG_YUN_ID";
    /**
     * 个人信息
     */
    public static final String RY_INSERT_ID = "RY_INSERT_ID";

    /**
     * 私聊目标id
     */
    public static final String RY_TAR_ID = "RY_TAR_ID";
    /**
     * 私聊头像
     */
    public static final String RY_TAR_HEAD = "RY_TAR_HEAD";
    /**
     * 私聊名字
     */
    public static final String RY_TAR_NAME = "RY_TAR_NAME";

    /**
     * REFRESH_HEAD_PIC follows the other REFRESH_ names, with a value equal to its name.
     */
    public static final String REFRESH_HEAD_PIC = "REFRESH_HEAD_PIC";
    //购物车跳转主页
    public static final String CLOSE_SHOPPING_CART = "CLOSE_SHOPPING_CART";

    /**
     * 城市博物馆最低价格
     */
    public static final String CITY_MUSEUM_PRICE = "CITY_MUSEUM_PRICE";
    /**
     * 支付类型
     */
    public static final String PAY_FOR_CITY_MUSEUM = "PAY_FOR_CITY_MUSEUM";
    /**
     * PAY_FOR_VIP and PAY_FOR_CITY_MUSEUM are the two payment type values, and code comparing them
     * depends on the two strings differing.
     */
    public static final String PAY_FOR_VIP = "PAY_FOR_VIP";

    /**
     * 支付order-id
     */
    public static final String PAY_ORDER_ID = "PAY_ORDER_ID";
    //刷新客服列表
    public static final String REFRESH_CUSTOMER_LIST = "REFRESH_CUSTOMER_LIST";
    //关闭玩成登录弹窗
    public static final String OPEN_LOGIN_TIP = "OPEN_LOGIN_TIP";
    //刷新商品列表
    public static final String GET_SHOP_GOODS_LIST = "GET_SHOP_GOODS_LIST";
    //刷新商品列表
    public static final String GET_GOODS_TYPE = "GET_GOODS_TYPE";
    //刷新需求列表
    public static final String GET_MY_DEMAND = "GET_MY_DEMAND";
    //变化地址位置刷新地址
    public static final String GET_DEFAULT_ADDRESS = "GET_DEFAULT_ADDRESS";
    //刷新收藏列表
    public static final String REFRESH_COLLECT_LIST = "REFRESH_COLLECT_LIST";
    //刷新购物车红点的变化
    public static final String REFRESH_RED_POINT = "REFRESH_RED_POINT";
    //刷新点击消息
    public static final String REFRESH_UNREAD_MESSAGE = "REFRESH_UNREAD_MESSAGE";
    //刷新总需求数
    public static final String REFRESH_NEED_TOTAL = "REFRESH_NEED_TOTAL";
    //监测用户的集客和合伙人身份
    public static final String CHECK_USER_ABOUT = "CHECK_USER_ABOUT";
    //修改单位和价格之后刷新fragment
    public static final String CHANGE_FRAGMENT_INFO = "CHANGE_FRAGMENT_INFO";
    //应付款的价格
    public static final String SHOULD_PAY_PRICE = "SHOULD_PAY_PRICE";
}

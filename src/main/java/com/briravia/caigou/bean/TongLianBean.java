package com.briravia.caigou.bean;

/**
 * Type handed to Gson.toJson for the Allinpay (TongLian) pay data; the app reads none of its fields.
 */
public class TongLianBean {
}

package com.briravia.caigou.bean;

/**
 * Reply of order/detail as declared for queryOrderDetail; the app reads none of its fields.
 */
public class RefundOrderDetailBean {
}

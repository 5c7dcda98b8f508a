package com.briravia.caigou.bean;

/**
 * Goods line of an order on the pay result / wait screens; those screens read none of its fields.
 */
public class OrderItemVo {
}

/*
 * Declares search result fields in snake_case, using boxed types so absent numbers stay null.
 */
package com.briravia.caigou.bean;

/**
 * Usage:搜索结果
 */
public class SearchResultBean {

    /**
     * The class has no getters or setters, so these private fields can only be filled or read
     * through reflection.
     */
    private String goods_no;
    private String unit_name;
    private String shop_name;
    private Double sale_price;
    private String original;
    private Integer shop_id;
    private Double init_price;
    private String unit_pcs_name;
    private Integer goods_id;
    private String summary;
    private String name;
    private Integer agent_shop_id;
    private String image;
    private Integer agent_user_id;
    private Double unit_pcs;
    private Integer agent_goods_id;
    private Integer shop_category_id;
    private String goods_status;
    private Integer market_id;
    private Integer market_category_id;
}

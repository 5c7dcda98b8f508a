/*
 * Serializable data holder for a goods item: identity, names and units, shop and agent fields,
 * prices, stock and sales, activity and media data, plus two checked flags. Three constructors
 * fill different subsets of fields and leave the rest at null, 0 or false, except isFront, which
 * starts at 1 in every case. Everything else is read and written through plain getters and
 * setters; icon alone has a getter and no setter.
 */
package com.briravia.caigou.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品信息
 */
public class Goods implements Serializable {
    /**
     * No constructor assigns goodsId, so it stays null until setGoodsId runs; getGoodsId then
     * returns null and unboxing it throws.
     */
    private Integer goodsId;
    private String goodsName;
    private String original;
    private String unitName;
    private String unitPcs;
    /**
     * goodsIcon and icon are separate fields with separate getters; setting one leaves the other
     * untouched.
     */
    private String goodsIcon;
    /**
     * No setter or constructor in this class assigns icon, so getIcon returns null unless the
     * field is filled reflectively, as by deserialization.
     */
    private String icon;
    private String shopName;
    private Integer shopId;
    private String shopLocalNo;
    /**
     * Both prices are boxed Doubles and may be null; only the eleven-argument constructor sets
     * initPrice, while the four-argument one sets salePrice alone.
     */
    private Double initPrice;
    private Double salePrice;
    private Integer mallStock;
    /**
     * Set by the eleven- and four-argument constructors; Goods(String) leaves it null.
     */
    private Integer count;
    private Integer cartId;
    private Integer agentShopId;
    private Integer agentGoodsId;
    private String summary;
    private String shopAddress;
    //发现
    private String marketName;
    /**
     * Sales appear in three forms: agentGoodsSales and goodsSales as Integer, monthSales as
     * String.
     */
    private Integer agentGoodsSales;
    private Integer hasResource;
    private Integer categoryId;
    private String contentType;
    private String status;//代理商状态
    /**
     * Primitive, so an absent value reads 0; the activity's own minAmount is a String and needs
     * parsing before any comparison with this.
     */
    private int minAmount;
    /**
     * Serializable like this class, so it travels with a serialized Goods; null when no activity
     * data was set.
     */
    private ActivityBean goodsActivity;
    /**
     * mediaResources and rongyunUser are also non-transient, so serializing a Goods needs their
     * runtime objects, when non-null, to be serializable too.
     */
    private List<MediaResources> mediaResources;
    private Integer mgCatId;//主推标识  1主推 0 不主推
    private String unitPcsName;
    private String agentName;
    private String agentPhone;
    private String goodsVideoContent;
    private RongYunInfo rongyunUser;
    /**
     * The initializer runs in each constructor before its body, so all three start with 1, the
     * non-square value in the note, until setIsFront changes it.
     */
    private Integer isFront=1;//图片是否正方形  1为非方形 0为方形
    private String monthSales;
    private Integer goodsSales;

    /**
     * Same is-prefixed field and JavaBeans naming as ChatCardBean: accessors isFinishedOrNoStock
     * and setFinishedOrNoStock, property finishedOrNoStock.
     */
    private boolean isFinishedOrNoStock;

    /**
     * Primitive 0/1 values per the notes, with 0 also being the default when unset.
     */
    private int focus;//关注    0无关注   1有关注
    private int subscribe;//预定    0无预定   1有预定

    public int getFocus() {
        return focus;
    }

    public void setFocus(int focus) {
        this.focus = focus;
    }

    public int getSubscribe() {
        return subscribe;
    }

    public void setSubscribe(int subscribe) {
        this.subscribe = subscribe;
    }

    public Integer getGoodsSales() {
        return goodsSales ;
    }

    public void setGoodsSales(Integer goodsSales ) {
        this.goodsSales  = goodsSales ;
    }


    public RongYunInfo getRongyunUser() {
        return rongyunUser;
    }

    public void setRongyunUser(RongYunInfo rongyunUser) {
        this.rongyunUser = rongyunUser;
    }



    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }



    /**
     * These accessors use fields declared further down; field declaration order does not matter in
     * Java.
     */
    public boolean isEditChecked() {
        return isEditChecked;
    }

    public void setEditChecked(boolean editChecked) {
        isEditChecked = editChecked;
    }

    public boolean isGoodChecked() {
        return isGoodChecked;
    }

    public void setGoodChecked(boolean goodChecked) {
        isGoodChecked = goodChecked;
    }

    /**
     * Not transient, so a serialized Goods keeps its checked state along with its data.
     */
    private boolean isEditChecked;//是否处于编辑模式
    private boolean isGoodChecked;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMonthSales() {
        return monthSales;
    }

    public void setMonthSales(String monthSales) {
        this.monthSales = monthSales;
    }

    public boolean isFinishedOrNoStock() {
        return isFinishedOrNoStock;
    }

    public void setFinishedOrNoStock(boolean finishedOrNoStock) {
        isFinishedOrNoStock = finishedOrNoStock;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
        this.minAmount = minAmount;
    }

    public ActivityBean getGoodsActivity() {
        return goodsActivity;
    }

    public void setGoodsActivity(ActivityBean goodsActivity) {
        this.goodsActivity = goodsActivity;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    /**
     * Declared among the methods; an int that reads 0 until set.
     */
    private int collected;

    public int getCollected() {
        return collected;
    }

    public void setCollected(int collected) {
        this.collected = collected;
    }


    public Integer getIsFront() {
        return isFront;
    }

    public void setIsFront(Integer isFront) {
        this.isFront = isFront;
    }


    public String getGoodsVideoContent() {
        return goodsVideoContent;
    }

    public void setGoodsVideoContent(String goodsVideoContent) {
        this.goodsVideoContent = goodsVideoContent;
    }


    public Integer getHasResource() {
        return hasResource;
    }

    public void setHasResource(Integer hasResource) {
        this.hasResource = hasResource;
    }


    public Integer getMgCatId() {
        return mgCatId;
    }

    public void setMgCatId(Integer mgCatId) {
        this.mgCatId = mgCatId;
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getAgentPhone() {
        return agentPhone;
    }

    public void setAgentPhone(String agentPhone) {
        this.agentPhone = agentPhone;
    }

    public Integer getAgentGoodsSales() {
        return agentGoodsSales;
    }

    public void setAgentGoodsSales(Integer agentGoodsSales) {
        this.agentGoodsSales = agentGoodsSales;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getUnitPcsName() {
        return unitPcsName;
    }

    public void setUnitPcsName(String unitPcsName) {
        this.unitPcsName = unitPcsName;
    }

    public String getShopAddress() {
        return shopAddress;
    }

    public void setShopAddress(String shopAddress) {
        this.shopAddress = shopAddress;
    }

    /**
     * Because constructors are declared, Java supplies no no-arg one. This one fills eleven fields
     * by position; its seven leading parameters are all Strings, so swapping two still compiles
     * and silently stores values in the wrong fields, while ids, shop and agent ids, activity and
     * media stay null.
     */
    public Goods(String goodsName,String original,String unitName,String unitPcs, String goodsIcon, String shopName, String shopLocalNo, Double initPrice,Double salePrice,
                 Integer mallStock, Integer count){
        this.goodsName=goodsName;
        this.original=original;
        this.unitName=unitName;
        this.unitPcs=unitPcs;
        this.goodsIcon=goodsIcon;
        this.shopName=shopName;
        this.shopLocalNo=shopLocalNo;
        this.initPrice=initPrice;
        this.salePrice=salePrice;
        this.mallStock=mallStock;
        this.count=count;
    }

    /**
     * Sets only name, unit, sale price and count; original, unitPcs, icons, shop data and
     * initPrice stay null.
     */
    public Goods(String goodsName,String unitName,Double salePrice,Integer count){
        this.goodsName=goodsName;
        this.unitName=unitName;
        this.salePrice=salePrice;
        this.count=count;
    }

    /**
     * Name only; every other reference field is null, primitives are 0 or false, and isFront is 1.
     */
    public Goods(String goodsName){
        this.goodsName=goodsName;
    }

    public Integer getCartId() {
        return cartId;
    }

    public void setCartId(Integer cartId) {
        this.cartId = cartId;
    }

    /**
     * Boxed, so callers doing arithmetic must handle the null left by Goods(String).
     */
    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public Integer getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(Integer goodsId) {
        this.goodsId = goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public void setGoodsName(String goodsName) {
        this.goodsName = goodsName;
    }

    public String getOriginal() {
        return original;
    }

    public void setOriginal(String original) {
        this.original = original;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getUnitPcs() {
        return unitPcs;
    }

    public void setUnitPcs(String unitPcs) {
        this.unitPcs = unitPcs;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getAgentShopId() {
        return agentShopId;
    }

    public void setAgentShopId(Integer agentShopId) {
        this.agentShopId = agentShopId;
    }

    public Integer getShopId() {
        return shopId;
    }

    public void setShopId(Integer shopId) {
        this.shopId = shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }


    public String getShopLocalNo() {
        return shopLocalNo;
    }

    public void setShopLocalNo(String shopLocalNo) {
        this.shopLocalNo = shopLocalNo;
    }

    public Double getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(Double initPrice) {
        this.initPrice = initPrice;
    }

    public Double getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(Double salePrice) {
        this.salePrice = salePrice;
    }

    /**
     * Null unless the eleven-argument constructor or setMallStock set it.
     */
    public Integer getMallStock() {
        return mallStock;
    }

    public void setMallStock(Integer mallStock) {
        this.mallStock = mallStock;
    }

    /**
     * Returns the stored list itself, so changes through the returned reference alter this Goods.
     */
    public List<MediaResources> getMediaResources() {
        return mediaResources;
    }

    public void setMediaResources(List<MediaResources> mediaResources) {
        this.mediaResources = mediaResources;
    }

    /**
     * agentGoodsId and agentShopId are set only through their setters.
     */
    public Integer getAgentGoodsId() {
        return agentGoodsId;
    }

    public void setAgentGoodsId(Integer agentGoodsId) {
        this.agentGoodsId = agentGoodsId;
    }


}

/*
 * Carries one market goods listing: int ids for the goods, agent goods, shop, agent shop, market
 * and mgCat, plus names, prices, units, sales figures, stock and media strings. Each field is read
 * and written only through a plain getter and setter, and nothing is computed or checked, so
 * values come out exactly as they went in. Several fields share names with PickGoodsBean but have
 * different types there, so copying one object into the other field by field needs conversion.
 */
package com.briravia.caigou.pushhand.bean;

public class MarketGoodsBean {

    /**
     * Int ids default to 0 when unset, so 0 cannot be told apart from a missing id.
     */
    private int agentGoodsId;
    /**
     * minAmount is a String here but an int in PickGoodsBean; converting it with Integer.parseInt
     * throws NumberFormatException on null or non-numeric text.
     */
    private String minAmount;
    private String goodsVideoContent;
    private int goodsId;
    private int hasResource;
    private String shopName;
    /**
     * initPrice and salePrice are kept as Strings, so no rounding or currency handling happens
     * here; parse them before comparing, for example new BigDecimal("12.50") keeps both decimal
     * places exactly.
     */
    private String initPrice;
    /**
     * mallStock is a String here but an int in PickGoodsBean.
     */
    private String mallStock;
    private int agentShopId;
    private int marketId;
    /**
     * goodsSales and monthSales are Strings while agentGoodsSales below is an int, so the sales
     * figures in one object have mixed types.
     */
    private String goodsSales;
    private String monthSales;
    private String shopLocalNo;
    private String unitPcs;
    private int shopId;
    private int contentType;
    private String goodsName;
    private String original;
    /**
     * An int here, but a String in PickGoodsBean.
     */
    private int agentGoodsSales;
    private String unitName;
    private String salePrice;
    private String unitPcsName;
    private String marketName;
    /**
     * adSpaceId is a String here, an int in PickGoodsBean and a String again in
     * PickGoodsBean.GoodsActivityBean.
     */
    private String adSpaceId;
    private String goodsIcon;
    /**
     * goodsActivity is a single String here, whereas PickGoodsBean holds it as a nested
     * GoodsActivityBean object with its own fields.
     */
    private String goodsActivity;
    /**
     * viewAmount and mgCatId are primitive ints, so both read 0 when unset.
     */
    private int viewAmount;
    private int mgCatId;

    public int getAgentGoodsId() {
        return agentGoodsId;
    }

    public void setAgentGoodsId(int agentGoodsId) {
        this.agentGoodsId = agentGoodsId;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getGoodsVideoContent() {
        return goodsVideoContent;
    }

    public void setGoodsVideoContent(String goodsVideoContent) {
        this.goodsVideoContent = goodsVideoContent;
    }

    public int getGoodsId() {
        return goodsId;
    }

    public void setGoodsId(int goodsId) {
        this.goodsId = goodsId;
    }

    public int getHasResource() {
        return hasResource;
    }

    public void setHasResource(int hasResource) {
        this.hasResource = hasResource;
    }

    public String getShopName() {
        return shopName;
    }

    public void setShopName(String shopName) {
        this.shopName = shopName;
    }

    public String getInitPrice() {
        return initPrice;
    }

    public void setInitPrice(String initPrice) {
        this.initPrice = initPrice;
    }

    public String getMallStock() {
        return mallStock;
    }

    public void setMallStock(String mallStock) {
        this.mallStock = mallStock;
    }

    public int getAgentShopId() {
        return agentShopId;
    }

    public void setAgentShopId(int agentShopId) {
        this.agentShopId = agentShopId;
    }

    public int getMarketId() {
        return marketId;
    }

    public void setMarketId(int marketId) {
        this.marketId = marketId;
    }

    public String getGoodsSales() {
        return goodsSales;
    }

    public void setGoodsSales(String goodsSales) {
        this.goodsSales = goodsSales;
    }

    public String getMonthSales() {
        return monthSales;
    }

    public void setMonthSales(String monthSales) {
        this.monthSales = monthSales;
    }

    public String getShopLocalNo() {
        return shopLocalNo;
    }

    public void setShopLocalNo(String shopLocalNo) {
        this.shopLocalNo = shopLocalNo;
    }

    public String getUnitPcs() {
        return unitPcs;
    }

    public void setUnitPcs(String unitPcs) {
        this.unitPcs = unitPcs;
    }

    public int getShopId() {
        return shopId;
    }

    public void setShopId(int shopId) {
        this.shopId = shopId;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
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

    public int getAgentGoodsSales() {
        return agentGoodsSales;
    }

    public void setAgentGoodsSales(int agentGoodsSales) {
        this.agentGoodsSales = agentGoodsSales;
    }

    public String getUnitName() {
        return unitName;
    }

    public void setUnitName(String unitName) {
        this.unitName = unitName;
    }

    public String getSalePrice() {
        return salePrice;
    }

    public void setSalePrice(String salePrice) {
        this.salePrice = salePrice;
    }

    public String getUnitPcsName() {
        return unitPcsName;
    }

    public void setUnitPcsName(String unitPcsName) {
        this.unitPcsName = unitPcsName;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getAdSpaceId() {
        return adSpaceId;
    }

    public void setAdSpaceId(String adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    public String getGoodsActivity() {
        return goodsActivity;
    }

    public void setGoodsActivity(String goodsActivity) {
        this.goodsActivity = goodsActivity;
    }

    public int getViewAmount() {
        return viewAmount;
    }

    public void setViewAmount(int viewAmount) {
        this.viewAmount = viewAmount;
    }

    public int getMgCatId() {
        return mgCatId;
    }

    public void setMgCatId(int mgCatId) {
        this.mgCatId = mgCatId;
    }
}

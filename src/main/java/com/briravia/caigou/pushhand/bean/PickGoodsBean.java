/*
 * Carries one goods entry with ids, names, prices, units, sales, stock and media strings, plus an
 * optional nested GoodsActivityBean with the details of an activity on that goods. The outer class
 * and the static nested class are plain holders: each field is read and written only through its
 * getter and setter, with no validation and no derived values. Compared with MarketGoodsBean it
 * adds storeGoodsId and holds goodsActivity as a structured object, and several fields with shared
 * names have different types.
 */
package com.briravia.caigou.pushhand.bean;

public class PickGoodsBean {

    /**
     * adSpaceId is an int here, while GoodsActivityBean.adSpaceId and MarketGoodsBean.adSpaceId
     * are Strings, so moving the value between them needs conversion.
     */
    private int adSpaceId;
    private int agentGoodsId;
    /**
     * storeGoodsId has no counterpart in MarketGoodsBean; RecommendSuccessBean has a field with
     * the same name and type.
     */
    private int storeGoodsId;
    /**
     * minAmount and mallStock are ints here that read 0 when unset; in MarketGoodsBean the same
     * names are Strings.
     */
    private int minAmount;
    private String goodsVideoContent;
    private int goodsId;
    private int hasResource;
    private String shopName;
    /**
     * Prices stay as Strings, so parse them before arithmetic; new BigDecimal("9.90") keeps the
     * two decimals exactly, whereas a double may not.
     */
    private String initPrice;
    private int mallStock;
    private int agentShopId;
    private int marketId;
    private String goodsSales;
    private String monthSales;
    private String shopLocalNo;
    private String unitPcs;
    private int shopId;
    private int contentType;
    private String goodsName;
    private String original;
    /**
     * agentGoodsSales is a String here but an int in MarketGoodsBean.
     */
    private String agentGoodsSales;
    private String unitName;
    private String salePrice;
    private String unitPcsName;
    private String marketName;
    private String goodsIcon;
    /**
     * Null until set, so code reading getGoodsActivity() must check for null before calling its
     * getters.
     */
    private GoodsActivityBean goodsActivity;
    private int viewAmount;
    private int mgCatId;

    public int getStoreGoodsId() {
        return storeGoodsId;
    }

    public void setStoreGoodsId(int storeGoodsId) {
        this.storeGoodsId = storeGoodsId;
    }

    public int getAgentGoodsId() {
        return agentGoodsId;
    }

    public void setAgentGoodsId(int agentGoodsId) {
        this.agentGoodsId = agentGoodsId;
    }

    public int getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(int minAmount) {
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

    public int getMallStock() {
        return mallStock;
    }

    public void setMallStock(int mallStock) {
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

    public String getAgentGoodsSales() {
        return agentGoodsSales;
    }

    public void setAgentGoodsSales(String agentGoodsSales) {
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

    public int getAdSpaceId() {
        return adSpaceId;
    }

    public void setAdSpaceId(int adSpaceId) {
        this.adSpaceId = adSpaceId;
    }

    public String getGoodsIcon() {
        return goodsIcon;
    }

    public void setGoodsIcon(String goodsIcon) {
        this.goodsIcon = goodsIcon;
    }

    /**
     * Returns the held object itself, so changes made through its setters also show up through
     * this PickGoodsBean.
     */
    public GoodsActivityBean getGoodsActivity() {
        return goodsActivity;
    }

    public void setGoodsActivity(GoodsActivityBean goodsActivity) {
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

    /**
     * Declared static, so an instance can be made with new PickGoodsBean.GoodsActivityBean()
     * without any outer PickGoodsBean and holds no reference to one.
     */
    public static class GoodsActivityBean {

        /**
         * activityAmount, maxAmount, alreadySales and goodsStock are separate ints; nothing here
         * keeps alreadySales at or below maxAmount or goodsStock, so callers that rely on such
         * limits must check them.
         */
        private int activityAmount;
        private String adSpaceId;
        private int goodsId;
        /**
         * goodsPrice and frontMoney are Strings, unlike the int quantity fields around them, and
         * need parsing before any arithmetic.
         */
        private String goodsPrice;
        private String frontMoney;
        /**
         * id is separate from goodsId on the same object; both are ints that read 0 until set.
         */
        private int id;
        /**
         * beginTime and endTime are plain Strings with no parsing or ordering check, so this class
         * accepts an endTime earlier than beginTime.
         */
        private String beginTime;
        private String endTime;
        /**
         * activityType is an int that reads 0 when unset; its values are not interpreted anywhere
         * in this class.
         */
        private int activityType;
        private int maxAmount;
        private int alreadySales;
        private int goodsStock;

        public int getActivityAmount() {
            return activityAmount;
        }

        public void setActivityAmount(int activityAmount) {
            this.activityAmount = activityAmount;
        }

        public String getAdSpaceId() {
            return adSpaceId;
        }

        public void setAdSpaceId(String adSpaceId) {
            this.adSpaceId = adSpaceId;
        }

        public int getGoodsId() {
            return goodsId;
        }

        public void setGoodsId(int goodsId) {
            this.goodsId = goodsId;
        }

        public String getGoodsPrice() {
            return goodsPrice;
        }

        public void setGoodsPrice(String goodsPrice) {
            this.goodsPrice = goodsPrice;
        }

        public String getFrontMoney() {
            return frontMoney;
        }

        public void setFrontMoney(String frontMoney) {
            this.frontMoney = frontMoney;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getBeginTime() {
            return beginTime;
        }

        public void setBeginTime(String beginTime) {
            this.beginTime = beginTime;
        }

        public String getEndTime() {
            return endTime;
        }

        public void setEndTime(String endTime) {
            this.endTime = endTime;
        }

        public int getActivityType() {
            return activityType;
        }

        public void setActivityType(int activityType) {
            this.activityType = activityType;
        }

        public int getMaxAmount() {
            return maxAmount;
        }

        public void setMaxAmount(int maxAmount) {
            this.maxAmount = maxAmount;
        }

        public int getAlreadySales() {
            return alreadySales;
        }

        public void setAlreadySales(int alreadySales) {
            this.alreadySales = alreadySales;
        }

        public int getGoodsStock() {
            return goodsStock;
        }

        public void setGoodsStock(int goodsStock) {
            this.goodsStock = goodsStock;
        }
    }
}

package com.briravia.caigou.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Shop group of the shopping cart (cart/find) with its goods and coupons. The selected groups
 * travel to SureOrderActivity as a Serializable list, so everything held here is Serializable.
 * usefulCoupons, curCoupon, remark and the is- flags are filled on the device.
 */
public class CartInfo implements Serializable {

    private int shopId;
    private String shopName;
    private String shopIcon;
    private String shopGoodsCount;
    private List<Goods> goodses;
    private List<Coupon> couponVos;
    private List<Coupon> usefulCoupons;
    private Coupon curCoupon;
    private String remark;
    private boolean isChoosed;
    private boolean isEditChoosed;
    private boolean isUseCoupon;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public String getShopIcon() {
        return shopIcon;
    }

    public String getShopGoodsCount() {
        return shopGoodsCount;
    }

    public List<Goods> getGoodses() {
        return goodses;
    }

    public List<Coupon> getCouponVos() {
        return couponVos;
    }

    public List<Coupon> getUsefulCoupons() {
        return usefulCoupons;
    }

    public void setUsefulCoupons(List<Coupon> usefulCoupons) {
        this.usefulCoupons = usefulCoupons;
    }

    public Coupon getCurCoupon() {
        return curCoupon;
    }

    public void setCurCoupon(Coupon curCoupon) {
        this.curCoupon = curCoupon;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public boolean isChoosed() {
        return isChoosed;
    }

    public void setChoosed(boolean isChoosed) {
        this.isChoosed = isChoosed;
    }

    public boolean isEditChoosed() {
        return isEditChoosed;
    }

    public void setEditChoosed(boolean isEditChoosed) {
        this.isEditChoosed = isEditChoosed;
    }

    public boolean isUseCoupon() {
        return isUseCoupon;
    }

    public void setUseCoupon(boolean isUseCoupon) {
        this.isUseCoupon = isUseCoupon;
    }
}

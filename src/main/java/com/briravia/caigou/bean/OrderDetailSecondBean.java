/*
 * Holds one shop's share of an order detail: shop and merchant ids, status and remark, the goods
 * lines in list, and two optional nested blocks for refund state and the shop coupon. Fields are
 * read only through getters. When a key is unset, the int fields stay 0 and every object field
 * stays null.
 */
package com.briravia.caigou.bean;

import java.util.List;

/**
 * Shop part of an OrderDetailBean with its goods, refund state and shop coupon.
 */
public class OrderDetailSecondBean {

    private int shopId;
    private String shopName;
    private int merchantId;
    private String status;
    private String remark;
    /**
     * Null when the reply has no goods array, so callers that iterate need a null check first.
     */
    private List<OrderDetailThirdBean> list;
    private RefundOrderDetailVo refundOrderDetailVo;
    private UserCouponVo userCouponVo;

    public int getShopId() {
        return shopId;
    }

    public String getShopName() {
        return shopName;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public String getStatus() {
        return status;
    }

    public String getRemark() {
        return remark;
    }

    public List<OrderDetailThirdBean> getList() {
        return list;
    }

    public RefundOrderDetailVo getRefundOrderDetailVo() {
        return refundOrderDetailVo;
    }

    public UserCouponVo getUserCouponVo() {
        return userCouponVo;
    }

    public static class RefundOrderDetailVo {

        private int booleanrefund;
        private int refundId;
        private String refundStatus;

        public int getBooleanrefund() {
            return booleanrefund;
        }

        public int getRefundId() {
            return refundId;
        }

        public String getRefundStatus() {
            return refundStatus;
        }
    }

    public static class UserCouponVo {

        /**
         * Boxed, so a coupon without amounts yields null rather than 0, and unboxing it straight
         * into a double throws.
         */
        private Double amount;
        private Double useAmount;

        public Double getAmount() {
            return amount;
        }

        public Double getUseAmount() {
            return useAmount;
        }
    }
}

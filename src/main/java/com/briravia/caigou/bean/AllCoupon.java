/*
 * Groups Coupon objects into two lists held under the names NO and YES, each null until set.
 */
package com.briravia.caigou.bean;

import java.util.List;

public class AllCoupon {
    private List<Coupon> NO;
    private List<Coupon> YES;

    public List<Coupon> getNO() {
        return NO;
    }

    public void setNO(List<Coupon> NO) {
        this.NO = NO;
    }

    public List<Coupon> getYES() {
        return YES;
    }

    public void setYES(List<Coupon> YES) {
        this.YES = YES;
    }
}

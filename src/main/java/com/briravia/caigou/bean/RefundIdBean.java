/*
 * Wraps one refund record ID as a primitive int, which reads 0 until set.
 */
package com.briravia.caigou.bean;

/**
 * 退货返回验证
 */
public class RefundIdBean {

    private int refundRecordId;

    public int getRefundRecordId() {
        return refundRecordId;
    }

    public void setRefundRecordId(int refundRecordId) {
        this.refundRecordId = refundRecordId;
    }
}

/*
 * Pairs an orderId wrapper with a signParam object, and both references stay null until set.
 */
package com.briravia.caigou.bean;

public class PayBean {
    /**
     * The field and its type share the name orderId, and Java tells them apart by context.
     */
    private orderId orderId;
    private signParam signParam;

    public orderId getOrderId() {
        return orderId;
    }

    public void setOrderId(orderId orderId) {
        this.orderId = orderId;
    }

    public signParam getSignParam() {
        return signParam;
    }

    public void setSignParam(signParam signParam) {
        this.signParam = signParam;
    }
}

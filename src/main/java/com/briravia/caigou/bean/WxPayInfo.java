/*
 * Holds only a signParam reference, the same type PayBean carries, without the order ID.
 */
package com.briravia.caigou.bean;

public class WxPayInfo {
    private signParam signParam;

    public signParam getSignParam() {
        return signParam;
    }

    public void setSignParam(signParam signParam) {
        this.signParam = signParam;
    }
}

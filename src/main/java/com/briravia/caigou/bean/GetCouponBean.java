/*
 * Pairs an int display value, 0 when unset, with a words string.
 */
package com.briravia.caigou.bean;

public class GetCouponBean {
    private int display;
    private String words;

    public int getDisplay() {
        return display;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }
}

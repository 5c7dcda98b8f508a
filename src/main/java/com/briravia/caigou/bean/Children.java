package com.briravia.caigou.bean;

/**
 * Second-level entry of a MarketCategoryBean; isSelected is a UI flag (1 = selected).
 */
public class Children {

    private int id;
    private int isSelected;

    public int getId() {
        return id;
    }

    public int getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(int isSelected) {
        this.isSelected = isSelected;
    }
}

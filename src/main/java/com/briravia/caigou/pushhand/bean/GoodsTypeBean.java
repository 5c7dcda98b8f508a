/*
 * Carries one goods category: an int id, a display name and four icon or image strings, each with
 * a plain getter and setter. categoryId is a primitive int, so an unset id reads as 0 and cannot
 * be told apart from a real id of 0, while the string fields stay null until set.
 */
package com.briravia.caigou.pushhand.bean;

public class GoodsTypeBean {

    private String iconDefault;
    private String categoryIcon;
    private String imageDefault;
    private String iconSelected;
    private String categoryName;
    private int categoryId;

    public String getIconDefault() {
        return iconDefault;
    }

    public void setIconDefault(String iconDefault) {
        this.iconDefault = iconDefault;
    }

    public String getCategoryIcon() {
        return categoryIcon;
    }

    public void setCategoryIcon(String categoryIcon) {
        this.categoryIcon = categoryIcon;
    }

    public String getImageDefault() {
        return imageDefault;
    }

    public void setImageDefault(String imageDefault) {
        this.imageDefault = imageDefault;
    }

    public String getIconSelected() {
        return iconSelected;
    }

    public void setIconSelected(String iconSelected) {
        this.iconSelected = iconSelected;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}

/*
 * Holds one third-level category, the leaf of the tree: int id, name, icon and the two flags, with
 * no children.
 */
package com.briravia.caigou.bean.category;

/**
 * Third-level goods category. choose and pitch are UI flags set on the device (1 = on).
 */
public class GoodsCategory3 {

    private int id;
    private String name;
    private String icon;
    private int choose;
    private int pitch;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The icon has a getter but no setter, so it keeps the value it was loaded with.
     */
    public String getIcon() {
        return icon;
    }

    public int getChoose() {
        return choose;
    }

    public void setChoose(int choose) {
        this.choose = choose;
    }

    public int getPitch() {
        return pitch;
    }

    public void setPitch(int pitch) {
        this.pitch = pitch;
    }

    public GoodsCategory3() {
    }
}

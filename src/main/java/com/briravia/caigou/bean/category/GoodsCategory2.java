/*
 * Holds one second-level category: int id, name, third-level children and the same two flags as
 * the first level, all settable. It has no icon.
 */
package com.briravia.caigou.bean.category;

import java.util.List;

/**
 * Second-level goods category. choose and pitch are UI flags set on the device (1 = on).
 */
public class GoodsCategory2 {

    private int id;
    private String name;
    /**
     * Null when the reply has no third level. setChildren swaps the list reference rather than
     * merging into it.
     */
    private List<GoodsCategory3> children;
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

    public List<GoodsCategory3> getChildren() {
        return children;
    }

    public void setChildren(List<GoodsCategory3> children) {
        this.children = children;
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

    public GoodsCategory2() {
    }
}

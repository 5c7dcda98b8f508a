/*
 * Holds one first-level goods category: id, name, icon, its second-level children and two
 * device-side flags. Setters let screens change the id, name, children and flags after loading.
 */
package com.briravia.caigou.bean.category;

import java.util.List;

/**
 * First-level goods category (agentGoodsCategory/listV2). choose and pitch are UI flags set on
 * the device (1 = on).
 */
public class GoodsCategory {

    /**
     * The id is a String at this level, while GoodsCategory2 and GoodsCategory3 use int ids, so
     * comparing ids across levels needs conversion.
     */
    private String id;
    private String name;
    private String icon;
    private List<GoodsCategory2> children;
    private int choose;
    private int pitch;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public List<GoodsCategory2> getChildren() {
        return children;
    }

    public void setChildren(List<GoodsCategory2> children) {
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

    public GoodsCategory() {
    }
}

package com.briravia.caigou.bean;

/**
 * Market or shop with a VR tour (user/entryVr). An empty one pads the grid.
 */
public class VR {

    private String name;
    private String logo;
    private String vrUrl;

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public String getVrUrl() {
        return vrUrl;
    }

    public VR() {
    }
}

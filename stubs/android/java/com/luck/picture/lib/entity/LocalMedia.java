// Stand-in for PictureSelector's LocalMedia: one picked picture (path, and a compressed / cropped copy if any).
package com.luck.picture.lib.entity;

import java.io.Serializable;

/**
 * Holds only a path, a compressed path and two flags; PictureSelector's LocalMedia holds more.
 */
public class LocalMedia implements Serializable {
    private String path;
    private String compressPath;
    private boolean compressed;
    private boolean cut;

    public LocalMedia() {
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCompressPath() {
        return compressPath;
    }

    public void setCompressPath(String compressPath) {
        this.compressPath = compressPath;
    }

    public boolean isCompressed() {
        return compressed;
    }

    public void setCompressed(boolean compressed) {
        this.compressed = compressed;
    }

    public boolean isCut() {
        return cut;
    }

    public void setCut(boolean cut) {
        this.cut = cut;
    }
}

/*
 * Carries the newest version's code, name, download address and update type; the two int fields
 * read 0 when the reply omits them.
 */
package com.briravia.caigou.bean;

/**
 * Latest app version (init/info).
 */
public class Version {

    private int versionCode;
    private String versionName;
    private String downloadUrl;
    private int updateType;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public int getUpdateType() {
        return updateType;
    }
}

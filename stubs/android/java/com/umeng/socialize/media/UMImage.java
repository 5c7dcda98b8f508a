// Stand-in for Umeng share's UMImage: holds the image to share (a file, a URL or a drawable resource).
package com.umeng.socialize.media;

import android.content.Context;

import java.io.File;

public class UMImage {
    private File file;
    private String url;
    private int resId;

    public UMImage(Context context, File file) {
        this.file = file;
    }

    public UMImage(Context context, String url) {
        this.url = url;
    }

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }

    public File getFile() {
        return file;
    }

    public String getUrl() {
        return url;
    }

    public int getResId() {
        return resId;
    }
}

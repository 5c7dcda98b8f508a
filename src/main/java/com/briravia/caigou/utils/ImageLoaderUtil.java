/*
 * Wraps a Glide RequestManager bound to either an Activity or a support Fragment, chosen by
 * constructor, so loads follow that owner's lifecycle. loadImage optionally sets error and
 * placeholder drawables before loading into an ImageView.
 */
package com.briravia.caigou.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;

public class ImageLoaderUtil {

    private RequestManager manager;
    /**
     * Only one of activity or fragment is set, depending on the constructor used; the other stays
     * null.
     */
    private Activity activity;
    private Fragment fragment;

    public ImageLoaderUtil(Activity activity) {
        this.activity = activity;
        manager = Glide.with(activity);
    }

    public ImageLoaderUtil(Fragment fragment) {
        this.fragment = fragment;
        manager = Glide.with(fragment);
    }
    public RequestManager getManager(){
        return manager;
    }
    public void loadImage(Object url, int errorImgId, int placeImgId, ImageView iv) {
        manager.load(url)
                .error(errorImgId)// 加载imageview错误的图片
                .placeholder(placeImgId)// 等待加载图片
                .into(iv);//图片需要加载进的imageview
    }

    // 只加载图片的情况,不需要"加载失败"的ImgId
    public void loadImage(Object url, ImageView iv) {
        manager.load(url)
                .into(iv);
    }
}

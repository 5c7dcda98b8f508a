/*
 * A loading dialog that plays an animated drawable resource through Glide inside an image view.
 * The constructor inflates the layout, sets it as content and starts the Glide load. It also
 * registers a dismiss listener that clears the image view's drawable.
 */
package com.briravia.caigou.weight;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.briravia.caigou.R;

/**
 * 自定义的加载框
 */
public class LoadingGif extends Dialog {
    private Context context;
    private ImageView iv;
    private View mView;
    private String message = null;


    public LoadingGif(Context context) {
        super(context, R.style.MyDialog02);
        this.context = context;

        mView = LayoutInflater.from(context).inflate(R.layout.gif_imagview, null);
        iv = (ImageView)mView.findViewById(R.id.progress_img);

        setContentView(mView);

        // SOURCE caches the undecoded source on disk; GlideDrawableImageViewTarget displays and
        // starts animated GlideDrawables such as GIFs.
        Glide.with(context).load(R.drawable.gif_anim).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(new GlideDrawableImageViewTarget(iv));
        // 回收内存
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Dropping the drawable on dismiss releases the decoded frames held by the view.
                if (iv != null) {
                    iv.setImageDrawable(null);
                }
            }
        });
    }
}

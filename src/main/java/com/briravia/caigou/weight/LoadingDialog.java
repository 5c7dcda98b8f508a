/*
 * A modal loading dialog that shows a looping twelve-frame animation in an image view. Each
 * constructor inflates the same layout, builds an AnimationDrawable from twelve mipmap frames of
 * 100 ms each, sets it as the image view's background and starts it. It then installs the inflated
 * view as the dialog's content. Everything is prepared inside the constructor, so the dialog only
 * needs show() and dismiss() after that. The two-argument constructor does the same work and also
 * stores the given string in the message field.
 */
package com.briravia.caigou.weight;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.briravia.caigou.R;

/**
 * 自定义的加载框
 */
public class LoadingDialog extends Dialog {
    /**
     * Frame animation built in the constructor; 12 frames at 100 ms each give a 1.2 s cycle.
     */
    private AnimationDrawable mAnimation;
    private Context context;
    private ImageView iv;
    private View mView;
    private String message = null;

    /**
     * Dialog themed with MyDialog02; getContext() is usable below because super has already run.
     */
    @SuppressLint("NewApi")
    public LoadingDialog(Context context) {
        super(context, R.style.MyDialog02);
        this.context = context;

        // Inflated with a null parent, so the root's layout params are not applied until
        // setContentView attaches it.
        mView = LayoutInflater.from(context).inflate(R.layout.view_tips_loading2, null);
        iv = (ImageView) mView.findViewById(R.id.progress_img);

        // Frames play in the order they are added, from loading_01 to loading_12, each shown for
        // 100 ms.
        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_01), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_02), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_03), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_04), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_05), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_06), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_07), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_08), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_09), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_10), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_11), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_12), 100);

        // Not one-shot, so after frame 12 it wraps to frame 1 instead of stopping after 1.2 s.
        mAnimation.setOneShot(false);
        // View.setBackground needs API 16, which is why the constructor suppresses NewApi.
        iv.setBackground(mAnimation);


        // Started here in the constructor so the frames are already cycling when the dialog
        // appears; isRunning avoids restarting a running animation.
        if(mAnimation != null && !mAnimation.isRunning()){
            mAnimation.start();
        }

        // Content is set only after the image view and its animation are fully prepared.
        setContentView(mView);
    }
    /**
     * Same setup as the one-argument constructor, plus msg is kept in message.
     */
    @SuppressLint("NewApi")
    public LoadingDialog(Context context,String msg) {
        super(context, R.style.MyDialog02);
        this.context = context;
        this.message=msg;

        mView = LayoutInflater.from(context).inflate(R.layout.view_tips_loading2, null);
        iv = (ImageView) mView.findViewById(R.id.progress_img);

        mAnimation = new AnimationDrawable();
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_01), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_02), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_03), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_04), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_05), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_06), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_07), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_08), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_09), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_10), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_11), 100);
        mAnimation.addFrame(getContext().getResources().getDrawable(
                R.mipmap.loading_12), 100);

        mAnimation.setOneShot(false);
        iv.setBackground(mAnimation);


        if(mAnimation != null && !mAnimation.isRunning()){
            mAnimation.start();
        }

        setContentView(mView);
    }

    /**
     * Only defers to Dialog; the content view was already set in the constructor.
     */
    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}

// Stand-in for PictureSelector's PictureSelectionModel: keeps the picker options; forResult starts the stand-in picker.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import java.util.ArrayList;
import java.util.List;

public class PictureSelectionModel {
    private final Activity activity;
    private final int mimeType;
    private final boolean camera;
    private int maxSelectNum = 9;
    private int minSelectNum;
    private int imageSpanCount = 4;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean previewImage;
    private int compressGrade;
    private boolean isCamera;
    private boolean enableCrop;
    private boolean compress;
    private int compressMode;
    private int overrideWidth;
    private int overrideHeight;
    private boolean hideBottomControls;
    private boolean isGif;
    private List<LocalMedia> selectionMedia = new ArrayList<>();
    private boolean previewEggs;
    private int compressMaxKB;

    PictureSelectionModel(Activity activity, int mimeType, boolean camera) {
        this.activity = activity;
        this.mimeType = mimeType;
        this.camera = camera;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        this.minSelectNum = minSelectNum;
        return this;
    }

    public PictureSelectionModel imageSpanCount(int imageSpanCount) {
        this.imageSpanCount = imageSpanCount;
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        this.previewImage = previewImage;
        return this;
    }

    public PictureSelectionModel compressGrade(int compressGrade) {
        this.compressGrade = compressGrade;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        this.isCamera = isCamera;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel compressMode(int compressMode) {
        this.compressMode = compressMode;
        return this;
    }

    public PictureSelectionModel glideOverride(int width, int height) {
        this.overrideWidth = width;
        this.overrideHeight = height;
        return this;
    }

    public PictureSelectionModel hideBottomControls(boolean hideBottomControls) {
        this.hideBottomControls = hideBottomControls;
        return this;
    }

    public PictureSelectionModel isGif(boolean isGif) {
        this.isGif = isGif;
        return this;
    }

    public PictureSelectionModel selectionMedia(List<LocalMedia> selectionMedia) {
        this.selectionMedia = selectionMedia != null ? selectionMedia : new ArrayList<LocalMedia>();
        return this;
    }

    public PictureSelectionModel previewEggs(boolean previewEggs) {
        this.previewEggs = previewEggs;
        return this;
    }

    public PictureSelectionModel compressMaxKB(int compressMaxKB) {
        this.compressMaxKB = compressMaxKB;
        return this;
    }

    /** Starts the stand-in picker; its choice comes back to onActivityResult(requestCode, ...). */
    public void forResult(int requestCode) {
        ArrayList<String> selected = new ArrayList<>();
        for (LocalMedia media : selectionMedia) {
            selected.add(media.getPath());
        }
        // Only the maximum count, the selection mode and the paths of selectionMedia reach the
        // picker here. mimeType, the camera flag, crop, compression, GIF, span count, preview and
        // the other stored options change nothing, unlike PictureSelector, which applies them to
        // the picker it opens.
        Intent intent = new Intent(activity, PictureSelectorStandInActivity.class);
        intent.putExtra(PictureSelectorStandInActivity.EXTRA_MAX_SELECT_NUM, maxSelectNum);
        intent.putExtra(PictureSelectorStandInActivity.EXTRA_SELECTION_MODE, selectionMode);
        intent.putStringArrayListExtra(PictureSelectorStandInActivity.EXTRA_SELECTED_PATHS, selected);
        activity.startActivityForResult(intent, requestCode);
    }
}

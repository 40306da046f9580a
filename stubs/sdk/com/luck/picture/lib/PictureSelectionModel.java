// Stand-in for PictureSelector 2.x's PictureSelectionModel (the option chain); a plain stand-in.
// The stand-in album honours maxSelectNum/selectionMode; with enableCrop the cut path is the picked file
// itself (no cropping), with compress the compress path likewise.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.ui.AlbumDirectoryActivity;

public final class PictureSelectionModel {
    private final Activity activity;
    private int maxSelectNum = 9;
    private int selectionMode = PictureConfig.MULTIPLE;
    private boolean enableCrop;
    private boolean compress;
    private int aspectX;
    private int aspectY;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        this.maxSelectNum = maxSelectNum;
        return this;
    }

    public PictureSelectionModel minSelectNum(int minSelectNum) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        this.selectionMode = selectionMode;
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectX, int aspectY) {
        this.aspectX = aspectX;
        this.aspectY = aspectY;
        return this;
    }

    public PictureSelectionModel compress(boolean compress) {
        this.compress = compress;
        return this;
    }

    public PictureSelectionModel isCamera(boolean isCamera) {
        return this;
    }

    public PictureSelectionModel previewImage(boolean previewImage) {
        return this;
    }

    public void forResult(int requestCode) {
        int max = selectionMode == PictureConfig.SINGLE ? 1 : maxSelectNum;
        Intent intent = new Intent(activity, AlbumDirectoryActivity.class);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_MAX_SELECT, max);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_CROP, enableCrop);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_COMPRESS, compress);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_ASPECT_X, aspectX);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_ASPECT_Y, aspectY);
        activity.startActivityForResult(intent, requestCode);
    }
}

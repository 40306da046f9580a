// Stand-in for PictureSelector 2.x's PictureSelectionModel (the option chain); a plain stand-in.
// The stand-in album picks one picture; with enableCrop the cut path is the picked file itself (no
// cropping), so the count, mode and ratio are accepted and dropped.
package com.luck.picture.lib;

import android.app.Activity;
import android.content.Intent;

import com.luck.picture.ui.AlbumDirectoryActivity;

public final class PictureSelectionModel {
    private final Activity activity;
    private boolean enableCrop;

    PictureSelectionModel(Activity activity, int mimeType) {
        this.activity = activity;
    }

    public PictureSelectionModel maxSelectNum(int maxSelectNum) {
        return this;
    }

    public PictureSelectionModel selectionMode(int selectionMode) {
        return this;
    }

    public PictureSelectionModel enableCrop(boolean enableCrop) {
        this.enableCrop = enableCrop;
        return this;
    }

    public PictureSelectionModel withAspectRatio(int aspectX, int aspectY) {
        return this;
    }

    public void forResult(int requestCode) {
        Intent intent = new Intent(activity, AlbumDirectoryActivity.class);
        intent.putExtra(AlbumDirectoryActivity.EXTRA_CROP, enableCrop);
        activity.startActivityForResult(intent, requestCode);
    }
}

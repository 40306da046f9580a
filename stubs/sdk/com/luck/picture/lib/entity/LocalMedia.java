// Stand-in for PictureSelector 2.x's LocalMedia (one picked file); a plain stand-in, not the library.
package com.luck.picture.lib.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class LocalMedia implements Parcelable {
    /**
     * Only the cut path exists here; the library's LocalMedia also holds original and compressed
     * paths.
     */
    private String cutPath;

    public LocalMedia(String cutPath) {
        this.cutPath = cutPath;
    }

    protected LocalMedia(Parcel in) {
        cutPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cutPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<LocalMedia> CREATOR = new Creator<LocalMedia>() {
        @Override
        public LocalMedia createFromParcel(Parcel in) {
            return new LocalMedia(in);
        }

        @Override
        public LocalMedia[] newArray(int size) {
            return new LocalMedia[size];
        }
    };

    public String getCutPath() {
        return cutPath;
    }
}

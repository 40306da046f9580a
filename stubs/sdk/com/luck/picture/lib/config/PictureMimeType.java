// Stand-in for PictureSelector 2.x's PictureMimeType; a plain stand-in (the stand-in album lists images only).
package com.luck.picture.lib.config;

public final class PictureMimeType {
    private PictureMimeType() {
    }

    public static int ofImage() {
        return 1;
    }
}

package com.netease.intelligent.bhr;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImgUtil {

    /** Decodes one camera frame (JPEG bytes). */
    public static Bitmap byteToBitmap(byte[] data) {
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }
}

package com.syderex.animal.plant.baidu;

import android.util.Base64;

/**
 * Encodes an image as the classifier takes it: standard Base64 on one line.
 */
public class ImageEncoder {
    public static String encode(byte[] bytes) {
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
}

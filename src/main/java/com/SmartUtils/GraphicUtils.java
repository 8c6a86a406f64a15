/*
 * Bitmap helpers: load decodes a drawable resource, and resize scales a bitmap to an exact size.
 */
package com.SmartUtils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class GraphicUtils {

    public static Bitmap load(int drawableId, Context context) {
        return BitmapFactory.decodeResource(context.getResources(), drawableId);
    }

    public static Bitmap resize(Bitmap bitmap, int width, int height) {
        // The true turns on filtering, which smooths the result; the bitmap is stretched to width
        // and height without keeping its aspect ratio.
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }
}

/*
 * Keeps downloaded images by URL in one shared cache, got through getInstance. fillImageView reads
 * the map under its lock and sets a kept bitmap at once. Otherwise a new thread downloads with
 * SmartConnection, decodes, stores the bitmap and posts setImageBitmap to the main looper. The map
 * is shared by the UI thread and every fetch thread, so all its reads and writes go through
 * synchronized blocks.
 */
package com.SmartUtils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.SmartConnection.SmartConnection;

import java.util.HashMap;

/**
 * Keeps the images fetched by URL. fillImageView is called on the UI thread: a kept image is set
 * at once, any other is fetched on its own thread and set back on the UI thread.
 */
public class ImageCache {

    private static final String CLASS_TAG = "ImageCache";
    private static ImageCache sInstance;
    private final HashMap<String, Bitmap> mImages = new HashMap<String, Bitmap>();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized keeps two threads from each creating an instance on first use.
     */
    public static synchronized ImageCache getInstance() {
        if (sInstance == null) sInstance = new ImageCache();
        return sInstance;
    }

    public void fillImageView(final ImageView imageView, final String url) {
        Bitmap kept;
        synchronized (mImages) {
            kept = mImages.get(url);
        }
        if (kept != null) {
            imageView.setImageBitmap(kept);
            return;
        }
        // Each miss starts its own thread. Two calls for the same URL before the first fetch ends
        // both download, and the later put replaces the first bitmap.
        new Thread() {
            public void run() {
                SmartConnection smartConnection = new SmartConnection();
                try {
                    final Bitmap bitmap = BitmapFactory.decodeStream(smartConnection.getInputStream(url));
                    // A body that doesn't decode as an image is not stored, and the view is left
                    // as it was.
                    if (bitmap == null) return;
                    synchronized (mImages) {
                        mImages.put(url, bitmap);
                    }
                    // Views may only be touched on the UI thread, hence the post to the main
                    // looper.
                    mHandler.post(new Runnable() {
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                } catch (Exception e) {
                    LogUtils.warning(CLASS_TAG, "Error loading the image " + url, e);
                } finally {
                    // Runs on success, failure and the early return alike, so every connection is
                    // released.
                    smartConnection.close();
                }
            }
        }.start();
    }
}

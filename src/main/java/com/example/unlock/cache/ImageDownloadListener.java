/*
 * Declares the single success callback that an ImageDownloadTask needs on top of the base
 * TaskListener.
 */
package com.example.unlock.cache;

import android.graphics.Bitmap;

/**
 * Callback of an ImageDownloadTask: receives the downloaded image on the main thread.
 */
public interface ImageDownloadListener extends TaskListener {
    void onResult(Bitmap bitmap);
}

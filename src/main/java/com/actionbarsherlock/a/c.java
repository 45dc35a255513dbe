package com.actionbarsherlock.a;

import android.graphics.Bitmap;

import com.example.unlock.cache.TaskListener;

/**
 * Callback of an ImageDownloadTask: receives the downloaded image on the main thread.
 */
public interface c extends TaskListener {
    void onResult(Bitmap bitmap);
}

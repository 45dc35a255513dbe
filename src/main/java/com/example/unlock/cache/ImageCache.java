/*
 * Stores downloaded pictures as files and reads them back as Bitmaps. init makes the single
 * instance and getInstance hands it out, returning null until init has run. Files go in an
 * imagecache folder under the external cache dir, or under the internal one when there is no
 * external dir. getBitmap checks for the file on a background task, and saveBitmap copies a stream
 * into it.
 */
package com.example.unlock.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import app.netutil.NetworkUtils;

/**
 * Images kept as files under &lt;cache dir&gt;/imagecache/, named after the last part of their URL.
 */
public final class ImageCache
{
    private static ImageCache instance;
    private Context context;

    private ImageCache(Context context)
    {
        this.context = context;
    }

    /**
     * Called once by the application with its own Context.
     */
    public static synchronized void init(Context context)
    {
        instance = new ImageCache(context);
    }

    public static synchronized ImageCache getInstance()
    {
        return instance;
    }

    /**
     * Gives helpers in this package access to the stored Context.
     */
    static Context getContext(ImageCache cache)
    {
        return cache.context;
    }

    private static String fileName(String url)
    {
        return url.substring(url.lastIndexOf('/') + 1);
    }

    private File cacheDir()
    {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return new File(dir, "imagecache");
    }

    /**
     * The cached image of url, or null when it is not cached.
     */
    public Bitmap getBitmap(String url)
    {
        String name = fileName(url);
        // get() blocks the calling thread until the check finishes, so the result is read
        // synchronously. Any exception, including an interrupted wait, is logged and gives null.
        try {
            // The array is handed over whole, since CacheFileChecker reads a String[].
            Object cached = new CacheFileChecker(this)
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Object[]) new String[] { name })
                    .get();
            if (Boolean.TRUE.equals(cached)) {
                return BitmapFactory.decodeFile(new File(cacheDir(), name).getAbsolutePath());
            }
        } catch (Exception e) {
            NetworkUtils.logError("ImageCache", "cache check failed:" + e);
        }
        return null;
    }

    /**
     * Writes the stream to the cache file of url; true when it was written.
     */
    public boolean saveBitmap(String url, InputStream input)
    {
        File dir = cacheDir();
        // A missing folder is created first; if that fails, nothing is written and false is
        // returned.
        if (!dir.exists() && !dir.mkdirs()) {
            return false;
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(dir, fileName(url)));
            try {
                byte[] buf = new byte[4096];
                int n;
                // Copies in 4096-byte chunks until read returns zero or less. The input stream is
                // not closed here, so the caller keeps ownership of it.
                while ((n = input.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The finally block closes the file even when a read or a write throws.
                out.close();
            }
            return true;
        } catch (IOException e) {
            NetworkUtils.logError("ImageCache", "could not save " + url + ":" + e);
            return false;
        }
    }
}

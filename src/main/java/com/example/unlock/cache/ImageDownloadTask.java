/*
 * Downloads one image by URL and stores it through ImageCache. execute fills the bitmap field, or
 * loadFromCache fills it from the cache, and onSuccess later hands that field to an
 * ImageDownloadListener.
 */
package com.example.unlock.cache;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import app.netutil.NetworkUtils;

public final class ImageDownloadTask extends DownloadTask
{
  private Bitmap bitmap;
  private String url;
  
  @Override
  protected final boolean loadFromCache(ImageCache cache) {
    this.bitmap = cache.getBitmap(this.url);
    return this.bitmap != null;
  }

  /**
   * The cast below holds because the constructor accepts only an ImageDownloadListener.
   */
  @Override
  protected final void onSuccess() {
    // The listener is expected to be an ImageDownloadListener.
    if (this.listener == null) {
        return;
    }
    ((ImageDownloadListener) this.listener).onResult(this.bitmap);
  }

  @Override
public final boolean execute() {
     HttpURLConnection connection = null;
     try {
	   connection = (HttpURLConnection) new URL(this.url).openConnection();
	  
	   connection.setDoInput(true);
	   connection.connect();
	  
	   InputStream input = connection.getInputStream();
	   ImageCache cache = ImageCache.getInstance();
	  
	   // When the cache stores the stream, the bitmap is read back from the cache; otherwise the
	   // stream is decoded straight into memory.
	   if (cache.saveBitmap(this.url, input)) {
	     this.bitmap = cache.getBitmap(this.url);
	   } else
		   try {
			   this.bitmap = BitmapFactory.decodeStream(input);
		   } catch (OutOfMemoryError e1) {
			   // An out-of-memory decode returns false without touching statusCode or
			   // errorMessage, so the listener sees their prior values.
			   NetworkUtils.logError("outofmemoryerror", this.url);
			   return false;
		}
	  
	   return true;
	 }
	 catch (MalformedURLException e) {
	   this.statusCode = -3;
	   this.errorMessage = e.getLocalizedMessage();
	   e.printStackTrace();
	  
	 }
	 catch (IOException e) {
	   this.statusCode = -3;
	   this.errorMessage = e.getLocalizedMessage();
	   e.printStackTrace();
	 }
	 finally {
	   // The finally block runs on every return path above, the successful one included.
	   if (connection != null) {
		   connection.disconnect();
	   }
	 }
	 
	 return false;
   }

  public ImageDownloadTask(String url, ImageDownloadListener listener) {
    super(listener);
    this.url = url;
  }
   
}

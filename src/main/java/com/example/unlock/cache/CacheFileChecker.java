/*
 * Checks in the background whether a named image file is in the app's imagecache directory and, on
 * a hit, refreshes the file's modification time. It returns Boolean true for a hit and false
 * otherwise. The directory is under the external cache dir, or the internal one when no external
 * dir is given.
 */
package com.example.unlock.cache;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

final class CacheFileChecker extends AsyncTask
{
  private ImageCache cache;
  CacheFileChecker(ImageCache cache)
  {
    this.cache = cache;
  }

  @Override
  protected final Object doInBackground(Object[] params) {
    // The cast needs execute to be called with a String array; element 0 is the bare file name
    // added to the directory path.
    String fileName = ((String[]) params)[0];
    Boolean result = false;

	File appCacheDir = ImageCache.getContext(this.cache).getExternalCacheDir();

	if (appCacheDir==null) {
		appCacheDir = ImageCache.getContext(this.cache).getCacheDir();
	}
	if (appCacheDir!=null) {
		  String filePath = appCacheDir.getAbsolutePath() + "/imagecache/";
		  File imageCacheDir = new File(filePath);
		  if (imageCacheDir.exists()) {
			  filePath += fileName;
		      File file = new File(filePath);
			  if(!file.exists()) {
				  //not in cache
			  }
			  else if (!file.setLastModified(System.currentTimeMillis())) {
				  //File last modify set fail
				  try {
				    //When we get to modify the content of the file so that can be considered updated.
    		        RandomAccessFile randomFile = new RandomAccessFile(file, "rw");
    		        // Growing the file by one byte and cutting it back leaves the bytes as they
    		        // were but still counts as a write, so the modification time moves.
    		        long len = randomFile.length();
    		        randomFile.setLength(len + 1);
    		        randomFile.setLength(len);
    		        randomFile.close();
				  } catch (FileNotFoundException e) {
				    e.printStackTrace();
				  } catch (IOException e) {
				    e.printStackTrace();
				  }
				  
				  // A file that exists counts as a hit even when this refresh throws.
				  result = true;
			  }
			  else {
				  result = true;
			  }
		  }
		  else {
			  //not in cache
		  }
		  
	}

    return result;
  }
}

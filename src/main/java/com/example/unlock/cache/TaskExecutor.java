/*
 * Runs a non-image task's execute on an AsyncTask background thread. Then, on the main thread, it
 * drops the task from TaskManager's pending list and calls onSuccess or notifyListener according
 * to the Boolean result.
 */
package com.example.unlock.cache;

import android.os.AsyncTask;

final class TaskExecutor extends AsyncTask
{
  private TaskManager manager;
  private DownloadTask task = null;

  public TaskExecutor(TaskManager taskmanager, DownloadTask task)
  {
    this.manager = taskmanager;
    this.task = task;
  }

  @Override
  protected final Object doInBackground(Object[] param) {
    boolean result = this.task.execute();
    if (result) {
    	if (CacheLevel.CacheLevelFull != CacheLevel.CacheLevelNone) {
    		// Results are not stored in the cache here.
    	}
    }

    return result;
  }

  @Override
  protected final void onCancelled()
  {
	    super.onCancelled();
	    // A cancelled task is only taken out of pending; its listener is not told.
	    this.manager.remove(this.task);
	  }

  @Override
  protected final void onPostExecute(Object result)
  {
    super.onPostExecute(result);
    this.manager.remove(this.task);
   
    if (((Boolean)result).booleanValue()) {
      this.task.onSuccess();
    }
    else {
    this.task.notifyListener();
    }
  }
  
  @Override
  protected final void onPreExecute()
  {
  }
  
}

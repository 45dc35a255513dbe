package com.example.unlock.cache;

public abstract interface TaskListener
{
    /**
     * Called on the main thread through notifyListener after a task fails.
     */
    public abstract void onTaskFinished(DownloadTask task);
}

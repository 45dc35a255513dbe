/*
 * Called through notifyListener with the finished task, its statusCode and errorMessage already
 * set.
 */
package com.example.unlock.cache;

public interface TaskListener
{
    void onTaskFinished(DownloadTask task);
}

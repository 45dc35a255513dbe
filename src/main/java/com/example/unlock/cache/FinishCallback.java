/*
 * Runs on the main looper after a worker thread finishes an image download, delivering the bitmap
 * through onSuccess when execute returned true, or the error through notifyListener otherwise.
 */
package com.example.unlock.cache;

import android.os.Handler;
import android.os.Message;

final class FinishCallback
    implements Handler.Callback
{
    private boolean result;
    private ImageDownloadTask task;

    FinishCallback(WorkerHandler workerhandler, boolean result, ImageDownloadTask task)
    {
        this.result = result;
        this.task = task;
    }

    @Override
    public final boolean handleMessage(Message message)
    {
        if (result) {
            task.onSuccess();
        }
        else {
        task.notifyListener();
        }
        return true;
    }
}

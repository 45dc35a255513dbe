/*
 * Runs image downloads on a DownloadThread's looper: each message names the thread, whose head
 * task is executed, dequeued and handed to FinishCallback on the main looper.
 */
package com.example.unlock.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class WorkerHandler extends Handler {

    public WorkerHandler(TaskManager taskmanager, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        DownloadThread downloadThread = (DownloadThread) msg.obj;
        ImageDownloadTask task = downloadThread.peek();
        boolean result = task.execute();
        downloadThread.dequeue();

        Handler handler = new Handler(Looper.getMainLooper(), new FinishCallback(this, result, task));
        handler.sendEmptyMessage(0);
    }

}

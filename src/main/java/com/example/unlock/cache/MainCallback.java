/*
 * Delivers a cache hit on the main looper: the task carried in the message object gets onSuccess,
 * and no download runs.
 */
package com.example.unlock.cache;

import android.os.Handler;
import android.os.Message;

final class MainCallback
    implements Handler.Callback {
    @Override
    public boolean handleMessage(Message msg) {
        DownloadTask task = (DownloadTask)msg.obj;
        task.onSuccess();
        return true;
    }

    MainCallback(TaskManager taskmanager) {
    }
}

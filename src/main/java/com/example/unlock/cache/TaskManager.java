/*
 * A process-wide singleton that routes submitted tasks. Image downloads go to whichever of three
 * DownloadThreads has the shortest queue; the threads are created and started on the first image
 * submission. Other tasks go into a pending list. On a loadFromCache hit they are served on the
 * main looper through MainCallback; otherwise a TaskExecutor runs them and removes them from
 * pending when done.
 */
package com.example.unlock.cache;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

public final class TaskManager
{
    private static TaskManager instance;
    private DownloadThread[] threads = new DownloadThread[3];
    /**
     * Guarded by this; holds non-image tasks from submission until cache delivery, completion or
     * cancellation.
     */
    private List pending = new ArrayList();

    private TaskManager()
    {
    }

    public static synchronized TaskManager getInstance() {
        if (instance == null) {
            instance = new TaskManager();
        }

        return instance;
    }

    final void remove(DownloadTask task) {
        synchronized (this)
        {
            this.pending.remove(task);
        }
    }

    public final void submit(DownloadTask task)
    {
        if (task == null) {
            return;
        }

        if ((task instanceof ImageDownloadTask))
        {
            ImageDownloadTask imageTask = (ImageDownloadTask)task;
            // All three threads are created together, so a non-null first slot means all three
            // exist.
            if (this.threads[0] == null) {
                for (int i = 0; i < 3; i++)
                {
                    this.threads[i] = new DownloadThread(this, "ImageDownLoadThread" + i);
                    this.threads[i].start();
                }

            }

            // Pick the thread with the shortest queue.
            int thread_index = 0;
            int per_thread_size;
            int smallest_size = Integer.MAX_VALUE;
            for (int i = 0; i < 3; i++)
            {
                per_thread_size = this.threads[i].size();
                // The strict comparison keeps the lowest index on ties: queue sizes 2, 0, 0 pick
                // thread 1.
                if (smallest_size > per_thread_size) {
                    smallest_size = per_thread_size;
                    thread_index = i;
                }
            }
            this.threads[thread_index].enqueue(imageTask);
        }
        else
        {
            synchronized (this)
            {
                this.pending.add(task);
            }

            ImageCache cache = ImageCache.getInstance();
            if (task.loadFromCache(cache))
            {
                remove(task);

                Handler handler = new Handler(Looper.getMainLooper(), new MainCallback(this));
                Message message = new Message();
                message.what = 1;
                message.obj = task;
                handler.sendMessage(message);
            }
            else
            {
                new TaskExecutor(this, task).execute(new DownloadTask[0]);
            }
        }
    }
}

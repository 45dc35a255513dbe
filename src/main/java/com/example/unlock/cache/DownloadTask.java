/*
 * Base for work run by TaskManager: a subclass does the work in execute and reports success
 * through onSuccess. On failure it leaves statusCode and errorMessage set for notifyListener to
 * pass on.
 */
package com.example.unlock.cache;

public abstract class DownloadTask
{
    public int statusCode;
    public String errorMessage;

    TaskListener listener;

    public DownloadTask(TaskListener listener)
    {
        this.statusCode = 0;
        this.errorMessage = "";
        this.listener = listener;
    }

    protected boolean loadFromCache(ImageCache cache) {
        return false;
    }

    protected abstract void onSuccess();

    protected abstract boolean execute();

    public final TaskListener getListener()
    {
        return this.listener;
    }

    protected final void notifyListener() {
        if (this.listener != null)
        {
            // A null message becomes a generic data-error text, so the listener never sees a null
            // errorMessage.
            if (this.errorMessage == null) {
                this.errorMessage= "数据出错";
            }

            this.listener.onTaskFinished(this);
        }
    }

}

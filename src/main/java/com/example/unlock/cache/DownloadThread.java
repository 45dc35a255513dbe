/*
 * A named looper thread holding a synchronized FIFO of image tasks. Each enqueue adds one task and
 * posts one message to a WorkerHandler on this thread's looper. That handler runs the head task
 * through peek and removes it with dequeue, so messages match tasks one to one and run in arrival
 * order.
 */
package com.example.unlock.cache;

import android.os.HandlerThread;
import android.os.Message;

import java.util.ArrayList;

final class DownloadThread extends HandlerThread
{
    private ArrayList queue = new ArrayList();
    private TaskManager manager;

    public DownloadThread(TaskManager taskmanager, String name)
    {
        super(name); 	
        this.manager = taskmanager;
    }
	
    public final int size()
    {
        synchronized(this){
        	return queue.size();
        }          
    }

    public final void enqueue(ImageDownloadTask task)
    {
    	synchronized(this)
    	{
    		  this.queue.add(task);
    	}
    	// getLooper blocks until the thread's looper exists, which is why TaskManager starts each
    	// thread before enqueueing.
    	WorkerHandler workhandler = new WorkerHandler(manager, getLooper());
        Message msg = new Message();
        msg.what = 1;
        msg.obj = this;
        workhandler.sendMessage(msg);
    
    }
    public final ImageDownloadTask peek()
    {
		synchronized(this)
		{
			return (ImageDownloadTask) queue.get(0);
		}
   }
    
    public final void dequeue()
    {
    		synchronized(this)
    		{
    			queue.remove(0);
    		}   		
    }
}

/*
 * Runs one low-priority Looper thread that executes currency work in posting order. run prepares
 * the looper and creates the PipelineHandler on this thread, which binds the handler to that
 * looper, then opens the latch. start makes the caller wait on that latch, so getHandler normally
 * returns a handler once start has returned.
 */
package com.rentavik.lib.currency.pipeline;

import android.os.Looper;

import com.rentavik.lib.util.Utils;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Pipeline extends Thread
{
    private CountDownLatch mSyncLock;
    /**
     * Written on the pipeline thread and read by callers; volatile makes that write visible to
     * them.
     */
    private volatile PipelineHandler mHandler;
    
    public Pipeline()
    {
        super("CurrencyManager pipeline thread");
        mSyncLock = new CountDownLatch(1);
        Utils.lowerThreadPriority(this);
    }
    
    @Override
    public void run()
    {
        Looper.prepare();
        mHandler = new PipelineHandler(); 
        mSyncLock.countDown();
        Looper.loop();
    }

    @Override
    public synchronized void start()
    {
        super.start();
        if (mHandler == null)
        {
            try
            {
                mSyncLock.await(500, TimeUnit.SECONDS);
            }
            catch (InterruptedException e)
            {
                //do nothing
            }
        }
        mSyncLock = null;
    }

    public PipelineHandler getHandler()
    {
        return mHandler;
    }
}

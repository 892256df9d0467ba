/*
 * Process-wide, single-thread pool for SDK background work that delivers outcomes to listeners on
 * the main thread. Tasks wait in an unbounded queue and run one at a time on a low-priority daemon
 * thread, which exits after 30 idle seconds. submit wraps each Callable in a future task whose
 * done hook posts onSuccess or onFailure to the main looper.
 * executeTaskConditionallyAfterConfigUpdate chains work: a configuration task runs first, and its
 * listener then checks an optional condition and queues a follow-up runnable behind it.
 */
package com.zallavex.spns.client.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class SPNSExecutor extends ThreadPoolExecutor
{
    private static final String THREAD_NAME = "SPNS background thread";
    private static final boolean THREAD_IS_DAEMON = true;
    private static final int THREAD_PRIORITY = Thread.MIN_PRIORITY;

    /**
     * Core size 0 with maximum size 1 and an unbounded queue means at most one worker thread, so
     * tasks run in submission order. A worker is started whenever work arrives and none is alive.
     */
    private static final int CORE_POOL_SIZE = 0;
    private static final int MAXIMUM_POOL_SIZE = 1;
    private static final TimeUnit UNIT = TimeUnit.SECONDS;
    private static final long KEEP_ALIVE_TIME = 30;

    private static SPNSExecutor instance;

    private SPNSExecutor()
    {
        super(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, KEEP_ALIVE_TIME, UNIT, new LinkedBlockingQueue<>(), new SPNSExecutorThreadFactory());
    }

    /**
     * Synchronized lazy creation, so all callers share one instance and one queue.
     */
    public static synchronized SPNSExecutor getInstance()
    {
        if(instance == null)
        {
            instance = new SPNSExecutor();
        }

        return instance;
    }

    public <ResultType extends ListenerType, ListenerType> void executeTask(SPNSBackgroundTask<ResultType> task, SPNSListener<ListenerType> listener)
    {
        submit(task, listener);
    }

    /**
     * A null condition means the runnable always runs once the configuration task finishes.
     */
    public <ListenerType> void executeTaskConditionallyAfterConfigUpdate(Context context, SPNSGlobalPreferences preferences, Runnable andThen, Callable<Boolean> condition, SPNSListener<ListenerType> listener)
    {
        SPNSConfigurationTask task = new SPNSConfigurationTask(context, preferences);
        SPNSConditionalTaskListener spnsConditionalTaskListener = new SPNSConditionalTaskListener(andThen, condition, listener);
        executeTask(task, spnsConditionalTaskListener);
    }

    public class SPNSConditionalTaskListener extends SPNSTaskListener
    {
        public SPNSListener listener;
        public final Runnable runnable;
        public final Callable<Boolean> condition;

        public SPNSConditionalTaskListener(Runnable runnable, Callable<Boolean> condition, SPNSListener listener)
        {
            this.runnable = runnable;
            this.condition = condition;
            this.listener = listener;
        }

        /**
         * This runs on the main thread, because the future task posts listener callbacks there.
         * The condition is therefore evaluated on the main thread.
         */
        public final void runIfConditionMet()
        {
            boolean runCondition = false;

            if(condition == null)
            {
                runCondition = true;
            }
            else
            {
                try
                {
                    Boolean result = condition.call();
                    // A null result counts as false.
                    if(result != null)
                    {
                        runCondition = result;
                    }
                }
                catch(Exception ex)
                {
                    // If the condition throws, the listener gets onFailure and the runnable is not
                    // queued.
                    if(listener != null)
                    {
                        listener.onFailure(ex);
                    }
                }
            }

            if(runCondition)
            {
                // Wrapped as a Callable so the listener receives the runnable's outcome
                SPNSExecutor.this.submit(Executors.callable(runnable), listener);
            }
        }

        @Override
        public void onSuccess()
        {
            runIfConditionMet();
        }

        /**
         * A failed configuration task is not passed on. The follow-up is still considered exactly
         * as on success.
         */
        @Override
        public void onFailure(Throwable error)
        {
            runIfConditionMet();
        }
    }

    public <ResultType extends ListenerType, ListenerType> void submit(Callable<ResultType> call, SPNSListener<ListenerType> listener)
    {
        execute(new SPNSExecutorFutureTask<>(call, listener));
    }

    public class SPNSExecutorFutureTask<ResultType extends ListenerType, ListenerType> extends FutureTask<ResultType>
    {
        public final SPNSListener<ListenerType> listener;

        public SPNSExecutorFutureTask(Callable<ResultType> callable, SPNSListener<ListenerType> listener)
        {
            super(callable);
            this.listener = listener;
        }

        /**
         * FutureTask calls this once the callable has finished, on the thread that ran it. Both
         * outcomes are then posted to the main looper.
         */
        @Override
        public void done()
        {
            super.done();
            if(listener == null)
            {
                return;
            }

            Handler handler = new Handler(Looper.getMainLooper());

            try
            {
                final ResultType result = get();
                handler.post(() -> listener.onSuccess(result));
            }
            catch(InterruptedException | ExecutionException e)
            {
                Throwable exception;

                // The ExecutionException is unwrapped so the listener sees the callable's own
                // exception. Interruption, or a wrapper with no cause, is passed through as is.
                if(e instanceof ExecutionException && e.getCause() != null)
                {
                    exception = e.getCause();
                }
                else
                {
                    exception = e;
                }

                handler.post(() -> listener.onFailure(exception));
            }
        }
    }

    /**
     * Threads are named, set as daemons so they do not keep the process alive, and given minimum
     * priority.
     */
    public static class SPNSExecutorThreadFactory implements ThreadFactory
    {
        /**
         * The private constructor limits creation to SPNSExecutor, which builds one factory for
         * the pool.
         */
        private SPNSExecutorThreadFactory() {}

        @Override
        public Thread newThread(Runnable runnable)
        {
            Thread thread = new Thread(runnable);
            thread.setName(THREAD_NAME);
            thread.setDaemon(THREAD_IS_DAEMON);
            thread.setPriority(THREAD_PRIORITY);
            return thread;
        }
    }
}

/*
 * Starts a loader on a shared pool of two threads as soon as it is constructed, and lets the
 * caller poll whether it is done, its result, whether a response arrived and its progress. At most
 * two loaders run at once; the rest wait in the pool's queue.
 */
package com.ZallaVio.UnityPlugin.HttpUtility.Core;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

public class HttpInspector<TResult> {

    static private ExecutorService service = Executors.newFixedThreadPool(2);

    private FutureTask<TResult> task;
    private HttpLoaderBase<TResult> loader;

    public HttpInspector(HttpLoaderBase<TResult> httpLoader) {
        loader = httpLoader;

        task = new FutureTask<TResult>(loader);
        service.execute(task);
    }

    public boolean isDown() {
        return task.isDone();
    }

    public TResult get() throws Exception {
        return task.get();
    }

    public boolean isResponsed() {
        return loader.isResponsed();
    }

    public float progress() {
        return loader.progress();
    }

    /**
     * Interrupts the loader if it is already running; a later get then throws
     * CancellationException.
     */
    public void cancel() { task.cancel(true); }

}

/*
 * Pairs the Callable result with the two polling hooks that HttpInspector reads while the call
 * runs on a pool thread.
 */
package com.ZallaVio.UnityPlugin.HttpUtility.Core;

import java.util.concurrent.Callable;

public abstract class HttpLoaderBase<TResult> implements Callable<TResult> {

    public abstract boolean isResponsed();
    public abstract float progress();

}

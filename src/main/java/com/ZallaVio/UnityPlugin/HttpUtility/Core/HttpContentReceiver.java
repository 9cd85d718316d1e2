/*
 * Holds volatile byte counters so another thread can read progress while a download updates them.
 */
package com.ZallaVio.UnityPlugin.HttpUtility.Core;

public class HttpContentReceiver {

    protected volatile long totalSize;
    protected volatile long downloadedSize;

    public HttpContentReceiver() {
        totalSize = 0;
        downloadedSize = 0;
    }

    public float progress() {
        // A zero total gives 0 rather than dividing by zero; 250 of 1000 bytes gives 0.25.
        return totalSize == 0 ? 0 : (float)downloadedSize / totalSize;
    }

}

/*
 * Polls once a second and sends the user to HomeActivity when four conditions hold: the child lock
 * is enabled, it is not ignored, no package is selected in the app filter settings, and this app
 * is not on top. START_STICKY asks the system to recreate the service after it is killed.
 * onDestroy stops the polling thread.
 */
package com.ZallaVio.UnityPlugin.ChildLock;

import android.content.Intent;
import android.os.IBinder;

import com.ZallaVio.UnityPlugin.Common.Logger;
import com.ZallaVio.UnityPlugin.Main.TopRunningApp;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Service extends android.app.Service
{
    /**
     * A single worker thread, so two checks never run at once.
     */
    private ScheduledExecutorService service = Executors.newScheduledThreadPool(1);

    @Override
    public IBinder onBind(Intent intent) {
        // Used only as a started service; binding is refused.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        // With a fixed delay, the first check runs after one second and each later one runs one
        // second after the previous check finishes.
        this.service.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                Logger.v("ChildLock::Service", "Run");
                // Either isIgnore or a selected package suppresses the redirect even while the
                // lock is enabled.
                if (Setup.isEnable && !Setup.isIgnore && com.ZallaVio.UnityPlugin.AppFilter.Setup.selectedPackageName == null && !TopRunningApp.isMyAppIntheTop(Service.this))  {
                    Intent intent = new Intent();
                    intent.setClass(Service.this, HomeActivity.class);
                    // NEW_TASK is required to start an activity from a Service context.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_FROM_BACKGROUND);
                    Service.this.startActivity(intent);
                    Logger.v("ChildLock::Service", "startActivity");
                }
            }
        }, 1, 1, TimeUnit.SECONDS);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        this.service.shutdown();
    }
}

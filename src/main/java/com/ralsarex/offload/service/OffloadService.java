/*
 * Background service whose only work is to mark a shared Cache flag while it exists, so other code
 * can ask whether it is running.
 */
package com.ralsarex.offload.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ralsarex.offload.global.Cache;

/**
 * 换路服务, 运行期间Cache.serverIsOn为true
 */
public class OffloadService extends Service {

    /**
     * True from onCreate until onDestroy of an instance in this process.
     */
    public static boolean isServiceRunning() {
        return Cache.serverIsOn;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Cache.serverIsOn = true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Cache.serverIsOn = false;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service, not bind to it.
        return null;
    }
}

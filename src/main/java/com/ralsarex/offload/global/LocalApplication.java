/*
 * Sets up process-wide services at app start and keeps a static reference to itself so other
 * classes can get a Context without one being passed in. onCreate stores that reference first,
 * then loads Const, PropertyManager and the log-capture helper, and starts a background thread
 * that checks every five seconds whether web requests are redirected, writing the answer into
 * constance.isRediredted. appRestart, appClose and appMin all go through appOperate, which hands a
 * mode to Splash.
 */
package com.ralsarex.offload.global;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.ralsarex.offload.util.Log;
import com.ralsarex.offload.wispr.NetworkUtil;
import com.ralsarex.offload.zmz.bean.constance;
import com.ralsarex.offload.zmz.util.LogCatHelper;
import com.ralsarex.offload.zmz.util.PropertyManager;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class LocalApplication extends Application {

    private static LocalApplication localApplication;

    /**
     * Returns null until onCreate has run.
     */
    public static final LocalApplication getInstance() {
        return localApplication;
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before Const.getInstance(), whose constructor reads resources through this
        // instance.
        localApplication = this;
        Const.getInstance();
        PropertyManager.init(this);

        LogCatHelper.getInstance(this).start();

        // 开启检查是否重定向的线程
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs for the life of the process; an interrupt only cuts the wait short, and the
                // probe still runs right after.
                while (true) {
                    try {
                        Thread.sleep(5000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (isRediredted()) {
                        constance.isRediredted = true;
                    } else {
                        constance.isRediredted = false;
                    }
                }
            }
        }).start();
    }

    private static final String TAG = "LocalApplication.java";

    /**
     * Starts Splash with the mode in the "mode" extra (1 restart, 2 close, 3 minimise, as the
     * public wrappers pass), clearing activities above it. It then finishes the calling Activity
     * or stops the calling Service; any other Context keeps running.
     */
    private void appOperate(Context context, int mode) {
        Intent intent = new Intent();
        intent.setClass(context, Splash.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Outside an Activity there is no task to start Splash in: it needs a new one.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("mode", mode);
        context.startActivity(intent);
        if (context instanceof Activity)
            ((Activity) context).finish();
        else if (context instanceof Service)
            ((Service) context).stopSelf();
    }

    public void appRestart(Context context) {
        appOperate(context, 1);
    }

    public void appClose(Context context) {
        appOperate(context, 2);
    }

    public void appMin(Context context) {
        appOperate(context, 3);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        LogCatHelper.getInstance(this).stop();
    }

    /**
     * 判断网路是否被重定向
     */
    public boolean isRediredted() {
        try {
            int sc = -1;
            HttpParams httpParams = new BasicHttpParams();
            // 设置连接超时
            HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
            DefaultHttpClient httpclient = NetworkUtil.getHttpClient();
            HttpGet httpget = new HttpGet("http://www.baidu.com");
            httpget.getParams().setParameter(
                    ClientPNames.HANDLE_REDIRECTS, false);

            try {
                Log.i(TAG, "get requestLine   " + httpget.getRequestLine());
                HttpResponse response = httpclient.execute(httpget);
                sc = response.getStatusLine().getStatusCode();
                // Only the status is read: release the connection, or the shared client's pool runs dry.
                httpget.abort();
                Log.i(TAG, "statusCode:" + sc);
            } catch (Exception e) {
                sc = -1;
                e.printStackTrace();
            }
            if (sc == 200) {
                return false;
            } else {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

}

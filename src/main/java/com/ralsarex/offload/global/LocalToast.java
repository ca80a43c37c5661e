/*
 * Shows toasts from anywhere through the application context, so no Activity is needed; every
 * overload turns resource ids into strings and ends in showToast(String, int). Toast must be
 * created on a thread with a Looper, normally the main thread.
 */
package com.ralsarex.offload.global;

import android.widget.Toast;

/**
 * 信息提示类。
 */
public class LocalToast {
    
    public static void showToast(String string, int duration){
        Toast.makeText(LocalApplication.getInstance(), string, duration).show();
    }
    
    public static void showToast(int resId, int duration){
        showToast(LocalApplication.getInstance().getString(resId), duration);
    }
    
    /**
     * Passes 1111 unchanged as the duration argument to Toast.makeText.
     */
    public static void showToast(String string){
        showToast(string,  1111);
    }
    
    public static void showToast(int resId){
        showToast(LocalApplication.getInstance().getString(resId));
    }
    
    public static void showShortToast(String string){
        showToast(string, Toast.LENGTH_SHORT);
    }
    
    public static void showLongToast(String string){
        showToast(string, Toast.LENGTH_LONG);
    }
    
    public static void showLongToast(int resId){
        showLongToast(LocalApplication.getInstance().getString(resId));
    }
    
    public static void showShortToast(int resId){
        showShortToast(LocalApplication.getInstance().getString(resId));
    }
}

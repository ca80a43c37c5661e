/*
 * Loads the SOAP endpoint, namespace, method and object names, and the parameter key lists for
 * each call, from Android string resources, and exposes them through a lazily created singleton.
 * The constructor reads resources through LocalApplication.getInstance(), so getInstance must not
 * be called before the Application has stored that instance; LocalApplication.onCreate calls it
 * right after doing so.
 */
package com.ralsarex.offload.global;

import android.content.Context;

import com.ralsarex.offload.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * 常量，所有常量都设置在这里。可以根据需求更改
 */
public class Const {
    
    private static Const mConst;
    
    /**
     * Creates the instance on the first call and returns that same object on every later call, so
     * the resources are read once per process.
     */
    public static Const getInstance(){
        if(mConst == null){
            mConst = new Const();
        }
        return mConst;
    }

    /**
     * ================================接口参数================================
     */
    /** 服务器地址 */
    public final String SOAP_BASE_URL ;
    
    /** soap命名空间 */
    public final String SOAP_SPACE;

    /** 调用查询配置信息的动作 */
    public final String METHOD_NAME_QUERY_CONFIG_INFO;
    /**调用查询账号配置的但作*/
    public final String METHOD_NAME_QUERY_ACCOUNT;
    /** 调用查询WIFI热点接口动作名 */
    public final String METHOD_NAME_QUERY_WIFI;
    /** 调用查询配置那信息的请求对象 */
    public final String OBJECT_NAME_QUERY_CONFIG_INFO;
    /**调用查询账号信息的请求对象名*/
    public final String OBJECT_NAME_QUERY_ACCOUNT;
    /** 调用查询账号信息的返回对象名 */
    public final String OBJECT_NAME_RETURN;

    /** 调用查询WIFI热点信息的请求对象名  */
    public final String OBJECT_NAME_QUERY_WIFI;
    
    /**
     * Each final String is assigned once here from its resource id, then putKey fills the six key
     * lists. This works although the lists are declared below, because field initializers run
     * before the constructor body, so each list already exists and is empty.
     */
    private Const(){
        Context context = LocalApplication.getInstance();
        SOAP_BASE_URL = context.getString(R.string.soap_base_url);
        
        SOAP_SPACE = context.getString(R.string.soap_space);

        METHOD_NAME_QUERY_CONFIG_INFO = context.getString(R.string.method_name_query_config_info);
        METHOD_NAME_QUERY_WIFI = context.getString(R.string.method_name_query_wifi);
        METHOD_NAME_QUERY_ACCOUNT = context.getString(R.string.method_name_query_account);
        
        OBJECT_NAME_QUERY_CONFIG_INFO = context.getString(R.string.object_name_query_config_info);
        OBJECT_NAME_QUERY_WIFI = context.getString(R.string.object_name_query_wifi);
        OBJECT_NAME_QUERY_ACCOUNT = context.getString(R.string.object_name_query_account);
        
        OBJECT_NAME_RETURN = context.getString(R.string.object_name_retrun);
        putKey(context, PARAMS_KEY_QUERY_CONFIG_INFO_REQUEST, R.array.param_key_configinfo_request);
        putKey(context, PARAMS_KEY_QUERY_CONFIG_INFO_RESPONSE, R.array.param_key_configinfo_response);
        putKey(context, PARAMS_KEY_QUERY_WIFI_REQUEST, R.array.param_key_wifi_request);
        putKey(context, PARAMS_KEY_QUERY_WIFI_RESPONSE, R.array.param_key_wifi_response);
        putKey(context, PARAMS_KEY_QUERY_ACCOUNT_REQUEST, R.array.param_key_account_request);
        putKey(context, PARAMS_KEY_QUERY_ACCOUNT_RESPONSE, R.array.param_key_account_response);
    }

    
    /** 参数Key List */
    public final List<String> PARAMS_KEY_QUERY_CONFIG_INFO_REQUEST = new ArrayList<String>();
    public final List<String> PARAMS_KEY_QUERY_CONFIG_INFO_RESPONSE = new ArrayList<String>();
    public final List<String> PARAMS_KEY_QUERY_WIFI_REQUEST = new ArrayList<String>();
    public final List<String> PARAMS_KEY_QUERY_WIFI_RESPONSE = new ArrayList<String>();
    public final List<String> PARAMS_KEY_QUERY_ACCOUNT_REQUEST = new ArrayList<String>();
    public final List<String> PARAMS_KEY_QUERY_ACCOUNT_RESPONSE = new ArrayList<String>();
    /**
     * Appends every string of the resource array in array order without clearing the list first; a
     * second call with the same list would add the keys again. An array of three entries grows the
     * list by three.
     */
    private void putKey(Context context, List<String> list, int arrayId){
        String[] params = context.getResources().getStringArray(arrayId);
        for(String string : params){
            list.add(string);
        }
    }
   
}

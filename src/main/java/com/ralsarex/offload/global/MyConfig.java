/*
 * Server endpoints for regist, update and apply, sharing one host and port and differing only in
 * path.
 */
package com.ralsarex.offload.global;

public class MyConfig {
    // 服务器地址
    public static final String URL_REGIST = "http://203.0.113.10:8001/regist";
    public static final String URL_UPDATE = "http://203.0.113.10:8001/update";
    public static final String URL_APPLY = "http://203.0.113.10:8001/apply";

}

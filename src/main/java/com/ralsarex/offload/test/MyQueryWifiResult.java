/*
 * Groups fixed test values for a Wi-Fi query result as interface fields, each implicitly public,
 * static and final.
 */
package com.ralsarex.offload.test;

public interface MyQueryWifiResult {

    String url = "http://192.168.97.51:9731/";
    String version = "1.0";
    String username = "test";
    String desc = "测试使用";
    String password = "12345678901";
    String SSID = "MyWifi";
    String sequenceNo = "123456789";
    int resultCode = 0;
}

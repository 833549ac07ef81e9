/*
 * Reads the device's Wi-Fi IPv4 address as dotted text, and returns an empty string when Wi-Fi is
 * off or no connection info is available.
 */
package com.example.ucast.util;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.example.ucast.LocalApplication;

public class NetworkUtils {
    public static String getIp(){
        WifiManager wifiManager = (WifiManager) LocalApplication.getContext().getSystemService(Context.WIFI_SERVICE);
        //检查wifi是否开启
        if (!wifiManager.isWifiEnabled()) {
            return "";
        }
        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
        Logger.logFlagged(2147418112L, "wifi isWifiEnabled = %s,  WifiName=%s    WifiInfo=>%s",
                wifiManager.isWifiEnabled(), wifiInfo != null ? wifiInfo.getSSID() : null,wifiInfo);
        if(wifiInfo != null){
            int ipAddress = wifiInfo.getIpAddress();
            Logger.logFlagged(140733193388032L, "getIp Address :%s ", ipAddress);
            return (ipAddress & 0xff) + "." + ((ipAddress >> 8) & 0xff) + "." + ((ipAddress >> 16) & 0xff) + "." + (ipAddress >> 24 & 0xff);
        }
        return "";
    }
}

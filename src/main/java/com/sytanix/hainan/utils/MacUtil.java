package com.sytanix.hainan.utils;

import java.net.NetworkInterface;
import java.util.Collections;

/**
 * 获取设备MAC地址
 */
public class MacUtil {

    /** What Android 6 and later report when an app may not read the real address. */
    private static final String DEFAULT_MAC = "02:00:00:00:00:00";

    /**
     * The Wi-Fi (wlan0) hardware address as "AA:BB:CC:DD:EE:FF", or 02:00:00:00:00:00 when it
     * cannot be read.
     */
    public static String getAdresseMAC() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!"wlan0".equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0) {
                    return DEFAULT_MAC;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02X", b));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return DEFAULT_MAC;
    }
}

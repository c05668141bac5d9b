/*
 * Stand-in for the device's camera SDK (com.fh.lib): the play settings that the app and the SDK
 * share as static values.
 */
package com.fh.lib;

public class PlayInfo {

    public static String firmwareVer, deviceId, RTSPUrl;
    public static int transMode, udpDevType, decodeType, streamMode;

    /** True for a 5 GHz Wi-Fi device, whose id says "5G". */
    public static boolean is5G() {
        return deviceId != null && deviceId.contains("5G");
    }
}

package com.valdelix.baselibrary.model;

/**
 * Settings of the device link and of the app. The device address can be overridden with the
 * system property {@code device.ip}.
 */
public class ConfigureInfo {
    public static String DEVICE_IP = System.getProperty("device.ip", "192.168.0.1");
    public static int UDP_PORT = 8080;
    public static int TCP_PORT = 8888;
    /** When true, link frames with a wrong checksum are dropped. */
    public static boolean checkTcp = true;
    /** When true, BaseApplication records uncaught exceptions with LogRecordUtils. */
    public static boolean CAUGHT_EXCEPTION = true;
    public static int RTSP_1080_DECODE_TYPE;
}

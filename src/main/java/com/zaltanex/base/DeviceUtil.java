package com.zaltanex.base;

/**
 * Device and app information.
 */
public class DeviceUtil {
    public static String packageName;
}

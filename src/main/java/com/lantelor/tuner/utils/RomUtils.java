/*
 * Compares Build.MANUFACTURER with each vendor name ignoring case, so "xiaomi" also matches; a
 * null manufacturer matches neither.
 */
package com.lantelor.tuner.utils;

import android.os.Build;

/**
 * Tells the phone's vendor from Build.MANUFACTURER.
 */
public class RomUtils {
    public static boolean isHuawei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isXiaomi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }
}

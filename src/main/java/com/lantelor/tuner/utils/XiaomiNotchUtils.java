/*
 * Reads MIUI's notch property and adds MIUI's window flags, both by reflection so nothing
 * MIUI-specific is needed to compile. hasNotch reads the system property ro.miui.notch with 0 as
 * the default and counts only the value 1; any reflection failure gives false.
 */
package com.lantelor.tuner.utils;

import android.content.Context;
import android.view.Window;

/**
 * MIUI's notch calls before API 28, by reflection; where the ROM lacks them nothing changes.
 */
public class XiaomiNotchUtils {
    // Lay out into the notch, in portrait and in landscape.
    private static final int FLAG_NOTCH = 0x00000100 | 0x00000200 | 0x00000400;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> properties = Class.forName("android.os.SystemProperties");
            return (int) properties.getMethod("getInt", String.class, int.class).invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        try {
            Window.class.getMethod("addExtraFlags", int.class).invoke(window, FLAG_NOTCH);
        } catch (Exception e) {
            // Not MIUI: the window stays as it is.
        }
    }
}

/*
 * Asks a Huawei ROM whether the screen has a notch and lets a window draw into it, reaching
 * Huawei's classes by name so the code loads on any phone. hasNotch finds its class through the
 * context's class loader and casts the static call's result to boolean; any exception, a missing
 * class included, gives false.
 */
package com.lantelor.tuner.utils;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Huawei's notch calls before API 28, by reflection; where the ROM lacks them nothing changes.
 */
public class HwNotchUtils {
    private static final int FLAG_NOTCH_SUPPORT = 0x00010000;

    public static boolean hasNotch(Context context) {
        try {
            Class<?> util = context.getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            return (boolean) util.getMethod("hasNotchInScreen").invoke(null);
        } catch (Exception e) {
            return false;
        }
    }

    public static void setFullScreenWindowLayoutInDisplayCutout(Window window) {
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        try {
            Class<?> paramsEx = Class.forName("com.huawei.android.view.LayoutParamsEx");
            Object ex = paramsEx.getConstructor(WindowManager.LayoutParams.class).newInstance(layoutParams);
            paramsEx.getMethod("addHwFlags", int.class).invoke(ex, FLAG_NOTCH_SUPPORT);
            // The original layoutParams object, not the wrapper, is what goes back to the window.
            window.setAttributes(layoutParams);
        } catch (Exception e) {
            // Not a Huawei ROM with notch support: the window stays as it is.
        }
    }
}

/*
 * Initializes the Tencent ad SDK once per process, right after the Flutter application's own setup
 * in super.onCreate.
 */
package com.lantelor.tuner;

import com.qq.e.comm.managers.GDTADManager;

import io.flutter.app.FlutterApplication;

public class LantelorApplication extends FlutterApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        // 初始化广点通的全局sdk
        GDTADManager.getInstance().initWith(this, "GDT_APP_ID");
    }
}

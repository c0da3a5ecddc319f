/*
 * Wraps a Tencent splash ad in a Flutter platform view and tells Dart over a method channel when
 * the splash should go. The factory keeps one channel, made once in the constructor. Each create
 * call builds a new FrameLayout and SplashAD and starts the fetch at once. Whether the ad is
 * dismissed or none is found, the same closeSplash call with no arguments goes to Dart, so Dart
 * needs no other signal to leave the splash.
 */
package com.lantelor.tuner.splash;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.StandardMessageCodec;
import io.flutter.plugin.platform.PlatformView;
import io.flutter.plugin.platform.PlatformViewFactory;

/**
 * Makes the "splashview" platform view: a Tencent splash ad in a FrameLayout. When the ad ends, or
 * none comes, Flutter is told to close the splash.
 */
public class FlutterTencentSplashFactory extends PlatformViewFactory {

    private static final String CHANNEL_TYPE_SPLASH = "com.lantelor.tuner/splash";

    private final Activity activity;
    private final MethodChannel methodChannel;

    public FlutterTencentSplashFactory(Activity activity, BinaryMessenger messenger) {
        super(StandardMessageCodec.INSTANCE);
        this.activity = activity;
        this.methodChannel = new MethodChannel(messenger, CHANNEL_TYPE_SPLASH);
    }

    @Override
    public PlatformView create(Context context, int viewId, Object args) {
        // The layout is built on the activity given to the constructor, not on the context passed
        // in, and the args from Dart are not read.
        FrameLayout layout = new FrameLayout(activity);
        SplashAD splashAD = new SplashAD(activity, "TENCENT_SPLASH_POS_ID", new SplashADListener() {
            @Override
            public void onADPresent() {
            }

            @Override
            public void onADDismissed() {
                methodChannel.invokeMethod("closeSplash", null);
            }

            @Override
            public void onNoAD(AdError adError) {
                methodChannel.invokeMethod("closeSplash", null);
            }
        }, 3000);
        splashAD.fetchAndShowIn(layout);
        return new PlatformView() {
            @Override
            public View getView() {
                return layout;
            }

            @Override
            public void dispose() {
            }
        };
    }
}

// Stand-in for Tencent's GDT ad SDK: the splash ad's callbacks.
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

/**
 * The SDK's listener also has onADClicked, onADTick and onADExposure.
 */
public interface SplashADListener {
    void onADPresent();

    void onADDismissed();

    void onNoAD(AdError adError);
}

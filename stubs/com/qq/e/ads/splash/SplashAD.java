// Stand-in for Tencent's GDT ad SDK: a splash ad that shows a placeholder for a few seconds.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.managers.GDTADManager;
import com.qq.e.comm.util.AdError;

public class SplashAD {
    private final Activity activity;
    private final SplashADListener listener;

    /**
     * posId and fetchDelay are ignored here, unlike the real SDK, which fetches the ad for posId.
     */
    public SplashAD(Activity activity, String posId, SplashADListener listener, int fetchDelay) {
        this.activity = activity;
        this.listener = listener;
    }

    public void fetchAndShowIn(ViewGroup container) {
        if (!GDTADManager.getInstance().isInitialized()) {
            listener.onNoAD(new AdError(2001, "SDK not initialized"));
            return;
        }
        TextView ad = new TextView(activity);
        ad.setText("AD");
        ad.setTextColor(Color.WHITE);
        ad.setBackgroundColor(Color.rgb(0, 90, 200));
        ad.setGravity(Gravity.CENTER);
        container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        listener.onADPresent();
        new Handler(Looper.getMainLooper()).postDelayed(listener::onADDismissed, 5000);
    }
}

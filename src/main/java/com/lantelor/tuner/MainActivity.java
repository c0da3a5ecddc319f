/*
 * Hosts the Flutter UI and connects it to the microphone tuner and to rewarded-video ads. Once the
 * permissions are granted, recording starts, and every sample is passed to native code together
 * with the current reference pitch and pitch range. Flutter sets those three fields over the
 * method channel. The event channel returns the native detection status every 16 ms. A
 * showRewardVideo call stores the device name and position, then loads an ad that is shown as soon
 * as it has loaded. When the reward fires, those stored values go back to Flutter through the same
 * method channel as unlockDevice.
 */
package com.lantelor.tuner;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.lantelor.tuner.splash.FlutterTencentSplashFactory;
import com.lantelor.tuner.utils.HwNotchUtils;
import com.lantelor.tuner.utils.RomUtils;
import com.lantelor.tuner.utils.XiaomiNotchUtils;
import com.lantelor.tuner_core.AudioModel;
import com.lantelor.tuner_core.AudioProcess;
import com.lantelor.tuner_core.NDKTools;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.text.DecimalFormat;
import java.util.Locale;
import java.util.Map;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends FlutterActivity {

    private static final String TAG = "tuner_dev";

    // Flutter中用作识别的通道
    private static final String CHANNEL_TYPE_HZ =
            "com.lantelor.tuner/switch_hz";

    /**
     * Event channel that carries the periodic status strings built in sendAudioData.
     */
    private static final String CHANNEL_TYPE_SOUND_WAVE_DATA =
            "com.lantelor.tuner/sound_wave_data";

    private static final int RC_AUDIO_RECORD = 2020;

    /**
     * Read on every recorded sample; written by receivedSwitchHzData.
     */
    private int hzValue = 440; // hz value, default is 440

    /**
     * Sent to native code with every sample; stays 0 until Flutter sends switchMusicDevice.
     */
    private int miniPitch; // data mini pitch

    private int maxPitch; // data max pitch

    /**
     * Kept as a field so onRewardCallFlutter can call back into Flutter after an ad reward.
     */
    private MethodChannel methodChannel;
    private EventChannel eventChannel;

    // 每16ms发送一个音波数据过去
    final Handler mHandler = new Handler();

    /**
     * Used only by the Google load/show pair below.
     */
    private RewardedAd googleRewardedAd;
    /**
     * Replaced with a new instance on each showRewardVideo request; showTencentRewardedAd checks
     * it for null, prior display and expiry.
     */
    private RewardVideoAD tencentRewardVideoAD;

    /**
     * Adjusts the window layout for notched screens before super.onCreate, then starts recording
     * or asks for permissions.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 适配刘海屏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
            // 声明使用刘海区
            layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(layoutParams);
        } else if (RomUtils.isHuawei() && HwNotchUtils.hasNotch(this)) {
            HwNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        } else if (RomUtils.isXiaomi() && XiaomiNotchUtils.hasNotch(this)) {
            XiaomiNotchUtils.setFullScreenWindowLayoutInDisplayCutout(getWindow());
        }
        super.onCreate(savedInstanceState);
        // If permissions are missing, the later permission result runs this method again through
        // the @AfterPermissionGranted annotation.
        startRecordingOrAskPermissions();
    }

    /**
     * Registers the plugins, the "splashview" platform view factory, and the two channels the
     * Flutter side talks to.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {

        super.configureFlutterEngine(flutterEngine);
        GeneratedPluginRegistrant.registerWith(flutterEngine);
        FlutterTencentSplashFactory splashFactory = new FlutterTencentSplashFactory(this, flutterEngine.getDartExecutor().getBinaryMessenger());
        flutterEngine.getPlatformViewsController().getRegistry().registerViewFactory("splashview", splashFactory);

        // 初始化MethodChannel
        methodChannel = new MethodChannel(flutterEngine.getDartExecutor()
                .getBinaryMessenger(),
                CHANNEL_TYPE_HZ);

        // 设置接收Flutter发来的数据
        methodChannel.setMethodCallHandler((methodCall, result) -> {
            switch (methodCall.method) {
                case "switchCurrentHz":
                    // The hz argument arrives as a String and is parsed in receivedSwitchHzData.
                    receivedSwitchHzData(methodCall.argument("hz"));
                    break;
                case "switchMusicDevice":
                    // Both values take effect on the next recorded sample, because onVoiceRecord
                    // reads the fields on each call.
                    this.miniPitch = methodCall.argument("miniPitch");
                    this.maxPitch = methodCall.argument("maxPitch");
                    break;
                case "showRewardVideo":
                    // Stored so onRewardCallFlutter can echo them in the unlock message once the
                    // reward fires.
                    this.rewardVideoDeviceName = methodCall.argument("deviceName");
                    this.rewardVideoDevicePosition = methodCall.argument("position");
                    // 加载激励视频，加载成功会立即展示
                    loadTencentRewardedAd();
                    break;
            }
        });

        // 初始化EventChannel
        eventChannel = new EventChannel(flutterEngine.getDartExecutor().getBinaryMessenger()
                , CHANNEL_TYPE_SOUND_WAVE_DATA);

        // 定时发送音波数据到Flutter端
        eventChannel.setStreamHandler(new EventChannel.StreamHandler() {
            @Override
            public void onListen(Object o, EventChannel.EventSink eventSink) {
                // Each listen starts a posting loop on mHandler; the loop ends only when the
                // handler's callbacks are cleared.
                sendAudioData(eventSink);
            }

            @Override
            public void onCancel(Object o) {
                // A null token removes every pending callback and message on mHandler, which stops
                // the status loop.
                mHandler.removeCallbacksAndMessages(null);
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarding the result to EasyPermissions lets it run the @AfterPermissionGranted method
        // once all requested permissions are granted.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @AfterPermissionGranted(RC_AUDIO_RECORD)
    private void startRecordingOrAskPermissions() {
        // Recording starts only when all four permissions are held; otherwise all of them are
        // requested together.
        String[] perms = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        if (EasyPermissions.hasPermissions(this, perms)) {
            // Already have permission, do the thing
            AudioProcess.getInstance().startRecording(new AudioProcess.OnAudioRecordListener() {

                @Override
                public void onVoiceRecord(short[] buffer, int bufferSize) {
                    // The loop runs to bufferSize, not buffer.length, so only that many samples
                    // are sent per callback.
                    for (int i = 0; i < bufferSize; i++) {
                        // Maps signed 16-bit samples to [-1, 1): -32768 gives -1.0 and 32767 gives
                        // about 0.99997.
                        // Each sample goes to native code on its own, with the reference pitch and
                        // range current at that moment.
                        NDKTools.sendData((float) (buffer[i] / 32768.0), hzValue, miniPitch, maxPitch);
                    }
                }
            });
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, getString(R.string.audio_str)
                    , RC_AUDIO_RECORD, perms);
        }
    }

    /**
     * 接收切换调频的逻辑
     *
     * @param hz 切换的频数
     */
    private void receivedSwitchHzData(String hz) {
        // Any parse failure resets the reference to 440 rather than keeping the previous value;
        // for example null or "442.5" both make Integer.parseInt throw.
        try {
            // 保存最后一次切换的hz
            hzValue = Integer.parseInt(hz);
        } catch (Exception e) {
            hzValue = 440;
        }
    }

    /**
     * 发送音波数据
     *
     * @param eventSink Flutter端的接收器
     */
    private void sendAudioData(EventChannel.EventSink eventSink) {
        // The first status goes out after 500 ms. The runnable then reposts itself every 16 ms
        // (about 60 per second) until onCancel or onDestroy clears the handler.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Polls native code for the latest detection result on the main thread.
                AudioModel audioModel = NDKTools.getStatus();
                DecimalFormat df = new DecimalFormat("#.000000");
                // Joins note index, pitch and volume with "-"; because the pattern has no required
                // integer digit, a volume of 0.5 formats as ".500000".
                String data = audioModel.note_index + "-" + audioModel.note_pitch + "-" + df.format(audioModel.vol);
                eventSink.success(data);
                //延迟
                mHandler.postDelayed(this, 16);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 记得移除runnable防止内存持续泄漏
        mHandler.removeCallbacksAndMessages(null);
        // The recorder is stopped only when RECORD_AUDIO is granted; it is started only when all
        // four permissions are held.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.RECORD_AUDIO)) {
            AudioProcess.getInstance().stop();
        }
    }

    // 加载腾讯激励视频广告
    String rewardVideoDeviceName;
    /**
     * Set from the showRewardVideo call and formatted into the unlock message as text.
     */
    int rewardVideoDevicePosition;
    /**
     * Each request builds a fresh ad with the shared listener; onADLoad then shows it at once, so
     * Flutter makes a single call to load and show.
     */
    private void loadTencentRewardedAd() {
        // 1. 初始化激励视频广告
        tencentRewardVideoAD = new RewardVideoAD(this, "TENCENT_REWARD_VIDEO_POS_ID", rewardVideoADListener, false);
        // 2. 加载广告
        tencentRewardVideoAD.loadAD();
    }
    // 展示腾讯激励视频
    private void showTencentRewardedAd() {
        // Returns without a message if no ad has been loaded yet.
        if (tencentRewardVideoAD == null) {
            return;
        }
        // 判断广告是否被展示过
        if (!tencentRewardVideoAD.hasShown()) {
            // Shows the ad only if more than one second remains before the SDK's expiry timestamp,
            // compared with SystemClock.elapsedRealtime; for example, an expiry of 100000 at a
            // time of 99500 is refused.
            if (SystemClock.elapsedRealtime() < tencentRewardVideoAD.getExpireTimestamp() - 1000) {
                tencentRewardVideoAD.showAD(this);
            } else {
                Toast.makeText(this, "激励视频广告已过期，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "此条广告已经展示过，请再次请求广告后进行广告展示！", Toast.LENGTH_LONG).show();
        }
    }

    // 激励视频的各种状态
    RewardVideoADListener rewardVideoADListener = new RewardVideoADListener() {
        // 广告加载成功，可在此回调后进行广告展示
        @Override
        public void onADLoad() {
            Log.i(TAG, "onADLoad: 广告加载成功，可在此回调后进行广告展示");
            // A successful load leads straight to the show, so every loadAD that succeeds tries to
            // display the ad.
            showTencentRewardedAd();
        }

        @Override
        public void onVideoCached() {
            Log.i(TAG, "onADLoad: 视频素材缓存成功，可在此回调后进行广告展示");
        }

        @Override
        public void onADShow() {
            Log.i(TAG, "onADLoad: 激励视频广告页面展示");
        }

        @Override
        public void onADExpose() {
            Log.i(TAG, "onADLoad: 激励视频广告曝光");
        }

        @Override
        public void onReward(Map<String, Object> map) {
            Log.i(TAG, "onADLoad: 激励视频触发激励（观看视频大于一定时长或者视频播放完毕）");
            // 通知Flutter端激励有效，解锁设备
            onRewardCallFlutter();
        }

        @Override
        public void onADClick() {
            Log.i(TAG, "onADLoad: 激励视频广告被点击");
        }

        @Override
        public void onVideoComplete() {
            Log.i(TAG, "onADLoad: 激励视频播放完毕");
        }

        @Override
        public void onADClose() {
            Log.i(TAG, "onADLoad: 激励视频广告被关闭");
        }

        @Override
        public void onError(AdError adError) {
            Log.i(
                    TAG,
                    "onError, adError="
                            + String.format(
                            Locale.getDefault(),
                            "onError, error code: %d, error msg: %s",
                            adError.getErrorCode(),
                            adError.getErrorMsg()));
            // Errors are logged and shown to the user; nothing retries, and Flutter receives no
            // message.
            Toast.makeText(MainActivity.this,"广告流程出错，请稍后重试！",Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Builds the unlockDevice argument as a hand-formatted JSON string, escaping backslashes
     * before quotes so that added escapes are not doubled.
     */
    private void onRewardCallFlutter() {
        // 转义设备名中的引号和反斜杠，保证JSON格式正确
        String deviceName = rewardVideoDeviceName == null ? null
                : rewardVideoDeviceName.replace("\\", "\\\\").replace("\"", "\\\"");
        // For example, name My "Uke" and position 2 give {"deviceName":"My \"Uke\"",
        // "isUnlock":"1","position":"2"}; a null name becomes the text null inside the quotes.
        String args = String.format("{\"deviceName\":\"%s\", \"isUnlock\":\"1\",\"position\":\"%s\"}",deviceName,rewardVideoDevicePosition);
        methodChannel.invokeMethod("unlockDevice", args);
    }

    // 加载谷歌激励视频广告
    private void loadGoogleRewardedAd() {
        // Reuses an ad object that is already loaded; otherwise it creates a new one for the unit
        // before loading.
        if (googleRewardedAd == null || !googleRewardedAd.isLoaded()) {
            googleRewardedAd = new RewardedAd(this,
                    "ADMOB_REWARDED_AD_UNIT_ID");
        }
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // As on the Tencent path, a successful load is shown at once.
                showGoogleRewardedAd();
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                Toast.makeText(MainActivity.this, "激励视频加载失败，请稍后再次重试！",
                        Toast.LENGTH_LONG).show();
            }
        };
        googleRewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
    }

    // 展示谷歌激励视频广告
    private void showGoogleRewardedAd() {
        // Does nothing if the ad is not loaded, so a call without a finished load has no visible
        // effect.
        if (googleRewardedAd.isLoaded()) {
            RewardedAdCallback adCallback = new RewardedAdCallback() {
                @Override
                public void onRewardedAdOpened() {
                    // Ad opened.
                }

                @Override
                public void onRewardedAdClosed() {
                    // Ad closed.

                }

                @Override
                public void onUserEarnedReward(@NonNull RewardItem reward) {
                    // User earned reward.
                    // 通知Flutter端激励有效，解锁设备
                    onRewardCallFlutter();
                }

                @Override
                public void onRewardedAdFailedToShow(com.google.android.gms.ads.AdError adError) {
                    // Ad failed to display
                    Toast.makeText(MainActivity.this, "激励视频加载失败，请稍后再次重试！",
                            Toast.LENGTH_LONG).show();
                }
            };
            // The callback lives only for this show; its reward handler is what unlocks the
            // device.
            googleRewardedAd.show(this, adCallback);
        }
    }
}

/*
 * A runnable test that plays the Dart side against MainActivity with a WAV file as microphone
 * input, plus the helpers MainActivityTest reuses. start grants permissions, reads the file named
 * by the wav property and sets the reference and range from properties. It prints each status that
 * differs from the one before. After the clip plus 1 s it optionally triggers the reward video and
 * the splash, then prints every call made toward Dart and the latest toast. The helpers reach the
 * activity's handlers directly through the messenger's public maps.
 */
package com.lantelor.tuner;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodCall;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.locks.LockSupport;

import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowToast;

/**
 * The start example (see README): plays the Flutter UI's part against MainActivity, with a WAV file
 * as the microphone.
 */
@RunWith(RobolectricTestRunner.class)
public class TunerStart {
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        grant(activity);
        byte[] wav = AudioSystem.getAudioInputStream(new File(System.getProperty("wav"))).readAllBytes();
        short[] pcm = new short[wav.length / 2];
        // The audio bytes are read as 16-bit little-endian samples and played at 44100 Hz, so the
        // file must be 16-bit mono at that rate for pitches to come out right.
        ByteBuffer.wrap(wav).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(pcm);
        play(pcm);
        call(activity, "switchCurrentHz", Map.of("hz", System.getProperty("hz", "440")));
        call(activity, "switchMusicDevice", Map.of("miniPitch", Integer.getInteger("miniPitch", 60),
                "maxPitch", Integer.getInteger("maxPitch", 1200)));
        // A one-element array lets the lambda update the last printed status.
        String[] last = {""};
        listen(activity, status -> {
            if (!status.equals(last[0])) {
                System.out.println(last[0] = (String) status);
            }
        });
        // The run lasts the clip's length plus 1 s: 441000 samples give 10000 + 1000 ms, in real
        // time because the microphone source sleeps to keep pace.
        for (long end = System.currentTimeMillis() + pcm.length * 1000L / 44100 + 1000; System.currentTimeMillis() < end; ) {
            step();
        }
        if (System.getProperty("deviceName") != null) {
            call(activity, "showRewardVideo", Map.of("deviceName", System.getProperty("deviceName"),
                    "position", Integer.getInteger("position", 0)));
        }
        if (System.getProperty("splash") != null) {
            activity.getFlutterEngine().getPlatformViewsController().getRegistry().factories.get("splashview")
                    .create(activity, 0, null);
            shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        }
        for (Object[] invoked : messenger(activity).invoked) {
            System.out.println("invoked " + Arrays.toString(invoked));
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast " + ShadowToast.getTextOfLatestToast());
        }
    }

    /** Answers the permission request as a user granting all four. */
    static void grant(MainActivity activity) {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // An all-zero int array means every permission is PERMISSION_GRANTED; 2020 matches the
        // request code the activity used.
        activity.onRequestPermissionsResult(2020, PERMISSIONS, new int[PERMISSIONS.length]);
    }

    /** The microphone plays the samples at real time, then silence. */
    static void play(short[] pcm) {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private int position;

            @Override
            public int readInShortArray(short[] buffer, int offset, int size, boolean isBlocking) {
                // Sleeps as long as size samples last at 44100 Hz, so 4410 shorts take 100 ms and
                // the recording runs in real time.
                LockSupport.parkNanos(size * 1_000_000_000L / 44100);
                for (int i = 0; i < size; i++) {
                    // position lasts across reads, so each read continues the clip, and zeros
                    // follow its end.
                    buffer[offset + i] = position < pcm.length ? pcm[position++] : 0;
                }
                return size;
            }
        });
    }

    static BinaryMessenger messenger(MainActivity activity) {
        return activity.getFlutterEngine().getDartExecutor().getBinaryMessenger();
    }

    static void call(MainActivity activity, String method, Map<String, Object> arguments) {
        // The handler gets a null result, so these methods must not reply through it.
        messenger(activity).methodHandlers.get("com.lantelor.tuner/switch_hz")
                .onMethodCall(new MethodCall(method, arguments), null);
    }

    static void listen(MainActivity activity, EventChannel.EventSink sink) {
        messenger(activity).streamHandlers.get("com.lantelor.tuner/sound_wave_data").onListen(null, sink);
    }

    /** Lets 16 ms pass on the main looper and about as long in real time for the recording. */
    static void step() {
        LockSupport.parkNanos(16_000_000L);
        // Real sleep gives the recording thread time to fill windows, and looper time lets posted
        // status reports run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(16));
    }
}

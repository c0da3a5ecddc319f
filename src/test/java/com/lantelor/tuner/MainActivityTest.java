/*
 * Robolectric tests that drive MainActivity through TunerStart's helpers, which act as the Dart
 * side and feed a scripted microphone. Each test gets a fresh activity. playTone grants
 * permissions, queues a 20 s sine, sets the pitch range and subscribes, collecting each status
 * string in the form note-pitch-volume. settle then advances the main looper and real time
 * together until the newest status matches a pattern.
 */
package com.lantelor.tuner;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lantelor.tuner.utils.RomUtils;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    private final List<String> statuses = new ArrayList<>();

    /** Grants the permissions, plays a half-scale tone and listens. */
    private void playTone(double hz, int miniPitch, int maxPitch) {
        TunerStart.grant(activity);
        short[] pcm = new short[44100 * 20];
        for (int i = 0; i < pcm.length; i++) {
            // A sine of amplitude A has RMS A / √2, so half of full scale gives about 0.354, the
            // .35 the volume patterns expect.
            pcm[i] = (short) (16384 * Math.sin(2 * Math.PI * hz * i / 44100));
        }
        TunerStart.play(pcm);
        TunerStart.call(activity, "switchMusicDevice", Map.of("miniPitch", miniPitch, "maxPitch", maxPitch));
        TunerStart.listen(activity, status -> statuses.add((String) status));
    }

    /** Runs the status loop until the latest status matches, for about 10 s at most. */
    private String settle(String regex) {
        // 600 steps of about 16 ms give the roughly 10 s bound, and the loop stops as soon as the
        // newest status matches.
        for (int i = 0; i < 600 && (statuses.isEmpty() || !latest().matches(regex)); i++) {
            TunerStart.step();
        }
        assertTrue(statuses.toString(), latest().matches(regex));
        return latest();
    }

    private String latest() {
        return statuses.get(statuses.size() - 1);
    }

    @Test
    public void permissionsAreAskedThenToneIsStreamedAsIndexPitchVolumeUntilCancelAndDestroy() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(2020, request.requestCode);
        assertArrayEquals(TunerStart.PERMISSIONS, request.requestedPermissions);

        playTone(440, 60, 1200);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(499));
        assertTrue(statuses.isEmpty());
        // 69 is the note for 440 Hz with no reference set; the reported pitch must then lie within
        // 0.5 Hz of the tone.
        String status = settle("69-[0-9.]+-\\.35\\d{4}");
        assertEquals(440, Float.parseFloat(status.split("-")[1]), 0.5);

        // Cancelling must stop the reports at once, and after destroy the recording thread, found
        // by its name, must be gone within 100 steps.
        TunerStart.messenger(activity).streamHandlers.get("com.lantelor.tuner/sound_wave_data").onCancel(null);
        statuses.clear();
        TunerStart.step();
        assertTrue(statuses.isEmpty());
        activity.onDestroy();
        for (int i = 0; i < 100; i++) {
            TunerStart.step();
        }
        assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("tuner_process")));
    }

    @Test
    public void referencePitchMovesTheNoteIndex() {
        // Against 440, 452 Hz is 12·log2(452/440) ≈ 0.47 semitone above note 69 and rounds to 69;
        // against 430 it is ≈ 0.86 and rounds to 70.
        playTone(452, 60, 1200);
        settle("69-.*");
        TunerStart.call(activity, "switchCurrentHz", Map.of("hz", "430"));
        settle("70-.*");
        // An unparsable reference must bring the index back to 69, so 430 is not kept.
        TunerStart.call(activity, "switchCurrentHz", Map.of("hz", "abc"));
        settle("69-.*");
    }

    @Test
    public void toneOutsideTheInstrumentRangeIsNotReported() {
        // 440 Hz is under the 500 Hz minimum, so note and pitch stay 0 while the volume is still
        // reported.
        playTone(440, 500, 1200);
        settle("0-0\\.0-\\.35\\d{4}");
    }

    @Test
    public void windowLaysOutIntoTheCutoutAndRomTellsTheVendor() {
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        ShadowBuild.setManufacturer("HUAWEI");
        assertTrue(RomUtils.isHuawei());
        assertFalse(RomUtils.isXiaomi());
        ShadowBuild.setManufacturer("xiaomi");
        assertTrue(RomUtils.isXiaomi());
        assertFalse(RomUtils.isHuawei());
    }

    @Test
    public void rewardVideoAfterStartUnlocksTheDevice() {
        // The quote in the device name must come back escaped in the JSON sent to Dart, with
        // isUnlock "1" and position 3 as the string "3".
        TunerStart.call(activity, "showRewardVideo", Map.of("deviceName", "a\"b", "position", 3));
        assertArrayEquals(new Object[]{"com.lantelor.tuner/switch_hz", "unlockDevice",
                        "{\"deviceName\":\"a\\\"b\", \"isUnlock\":\"1\",\"position\":\"3\"}"},
                TunerStart.messenger(activity).invoked.get(0));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void splashViewShowsTheAdThenClosesTheSplash() {
        FrameLayout view = (FrameLayout) activity.getFlutterEngine().getPlatformViewsController().getRegistry()
                .factories.get("splashview").create(activity, 0, null).getView();
        // SplashAD under stubs puts a TextView reading AD in the layout, and nothing goes to Dart
        // before it is dismissed.
        assertEquals("AD", ((TextView) view.getChildAt(0)).getText().toString());
        assertTrue(TunerStart.messenger(activity).invoked.isEmpty());
        // 10 s covers SplashAD's 5 s dismiss delay, after which closeSplash is the first call
        // toward Dart.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertArrayEquals(new Object[]{"com.lantelor.tuner/splash", "closeSplash", null},
                TunerStart.messenger(activity).invoked.get(0));
    }
}

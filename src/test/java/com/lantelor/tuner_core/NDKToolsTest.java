/*
 * Tests the pitch finder by feeding one second of synthetic tone through sendData, with 440 as
 * reference, and reading the latest status. One second is 10 windows of 4096 with 3140 samples
 * left in the static buffer, which carry into the next feed call.
 */
package com.lantelor.tuner_core;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class NDKToolsTest {
    /** Feeds one second of a tone with its 2nd and 3rd harmonics at the given strength. */
    private static AudioModel feed(double hz, double amplitude, double harmonics, int miniPitch, int maxPitch) {
        for (int i = 0; i < 44100; i++) {
            double phase = 2 * Math.PI * hz * i / 44100;
            double sample = Math.sin(phase) + harmonics * (Math.sin(2 * phase) + Math.sin(3 * phase));
            NDKTools.sendData((float) (amplitude * sample), 440, miniPitch, maxPitch);
        }
        return NDKTools.getStatus();
    }

    @Test
    public void noNoteInSilenceOrWithoutARange() {
        AudioModel quiet = feed(440, 0.005, 0, 60, 1200);
        assertEquals(0, quiet.note_index);
        // A 0.005 sine has RMS 0.005 / √2 ≈ 0.0035, under the 0.01 silence level, so no pitch is
        // sought.
        assertEquals(0.0035, quiet.vol, 0.0001);
        assertEquals(0, feed(440, 0.5, 0, 0, 0).note_index);
    }

    @Test
    public void strongHarmonicsKeepTheFundamental() {
        AudioModel model = feed(220, 0.3, 1, 60, 1200);
        assertEquals(57, model.note_index);
        assertEquals(220, model.note_pitch, 0.5);
    }

    @Test
    public void lowE2() {
        assertEquals(40, feed(82.41, 0.5, 0, 60, 1200).note_index);
    }
}

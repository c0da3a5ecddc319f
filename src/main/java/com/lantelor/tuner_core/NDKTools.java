/*
 * Collects samples one at a time into a fixed window and, each time it fills, replaces the shared
 * status with a fresh analysis. sendData must come from a single thread, as the buffer and its
 * count are unguarded; getStatus may be read from any thread through the volatile field. analyse
 * takes the RMS and skips pitch when the sound is quiet or the range is invalid. It then searches
 * lags up to the lowest allowed pitch's period and maps the pitch to a note number, with hz as
 * note 69.
 */
package com.lantelor.tuner_core;

/**
 * The tuner's pitch finder: each window of 4096 samples sets the status's volume (RMS) and pitch (YIN).
 */
public class NDKTools {
    private static final int SAMPLE_RATE = 44100;
    private static final int WINDOW = 4096;
    private static final float SILENCE_RMS = 0.01f;
    private static final float YIN_THRESHOLD = 0.15f;

    // Written by the recording thread only.
    private static final float[] samples = new float[WINDOW];
    private static int filled;

    private static volatile AudioModel status = new AudioModel();

    public static void sendData(float sample, int hz, int miniPitch, int maxPitch) {
        samples[filled++] = sample;
        if (filled == WINDOW) {
            filled = 0;
            status = analyse(hz, miniPitch, maxPitch);
        }
    }

    public static AudioModel getStatus() {
        return status;
    }

    private static AudioModel analyse(int hz, int miniPitch, int maxPitch) {
        AudioModel model = new AudioModel();
        double sum = 0;
        for (float sample : samples) {
            sum += sample * sample;
        }
        model.vol = (float) Math.sqrt(sum / WINDOW);
        if (model.vol < SILENCE_RMS || miniPitch <= 0 || maxPitch < miniPitch) {
            return model;
        }
        // Example: miniPitch 60 gives 44100 / 60 = 735, plus 2, so lags up to 737 are tried,
        // leaving 3358 samples of the window to compare at each lag.
        float pitch = findPitch(SAMPLE_RATE / miniPitch + 2);
        if (pitch >= miniPitch && pitch <= maxPitch) {
            model.note_pitch = pitch;
            model.note_index = (int) Math.round(69 + 12 * Math.log(pitch / hz) / Math.log(2));
        }
        return model;
    }

    /**
     * YIN from the shortest lag, so the fundamental wins, refined by a parabola; 0 when no lag dips.
     */
    private static float findPitch(int maxLag) {
        int lags = Math.min(WINDOW / 2, maxLag) + 1;
        int length = WINDOW - lags;
        float[] diff = new float[lags];
        double total = 0;
        for (int lag = 1; lag < lags; lag++) {
            double d = 0;
            for (int i = 0; i < length; i++) {
                double delta = samples[i] - samples[i + lag];
                d += delta * delta;
            }
            total += d;
            // Each difference is divided by the mean of those up to its lag, so small lags, whose
            // raw differences are near 0, do not win.
            diff[lag] = (float) (d * lag / total);
        }
        for (int lag = 2; lag < lags - 1; lag++) {
            if (diff[lag] < YIN_THRESHOLD) {
                while (lag + 1 < lags - 1 && diff[lag + 1] < diff[lag]) {
                    lag++;
                }
                float before = diff[lag - 1], at = diff[lag], after = diff[lag + 1];
                float bend = before - 2 * at + after;
                float shift = bend == 0 ? 0 : (before - after) / (2 * bend);
                return SAMPLE_RATE / (lag + shift);
            }
        }
        return 0;
    }
}

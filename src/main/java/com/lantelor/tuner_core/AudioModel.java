/*
 * Filled afresh by NDKTools for each window; fields left 0 mean none was found.
 */
package com.lantelor.tuner_core;

/**
 * One tuner status: the note as a MIDI number and the pitch in Hz, 0 when none; the volume (RMS).
 */
public class AudioModel {
    public int note_index;
    public float note_pitch;
    public float vol;
}

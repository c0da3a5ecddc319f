/*
 * Records microphone PCM on one background thread and passes each read to the latest listener. A
 * single process-wide instance owns the AudioRecord and one buffer reused for every read, so a
 * listener must use the data before it returns. The loop runs only while mProcessThread still
 * names its own thread. stop swaps in a fresh unstarted thread, which ends the old loop and lets
 * startRecording start again.
 */
package com.lantelor.tuner_core;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

/**
 * Reads 44.1 kHz mono 16-bit microphone PCM on its own thread and hands each read to the listener.
 */
public class AudioProcess implements Runnable {
    private volatile Thread mProcessThread;
    
    private int mSampleRate = 44100;
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private int mAudioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mAudioChannelConfig, mAudioFormat);
    
    private AudioRecord mAudioRecord;
    private short[] mBuffer;
    /**
     * Volatile so a listener set on another thread is seen by the next read.
     */
    private volatile OnAudioRecordListener mListener;
    private static AudioProcess sInstance;

    public interface OnAudioRecordListener {
        void onVoiceRecord(short[] buffer, int bufferSize);
    }

    public static synchronized AudioProcess getInstance() {
        if (sInstance == null) {
            sInstance = new AudioProcess();
        }
        return sInstance;
    }

    protected AudioProcess() {
        mProcessThread = new Thread(this, "tuner_process");
        mAudioRecord = new AudioRecord(mAudioSource, mSampleRate, mAudioChannelConfig, mAudioFormat, mBufferSize);
    	// getMinBufferSize returns bytes, but the value is used here as a count of shorts. That
    	// makes mBuffer twice that many bytes.
    	mBuffer = new short[mBufferSize];
    }
    
    /**
     * Callable once per thread; a second Thread.start throws IllegalThreadStateException.
     */
    public void start() {
        mAudioRecord.startRecording();
        mProcessThread.start();
    }
    
    /**
     * Sets the listener on every call; the recording and its thread start when they are not running.
     */
    public synchronized void startRecording(OnAudioRecordListener listener) {
        mListener = listener;
        if (mProcessThread.getState() == Thread.State.NEW) {
            start();
        }
    }

    /**
     * Stops the recorder and ends its thread; startRecording restarts both.
     */
    public synchronized void stop() {
        // Replacing the field before stopping the recorder makes the running loop leave at its
        // next check, after its current read returns.
        mProcessThread = new Thread(this, "tuner_process");
        mAudioRecord.stop();
    }

    @Override
    public void run() {
        process();
    }

    private void process() {
         while(mProcessThread == Thread.currentThread()) {
             int read = mAudioRecord.read(mBuffer, 0, mBufferSize);
             // A negative count is an AudioRecord error code and is dropped; the listener is told
             // how many shorts were read, which may be fewer than the buffer holds.
             if (read >= 0) {
                 mListener.onVoiceRecord(mBuffer, read);
             }
         }
    }
}

package com.lantelor.tuner;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

/**
 * Reads 44.1 kHz mono 16-bit microphone PCM on its own thread and logs every sample.
 */
public class ProcessAudio implements Runnable {
	private static final String TAG = "tuner_process";
    private Thread mProcessThread;
    
    private int mSampleRate = 44100;
    private int mAudioSource = MediaRecorder.AudioSource.MIC;
    private int mAudioChannelConfig = AudioFormat.CHANNEL_IN_MONO;
    private int mAudioFormat = AudioFormat.ENCODING_PCM_16BIT;
    private int mBufferSize = AudioRecord.getMinBufferSize(mSampleRate, mAudioChannelConfig, mAudioFormat);
    
    private AudioRecord mAudioRecore;
    private short[] mBuffer;
    
    protected ProcessAudio() {
        mProcessThread = new Thread(this, "tuner_proecss");
        mAudioRecore = new AudioRecord(mAudioSource, mSampleRate, mAudioChannelConfig, mAudioFormat, mBufferSize);
    	// getMinBufferSize returns bytes, but the value is used here as a count of shorts. That
    	// makes mBuffer twice that many bytes.
    	mBuffer = new short[mBufferSize];
    }
    
    /**
     * Callable only once; a second Thread.start throws IllegalThreadStateException.
     */
    public void start() {
        mProcessThread.start();
    }
    
    @Override
    public void run() {
        process();
    }

    private void process() {
         while(mProcessThread != null) {
             mAudioRecore.read(mBuffer, 0, mBufferSize);

             for (int i = 0; i < mBufferSize; i++) {
                 Log.i(TAG, String.format("input data %d", mBuffer[i]));
             }
         }
    }
}

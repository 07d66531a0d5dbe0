/*
 * Holds the settings and run state for separating a track with a TensorFlow Lite interpreter.
 * SeparationTask polls cancelled and reports progress and a SplitResult through listener.
 */
package com.alvemex.androidapp.raltetor;

import android.content.Context;

import org.tensorflow.lite.Interpreter;

public final class AudioSplitter {

    public Interpreter interpreter;
    public boolean cancelled;
    public boolean succeeded;
    public final Context context;
    public ProgressListener listener;
    public boolean running;
    public final String tag;
    public final String modelName;
    public final int sampleRate;
    public final int numThreads;
    public final int chunkSize;

    public AudioSplitter(PlayActivity context) {
        tag = "AudioSplitter";
        modelName = "raltetor_q8.tflite";
        sampleRate = 44100;
        numThreads = 4;
        // 88200 is two seconds at the 44100 sampleRate; SeparationTask uses it to turn a chunk index
        // into progress.
        chunkSize = 88200;
        this.context = context;
    }

    public enum SplitResult {
        SUCCEEDED,
        CANCELED,
        OUT_OF_MEMORY,
        ERROR
    }

    public interface ProgressListener {
        void onFinished(SplitResult result);
        void onProgress(int current, int max);
    }
}

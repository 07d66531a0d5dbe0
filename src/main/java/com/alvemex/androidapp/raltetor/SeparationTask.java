/*
 * Runs the separation loop: it reads input chunks from AudioInOutUtil one at a time, passes each to the
 * splitter's interpreter with the shared outputs map and hands every output array to AudioInOutUtil by
 * its index. Progress goes to the splitter's listener before each chunk and at the end, and
 * cancelled is polled between chunks. On normal completion it closes AudioInOutUtil and the interpreter
 * and reports CANCELED or SUCCEEDED. An OutOfMemoryError or other exception instead closes both,
 * resets progress and reports OUT_OF_MEMORY or ERROR, and in every case running and the listener
 * are cleared afterwards.
 */
package com.alvemex.androidapp.raltetor;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.ExceptionsKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.tensorflow.lite.Interpreter;
public final class SeparationTask extends Lambda implements Function0 {
    public final AudioSplitter splitter;
    public final AudioInOutUtil audioIo;
    public final int totalFrames;
    public final int durationMs;
    /**
     * The same map is handed to the interpreter for every chunk, and its keys are the output
     * indices passed to writeFrame.
     */
    public final Map<Integer, Object> outputs;

    public SeparationTask(AudioSplitter audioSplitter, AudioInOutUtil audioIo, int totalFrames, int durationMs, LinkedHashMap outputs) {
        super(0);
        this.splitter = audioSplitter;
        this.audioIo = audioIo;
        this.totalFrames = totalFrames;
        this.durationMs = durationMs;
        this.outputs = outputs;
    }

    @Override
    public final Object invoke() {
        AudioInOutUtil audioIo = this.audioIo;
        AudioSplitter splitter = this.splitter;
        try {
            AudioSplitter.ProgressListener listener = splitter.listener;
            String tag = splitter.tag;
            if (listener != null) {
                listener.onProgress(0, 0);
            }
            long startTime = System.currentTimeMillis();
            Log.d(tag, "### run start");
            float[][] input = audioIo.readFrame();
            int chunkIndex = 0;
            // Cancellation is only checked between chunks, so the current chunk always completes;
            // a null chunk ends the loop.
            while (!splitter.cancelled && input != null) {
                // Example: durationMs 1000, chunkIndex 5 and totalFrames 4,410,000 give 1000 ×
                // (88200 × 5 / 4,410,000) = 100.
                int progress = (int) (durationMs * (splitter.chunkSize * 1.0F * chunkIndex / totalFrames));
                System.currentTimeMillis();
                AudioSplitter.ProgressListener progressListener = splitter.listener;
                if (progressListener != null) {
                    progressListener.onProgress(progress, durationMs);
                }
                float[][][] inputs = new float[][][]{input};
                System.currentTimeMillis();
                Interpreter interpreter = splitter.interpreter;
                if (interpreter != null) {
                    interpreter.runForMultipleInputsOutputs(inputs, outputs);
                }
                System.currentTimeMillis();
                for (Integer key : outputs.keySet()) {
                    int index = key.intValue();
                    Object output = outputs.get(index);
                    Intrinsics.checkNotNull(output);
                    audioIo.writeFrame(index, (float[][]) output);
                }
                input = audioIo.readFrame();
                chunkIndex++;
            }
            // These closes are reached when the loop ends without throwing, whether it finished or
            // was cancelled; the catches below close the same two after an error.
            audioIo.close();
            Interpreter interpreter = splitter.interpreter;
            if (interpreter != null) {
                interpreter.close();
            }
            String message = String.format("### run end: %dms", (int) (System.currentTimeMillis() - startTime));
            Log.d(tag, message);
            AudioSplitter.ProgressListener endListener = splitter.listener;
            if (endListener != null) {
                // The bar is filled even on cancel, just before the result is reported.
                endListener.onProgress(durationMs, durationMs);
            }
            AudioSplitter.SplitResult result = splitter.cancelled
                    ? AudioSplitter.SplitResult.CANCELED
                    : AudioSplitter.SplitResult.SUCCEEDED;
            splitter.succeeded = result == AudioSplitter.SplitResult.SUCCEEDED;
            AudioSplitter.ProgressListener resultListener = splitter.listener;
            if (resultListener != null) {
                resultListener.onFinished(result);
            }
        } catch (OutOfMemoryError e) {
            Log.d(splitter.tag, ExceptionsKt.stackTraceToString(e));
            closeAfterError(audioIo, splitter);
            AudioSplitter.ProgressListener listener = splitter.listener;
            if (listener != null) {
                listener.onProgress(0, 0);
            }
            AudioSplitter.ProgressListener resultListener = splitter.listener;
            if (resultListener != null) {
                resultListener.onFinished(AudioSplitter.SplitResult.OUT_OF_MEMORY);
            }
        } catch (Exception e) {
            Log.d(splitter.tag, ExceptionsKt.stackTraceToString(e));
            closeAfterError(audioIo, splitter);
            AudioSplitter.ProgressListener listener = splitter.listener;
            if (listener != null) {
                listener.onProgress(0, 0);
            }
            AudioSplitter.ProgressListener resultListener = splitter.listener;
            if (resultListener != null) {
                resultListener.onFinished(AudioSplitter.SplitResult.ERROR);
            }
        }
        // This runs after every outcome, so the splitter can start again and no later callback
        // reaches this run's listener.
        splitter.running = false;
        splitter.listener = null;
        return Unit.INSTANCE;
    }

    /**
     * Closes the interpreter and the audio I/O after an error; a second failure while closing is
     * only logged, so the caller still reports its result.
     */
    private static void closeAfterError(AudioInOutUtil audioIo, AudioSplitter splitter) {
        Interpreter interpreter = splitter.interpreter;
        if (interpreter != null) {
            interpreter.close();
        }
        try {
            audioIo.close();
        } catch (Exception closeError) {
            Log.d(splitter.tag, ExceptionsKt.stackTraceToString(closeError));
        }
    }
}

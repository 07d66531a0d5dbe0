/*
 * Decodes one stem's m4a file from _srcPath and streams its samples to the OutputListener under
 * that stem's index, recording TRUE or FALSE in the shared results slot. DecodeAllTask runs one of
 * these per stem on its own thread.
 */
package com.alvemex.androidapp.raltetor;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.raltetor.ui.AudioDecoder;

public final class DecodeTask extends Lambda implements Function0 {

    public final String _srcPath;

    public final SplitJob _job;

    public final int _index;

    public final AudioInOutUtil.OutputListener _output;

    public final SplitJob.SplitListener _listener;

    public final Boolean[] _results;

    public DecodeTask(String srcPath, SplitJob job, int index, AudioInOutUtil.OutputListener output,
                      SplitJob.SplitListener listener, Boolean[] results) {
        super(0);
        _srcPath = srcPath;
        _job = job;
        _index = index;
        _output = output;
        _listener = listener;
        _results = results;
    }

    /**
     * Any exception ends the decode and stores FALSE; cancellation only stops the loop, so the
     * decoder is still released and TRUE is stored.
     */
    @Override
    public final Object invoke() {
        Boolean[] results = _results;
        SplitJob job = _job;
        int index = _index;
        AudioDecoder decoder = new AudioDecoder();
        try {
            decoder.open(_srcPath + "/" + job._stemFileNames[index]);
            // 再生時間(ms)
            int duration = (int) (decoder.getExpectedFrames() * 1000.0 / 44100);
            _output.setDuration(duration);
            int totalSamples = decoder.getExpectedFrames();
            boolean finished = false;
            int position = 0;
            while (!finished && !job._cancelled) {
                float[] samples = new float[job._bufferSize];
                int read = decoder.read(samples);
                // An empty read retries without writing or updating progress.
                if (read == 0) {
                    continue;
                }
                if (read < 0) {
                    // A zero-length write with last set tells the listener this index has ended.
                    _output.writeSamples(_index, samples, 0, 0, true);
                    finished = true;
                } else {
                    _output.writeSamples(_index, samples, 0, read, false);
                }
                // 進捗は最初のstemだけで通知する
                if (index == 0 && !job._cancelled) {
                    // read counts floats, so dividing by two channels gives frames; position
                    // 220500 of 441000 with duration 10000 reports 5000.
                    position += read / job._channelCount;
                    int progress = (int) ((float) (position * 1.0 / totalSamples) * duration);
                    SplitJob.SplitListener listener = _listener;
                    if (listener != null) {
                        listener.onProgress(progress, duration);
                    }
                }
            }
            decoder._decoder.stop();
            decoder._decoder.release();
            decoder._extractor.release();
            results[index] = Boolean.TRUE;
        } catch (Exception e) {
            e.printStackTrace();
            // Whatever open had set up is released here too.
            if (decoder._decoder != null) {
                decoder._decoder.release();
            }
            if (decoder._extractor != null) {
                decoder._extractor.release();
            }
            results[index] = Boolean.FALSE;
        }
        return Unit.INSTANCE;
    }
}

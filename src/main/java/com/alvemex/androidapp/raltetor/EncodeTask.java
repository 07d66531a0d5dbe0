/*
 * Encodes one stem's raw float file from the job's source directory into an AAC file under
 * _dstPath, reporting progress only for index 0 and storing the result in the shared results slot.
 */
package com.alvemex.androidapp.raltetor;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;
import app.raltetor.ui.AacEncoder;

public final class EncodeTask extends Lambda implements Function0 {

    public final String _dstPath;

    public final SplitJob _job;

    public final int _index;

    public final SplitJob.SplitListener _listener;

    public final Boolean[] _results;

    public EncodeTask(String dstPath, SplitJob job, int index, SplitJob.SplitListener listener, Boolean[] results) {
        super(0);
        _dstPath = dstPath;
        _job = job;
        _index = index;
        _listener = listener;
        _results = results;
    }

    @Override
    public final Object invoke() {
        Boolean[] results = _results;
        SplitJob job = _job;
        int index = _index;
        AacEncoder encoder = null;
        FileInputStream stream = null;
        try {
            encoder = new AacEncoder();
            encoder.startRecording(_dstPath + "/" + job._stemFileNames[index]);
            stream = new FileInputStream(job._srcDir + "/" + job._rawFileNames[index]);
            // available() is taken as the whole file size and sets both the duration and the
            // progress scale.
            double totalBytes = stream.available();
            // 再生時間(ms)
            int duration = (int) (1000.0 * totalBytes / (job._channelCount * 4) / job._sampleRate);
            boolean succeeded = false;
            boolean last = false;
            int readBytes = 0;
            while (true) {
                // Success is set only on the pass after the last block, so a failed final write
                // leaves it false.
                if (last) {
                    succeeded = true;
                    break;
                }
                ByteBuffer buffer = ByteBuffer.allocate(16000);
                // 16000 bytes is 4000 floats, and a shorter read marks the final block; if the
                // file ends exactly on a block edge, read returns -1, and -1 / 4 is 0, so an empty
                // last block is written.
                int read = stream.read(buffer.array());
                readBytes += read;
                if (read < 16000) {
                    last = true;
                } else {
                    last = false;
                }
                int count = read / 4;
                float[] samples = new float[count];
                // asFloatBuffer keeps the ByteBuffer default big-endian order, so the raw file
                // must hold big-endian floats.
                buffer.asFloatBuffer().get(samples);
                if (!encoder.encode(samples, count, last)) {
                    break;
                }
                // 進捗は最初のstemだけで通知する
                if (index == 0) {
                    // readBytes 8820000 of 17640000 with duration 50000 reports 25000.
                    int progress = (int) (readBytes * 1.0 / totalBytes * duration);
                    SplitJob.SplitListener listener = _listener;
                    if (listener != null) {
                        listener.onProgress(progress, duration);
                    }
                }
            }
            encoder.release();
            encoder = null;
            stream.close();
            results[index] = succeeded;
        } catch (Exception e) {
            e.printStackTrace();
            results[index] = Boolean.FALSE;
            try {
                if (stream != null) stream.close();
                if (encoder != null) encoder.release();
            } catch (Exception closeError) {
                closeError.printStackTrace();
            }
        }
        return Unit.INSTANCE;
    }
}

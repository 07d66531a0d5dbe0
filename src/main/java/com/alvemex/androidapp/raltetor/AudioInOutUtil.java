/*
 * Splits a decoded stereo stream into fixed-size overlapping chunks and joins processed chunks
 * back into continuous output for each stem. readFrame takes the next frame from the
 * FrameProcessor output queue and puts the tail kept from the previous frame in front of it.
 * writeFrame is called with a stem index and the processed chunk. It drops the margin, crossfades
 * the overlap with the tail stored for that index, and sends interleaved samples to the
 * OutputListener. lastReadCount, set by readFrame, tells writeFrame whether the frame was full or
 * short, so each readFrame must come before the writeFrame calls for that frame, and close flushes
 * each index's remaining tail as the last write.
 */
package com.alvemex.androidapp.raltetor;

import android.content.Context;
import android.util.Log;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.concurrent.ArrayBlockingQueue;

public final class AudioInOutUtil {

    /**
     * オーバーラップした領域のうちの一部、その1つ前の処理を待つためのもの
     */
    public LinkedHashMap<Integer, float[]> overlapLeft;

    /**
     * オーバーラップした領域のうちの一部、その1つ前の処理を待つためのもの
     */
    public LinkedHashMap<Integer, float[]> overlapRight;

    /**
     * Per stem index; while true, the next full-frame write for that index drops its leading
     * overlap samples.
     */
    public LinkedHashMap<Integer, Boolean> isFirstWrite;

    /**
     * 1つ前のflameをデコードするとき使う
     * */
    public float[] prevReadLeft;

    /**
     * 1つ前のflameをデコードするとき使う
     * */
    public float[] prevReadRight;
    /**
     * Sample count of the frame most recently taken by readFrame, or -1 after the end frame;
     * writeFrame branches on it.
     */
    public int lastReadCount;
    public final Context context;

    /**
     * frame本来のsampleの数
     */
    public final int frameSize;

    /**
     * 前、次のframeにかかるsampleの数
     */
    public final int overlapNum;
    /**
     * Samples at the start of each chunk that writeFrame skips before reading the frame body.
     */
    public final int marginNum;
    public final int stemCount;
    public final OutputListener listener;
    /**
     * Stereo pairs per chunk, frameSize + overlapNum + marginNum; for example 1000 + 100 + 50 =
     * 1150.
     */
    public final int totalSize;
    public final FrameProcessor reader;
    private static final String TAG = "AudioInOutUtil";

    /**
     * stemCount is fixed at 5, so close flushes indices 0 to 4 and each of them needs an
     * overlapLeft and overlapRight entry.
     */
    public AudioInOutUtil(Context context, int frameSize, int overlapNum, int marginNum, OutputListener listener) {
        this.context = context;
        this.frameSize = frameSize;
        this.overlapNum = overlapNum;
        this.marginNum = marginNum;
        stemCount = 5;
        this.listener = listener;
        totalSize = frameSize + overlapNum + marginNum;
        reader = new FrameProcessor(frameSize);
        String message = String.format("#### \u30b5\u30f3\u30d7\u30eb\u6570: marginNum=%d, overrapNum=%d",
                marginNum, overlapNum);
        Log.d(TAG, message);
    }

    /**
     * frameを分解して読み込む
     * データがないときはnullを返す
     */
    public final float[][] readFrame() {
        try {
            FrameProcessor reader = this.reader;
            FrameProcessor.FrameReader outBuffer = reader.reader;
            ArrayBlockingQueue<FrameProcessor.FrameData> frameQue = outBuffer.queue;
            FrameProcessor.FrameData frame;
            // While the output buffer is open, take blocks until a frame arrives. Once it is
            // closed, queued frames are drained first, then a frame with count -1 is made so the
            // caller gets null instead of blocking forever.
            if (outBuffer.finished) {
                if (!frameQue.isEmpty()) {
                    frame = frameQue.take();
                } else {
                    // キューが空なら終端を示すフレームを返す
                    int size = reader.frameSize;
                    frame = new FrameProcessor.FrameData(new float[size], new float[size], -1);
                }
            } else {
                frame = frameQue.take();
            }
            int count = frame.validSampleNum;
            // Only positive counts add to outputCount, which close logs.
            if (count > 0) {
                reader.outputCount += (long) count;
            }
            // Set before the null return, so lastReadCount is -1 after the end frame.
            lastReadCount = count;
            if (count < 0) {
                return null;
            }
            int size = totalSize;
            // Every slot starts as a silent pair, so slots past the previous tail plus the frame
            // stay zero.
            float[][] chunk = new float[size][];
            for (int i = 0; i < size; i++) {
                chunk[i] = new float[]{0.0F, 0.0F};
            }
            // The previous tail fills the front of the chunk and the new frame follows it; with a
            // 150-sample tail and a 1000-sample frame, the frame fills slots 150 to 1149.
            int prevLength = prevReadLeft.length;
            for (int i = 0; i < prevLength; i++) {
                float[] sample = chunk[i];
                sample[0] = prevReadLeft[i];
                sample[1] = prevReadRight[i];
            }
            float[] left = frame.left;
            float[] right = frame.right;
            for (int i = 0; i < left.length; i++) {
                float[] sample = chunk[prevLength + i];
                sample[0] = left[i];
                sample[1] = right[i];
            }
            // 次のframeのためにframe末尾を保持する
            for (int i = 0; i < prevLength; i++) {
                // Copies the last prevLength samples of the frame, so the frame must hold at least
                // frameSize samples; for frameSize 1000 and a 150-sample tail, these are samples
                // 850 to 999.
                int src = frameSize - prevLength + i;
                prevReadLeft[i] = left[src];
                prevReadRight[i] = right[src];
            }
            return chunk;
        } catch (Throwable thrown) {
            // An InterruptedException from take is rethrown unchanged without being declared.
            throw sneakyThrow(thrown);
        }
    }

    /**
     * A full frame writes frameSize stereo samples and stores an overlap tail for the next call; a
     * short final frame writes readCount + overlapNum samples and stores an empty tail; a
     * readCount above frameSize writes nothing.
     */
    public final void writeFrame(int index, float[][] chunk) {
        int readCount = lastReadCount;
        int margin = marginNum;
        int overlap = overlapNum;
        int size = frameSize;
        if (readCount == size) {
            float[] left = new float[size];
            for (int i = 0; i < size; i++) {
                left[i] = chunk[margin + i][0];
            }
            // The overlapNum samples right after the frame body are the ones the next chunk also
            // covers; they become this index's next tail.
            float[] nextLeft = new float[overlap];
            for (int i = 0; i < overlap; i++) {
                nextLeft[i] = chunk[margin + size + i][0];
            }
            float[] right = new float[size];
            for (int i = 0; i < size; i++) {
                right[i] = chunk[margin + i][1];
            }
            float[] nextRight = new float[overlap];
            for (int i = 0; i < overlap; i++) {
                nextRight[i] = chunk[margin + size + i][1];
            }
            // 先頭はフェードイン、次frameへ渡す部分はフェードアウト
            for (int i = 0; i < overlap; i++) {
                // Gain runs from 0 up to (overlap-1)/overlap; for overlap 4 the head gets 0, 0.25,
                // 0.5, 0.75, and the stored tail, indexed backwards, gets 0.75, 0.5, 0.25, 0.
                float gain = (float) (i * 1.0 / overlap);
                left[i] *= gain;
                right[i] *= gain;
                int reversed = overlap - 1 - i;
                nextLeft[reversed] *= gain;
                nextRight[reversed] *= gain;
            }
            for (int i = 0; i < overlap; i++) {
                // Adds the faded tail stored by the previous call for this index, so overlapLeft
                // and overlapRight must already hold at least overlapNum values for it.
                left[i] = left[i] + overlapLeft.get(index)[i];
                right[i] = right[i] + overlapRight.get(index)[i];
            }
            // Interleaves left and right as L,R pairs; length counts floats, so size 1000 gives
            // 2000.
            int length = size * 2;
            float[] samples = new float[length];
            for (int i = 0; i < size; i++) {
                samples[i * 2] = left[i];
                samples[i * 2 + 1] = right[i];
            }
            int offset;
            if (isFirstWrite.get(index)) {
                isFirstWrite.put(index, Boolean.FALSE);
                // On the first full write for this index, the first overlapNum stereo pairs, that
                // is overlapNum * 2 floats, are not sent.
                offset = overlap * 2;
            } else {
                offset = 0;
            }
            listener.writeSamples(index, samples, offset, length - offset, false);
            // Stored after writing, so the next call for this index crossfades with this frame's
            // tail.
            overlapLeft.put(index, nextLeft);
            overlapRight.put(index, nextRight);
        } else if (readCount < size) {
            // The short frame's samples plus the overlap after them, all starting past the margin;
            // readCount 300 with overlap 100 gives 400 pairs.
            int count = readCount + overlap;
            float[] left = new float[count];
            for (int i = 0; i < count; i++) {
                left[i] = chunk[margin + i][0];
            }
            float[] right = new float[count];
            for (int i = 0; i < count; i++) {
                right[i] = chunk[margin + i][1];
            }
            for (int i = 0; i < overlap; i++) {
                float gain = (float) (i * 1.0 / overlap);
                left[i] *= gain;
                right[i] *= gain;
            }
            for (int i = 0; i < overlap; i++) {
                left[i] = left[i] + overlapLeft.get(index)[i];
                right[i] = right[i] + overlapRight.get(index)[i];
            }
            int length = count * 2;
            float[] samples = new float[length];
            for (int i = 0; i < count; i++) {
                samples[i * 2] = left[i];
                samples[i * 2 + 1] = right[i];
            }
            OutputListener listener = this.listener;
            if (listener != null) {
                listener.writeSamples(index, samples, 0, length, false);
            }
            // Empty tails make close send a zero-length last write for this index.
            overlapLeft.put(index, new float[0]);
            overlapRight.put(index, new float[0]);
        }
    }

    public final void close() {
        FrameProcessor reader = this.reader;
        String message = String.format("#### \u51fa\u529b\u30b5\u30f3\u30d7\u30eb\u6570: %d", reader.outputCount);
        Log.d("AudioSourceReader", message);
        // The reader is marked stopped and its input dropped before the tails are flushed.
        reader.stopped = true;
        reader.format = null;
        // 残っているオーバーラップ部分を書き出す
        for (int index = 0; index < stemCount; index++) {
            // Each stored tail is interleaved and sent with last set to true.
            int length = overlapLeft.get(index).length;
            float[] samples = new float[length * 2];
            for (int i = 0; i < length; i++) {
                samples[i * 2] = overlapLeft.get(index)[i];
                samples[i * 2 + 1] = overlapRight.get(index)[i];
            }
            OutputListener listener = this.listener;
            if (listener != null) {
                listener.writeSamples(index, samples, 0, length * 2, true);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    public interface OutputListener {

        void close() throws IOException;

        /**
         * size counts floats from offset in interleaved L,R order; last marks the final call for
         * that index.
         */
        void writeSamples(int index, float[] samples, int offset, int size, boolean last);

        /**
         * DecodeTask passes the duration in milliseconds.
         */
        void setDuration(int size);
    }
}

package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.function.IntFunction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the split rests on: FrameReader's decode and resampling, AudioInOutUtil's chunks and crossfade. */
@RunWith(RobolectricTestRunner.class)
public class SplitRulesTest {
    @Test
    public void readerDecodesAndResamplesTo44100() {
        // 22050 Hz mono 16-bit, a ramp 0, 1000, ... 6000 in two blocks: 13 samples at 44100 Hz, each
        // added one halfway between its neighbours, in frames of 4 and a short last one.
        float[][] up = read(new FrameProcessor.FormatInfo(22050, 1, 2), 7, 3, n -> new Number[] {(short) (n * 1000)});
        assertEquals(13, up[0].length);
        for (int k = 0; k < 13; k++) {
            assertEquals(0.8f * 500 * k / 32768, up[0][k], 1e-6);
            assertEquals(up[0][k], up[1][k], 0);
        }
        // 48000 Hz float, three channels (the third is dropped): 20 samples give 18 at 44100 Hz.
        float[][] down = read(new FrameProcessor.FormatInfo(48000, 3, 4), 20, 10,
                n -> new Number[] {n / 100f, -n / 100f, 9f});
        assertEquals(18, down[0].length);
        for (int k = 0; k < 18; k++) {
            assertEquals(0.8 * k * 48000 / 44100 / 100, down[0][k], 1e-6);
            assertEquals(-down[0][k], down[1][k], 0);
        }
    }

    /** Feeds n source frames in two blocks as AudioSourceReader does; returns the valid left and right samples. */
    private static float[][] read(FrameProcessor.FormatInfo format, int n, int firstBlock,
            IntFunction<Number[]> frame) {
        FrameProcessor.FrameReader reader = new FrameProcessor(4).new FrameReader(format);
        for (int i = 0; i < n; i++) {
            for (Number v : frame.apply(i)) {
                if (v instanceof Short) reader.buffer.putShort(v.shortValue());
                else reader.buffer.putFloat(v.floatValue());
            }
            if (i == firstBlock - 1 || i == n - 1) while (reader.readFrames(true)) { }
        }
        reader.finished = true;
        reader.readFrames(false);
        List<FrameProcessor.FrameData> frames = new ArrayList<>(reader.queue);
        float[][] out = new float[2][0];
        for (FrameProcessor.FrameData f : frames) {
            assertTrue(f == frames.get(frames.size() - 1) || f.validSampleNum == 4);
            out[0] = concat(out[0], Arrays.copyOf(f.left, f.validSampleNum));
            out[1] = concat(out[1], Arrays.copyOf(f.right, f.validSampleNum));
        }
        return out;
    }

    private static float[] concat(float[] a, float[] b) {
        float[] c = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    @Test
    public void chunksOverlapAndCrossfadeBackIntoOneStream() {
        float[][] written = new float[5][0];
        boolean[] ended = new boolean[5];
        AudioInOutUtil.OutputListener output = new AudioInOutUtil.OutputListener() {
            @Override public void close() {}
            @Override public void setDuration(int size) {}
            @Override public void writeSamples(int index, float[] samples, int offset, int size, boolean last) {
                written[index] = concat(written[index], Arrays.copyOfRange(samples, offset, offset + size));
                ended[index] |= last;
            }
        };
        AudioInOutUtil io = new AudioInOutUtil(RuntimeEnvironment.getApplication(), 4, 2, 1, output);
        // As AudioLoadTask prepares it: frames of 4, overlap 2, margin 1, five stems.
        io.prevReadLeft = new float[3];
        io.prevReadRight = new float[3];
        io.overlapLeft = new LinkedHashMap<>();
        io.overlapRight = new LinkedHashMap<>();
        io.isFirstWrite = new LinkedHashMap<>();
        for (int k = 0; k < 5; k++) {
            io.overlapLeft.put(k, new float[2]);
            io.overlapRight.put(k, new float[2]);
            io.isFirstWrite.put(k, true);
        }
        FrameProcessor.FrameReader reader = io.reader.new FrameReader(new FrameProcessor.FormatInfo(44100, 2, 2));
        io.reader.reader = reader;
        reader.queue.add(new FrameProcessor.FrameData(new float[] {1, 2, 3, 4}, new float[] {-1, -2, -3, -4}, 4));
        reader.queue.add(new FrameProcessor.FrameData(new float[] {5, 6, 7, 8}, new float[] {-5, -6, -7, -8}, 4));
        reader.queue.add(new FrameProcessor.FrameData(new float[] {9, 10, 0, 0}, new float[] {-9, -10, 0, 0}, 2));
        reader.finished = true;

        List<float[][]> chunks = new ArrayList<>();
        for (float[][] chunk = io.readFrame(); chunk != null; chunk = io.readFrame()) {
            chunks.add(chunk);
            for (int k = 0; k < 5; k++) io.writeFrame(k, chunk);   // the model's outputs, here the input itself
        }
        io.close();
        // Each chunk is the previous frame's last margin + overlap samples, then the frame.
        assertEquals(3, chunks.size());
        float[] second = new float[7];
        for (int i = 0; i < 7; i++) second[i] = chunks.get(1)[i][0];
        assertTrue(Arrays.equals(new float[] {2, 3, 4, 5, 6, 7, 8}, second));
        // Every sample comes out once and in place; across each seam the faded-out tail and the
        // faded-in head (gains 1/2, 0 and 0, 1/2) sum to (overlap - 1) / overlap.
        float[] left = {1, 2, 1.5f, 2, 5, 6, 3.5f, 4, 9, 10};
        for (int k = 0; k < 5; k++) {
            assertEquals(20, written[k].length);
            for (int i = 0; i < 10; i++) {
                assertEquals(left[i], written[k][2 * i], 1e-6);
                assertEquals(-left[i], written[k][2 * i + 1], 1e-6);
            }
            assertTrue(ended[k]);
        }
    }
}

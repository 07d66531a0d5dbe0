/*
 * Converts interleaved little-endian PCM bytes into fixed-size stereo float frames at 44100 Hz. A
 * FrameReader is bound to one FormatInfo, and its caller writes raw bytes into buffer up to its
 * position. Each readFrames call then decodes the first two channels, scales them by a fixed gain,
 * resamples them by linear interpolation and puts one FrameData of frameSize samples into a
 * bounded queue. bufferStart holds the source index of the buffer's first sample and framesRead
 * counts output samples produced. Two source samples are carried over between calls so that
 * interpolation spans block boundaries.
 */
package com.alvemex.androidapp.raltetor;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.concurrent.ArrayBlockingQueue;

import kotlin.jvm.internal.Intrinsics;

public final class FrameProcessor {
    public FormatInfo format;
    public FrameReader reader;
    public boolean stopped;
    public long outputCount;
    public long bytesRead;
    /**
     * This is the number of 44100 Hz output samples in every FrameData, and it also sizes each
     * reader's byte buffer.
     */
    public final int frameSize;
    public int durationMs;

    public FrameProcessor(int frameSize) {
        this.frameSize = frameSize;
        durationMs = -1;
    }

    /**
     * dataBytes is the bytes per sample per channel; readFrames decodes 1 as signed bytes, 2 as
     * 16-bit integers and 4 as floats.
     */
    public static final class FormatInfo {
        public final int channelNum;
        public final int dataBytes;
        public final int sampleRate;

        public FormatInfo(int sampleRate, int channelNum, int dataBytes) {
            this.sampleRate = sampleRate;
            this.channelNum = channelNum;
            this.dataBytes = dataBytes;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FormatInfo)) {
                return false;
            }
            FormatInfo formatInfo = (FormatInfo) other;
            if (this.sampleRate != formatInfo.sampleRate) {
                return false;
            }
            if (this.channelNum != formatInfo.channelNum) {
                return false;
            }
            return this.dataBytes == formatInfo.dataBytes;
        }

        @Override
        public final int hashCode() {
            int hashCode = Integer.hashCode(this.sampleRate) * 31;
            return ((hashCode + Integer.hashCode(this.channelNum)) * 31) + Integer.hashCode(this.dataBytes);
        }

        @Override
        public final String toString() {
            return "FormatInfo(sampleRate=" + this.sampleRate + ", channelNum=" + this.channelNum + ", dataBytes=" + this.dataBytes + ')';
        }
    }

    /**
     * Both arrays are frameSize long. validSampleNum says how many leading samples are real, and
     * the rest are zero in a short final frame.
     */
    public static final class FrameData {
        public final float[] left;
        public final float[] right;
        public int validSampleNum;

        public FrameData(float[] left, float[] right, int validSampleNum) {
            this.left = left;
            this.right = right;
            this.validSampleNum = validSampleNum;
        }

        @Override
        public final boolean equals(Object other) {
            if (this == other) {
                return true;
            }
            if (!(other instanceof FrameData)) {
                return false;
            }
            FrameData frameData = (FrameData) other;
            if (!Intrinsics.areEqual(this.left, frameData.left)) {
                return false;
            }
            if (!Intrinsics.areEqual(this.right, frameData.right)) {
                return false;
            }
            return this.validSampleNum == frameData.validSampleNum;
        }

        @Override
        public final int hashCode() {
            // Hashes array contents with Arrays.hashCode, combined with the same multiply-by-31
            // scheme as FormatInfo.
            return Integer.hashCode(this.validSampleNum) + ((Arrays.hashCode(this.right) + (Arrays.hashCode(this.left) * 31)) * 31);
        }

        @Override
        public final String toString() {
            return "FrameData(left=" + Arrays.toString(this.left) + ", right=" + Arrays.toString(this.right) + ", validSampleNum=" + this.validSampleNum + ')';
        }
    }

    public final class FrameReader {
        public boolean finished;
        public long bufferStart;
        public long framesRead;
        public final FormatInfo format;
        /**
         * Capacity 10, so put blocks once ten frames are waiting, and readFrames stalls until a
         * consumer takes one.
         */
        public final ArrayBlockingQueue<FrameData> queue;
        public final ByteBuffer buffer;
        public final float gain;

        public FrameReader(FormatInfo format) {
            this.format = format;
            this.queue = new ArrayBlockingQueue<>(10);
            // Counts the source samples spanning ten output frames. For example, frameSize 4096 at
            // 48000 Hz gives floor(40959 / 0.91875) + 1 = 44582 samples, which is 178,328 bytes
            // for 16-bit stereo.
            int writeBufSize = (int) (Math.floor((FrameProcessor.this.frameSize * 10 - 1) / (44100 * 1.0 / format.sampleRate)) + 1);
            ByteBuffer allocate = ByteBuffer.allocate(format.channelNum * format.dataBytes * writeBufSize);
            this.buffer = allocate;
            // getShort and getFloat below rely on this byte order for decoding.
            this.buffer.order(ByteOrder.LITTLE_ENDIAN);
            // A full-scale input sample maps to ±0.8 after decoding.
            this.gain = 0.8f;
        }

        /**
         * Returns false and consumes nothing when requireFull is set and the buffer cannot cover a
         * whole frame. Otherwise it always emits one frame, which is short when the data runs out.
         */
        public final boolean readFrames(boolean requireFull) {
            try {
                // The next two calls switch the buffer from writing to reading over the bytes
                // written so far.
                ByteBuffer buffer = this.buffer;
                ((Buffer) buffer).limit(buffer.position());
                ((Buffer) buffer).position(0);
                FrameProcessor processor = FrameProcessor.this;
                FormatInfo format = this.format;
                int bytesPerSample = format.channelNum * format.dataBytes;
                // Gives the right-hand neighbour of the last output sample's source position. For
                // example, framesRead 0, frameSize 4096 and 48000 Hz give (long) 4457.14 + 1 =
                // 4458.
                long lastNeeded = (long) toSourcePosition(this.framesRead + processor.frameSize - 1L) + 1L;
                int available = buffer.remaining() / bytesPerSample;
                // The last buffered source index is bufferStart + available - 1. An empty buffer
                // compares against -1, so it is never enough.
                boolean enough = lastNeeded <= (available == 0 ? -1L : this.bufferStart + available - 1L);
                if (requireFull && !enough) {
                    // Nothing was read, so compact keeps every byte and returns the buffer to
                    // write mode for more input.
                    buffer.compact();
                    return false;
                }
                int outCount = processor.frameSize;
                int inCount;
                if (enough) {
                    // This is the number of source samples consumed: from bufferStart through
                    // lastNeeded + 1, e.g. 4459 when bufferStart is 0 and lastNeeded is 4458.
                    inCount = (int) ((long) toSourcePosition(this.framesRead + outCount - 1L) + 1L - this.bufferStart + 1L);
                } else {
                    inCount = buffer.remaining() / bytesPerSample;
                }
                if (!enough) {
                    long lastAvailable = this.bufferStart + buffer.remaining() / bytesPerSample - 1L;
                    // Shrinks the frame to the output samples at or before the last buffered
                    // source index. For example, 1000 samples at 44100 Hz with framesRead 0 give
                    // an outCount of 1000.
                    outCount = (int) ((long) (44100 * 1.0 / format.sampleRate * lastAvailable) - this.framesRead + 1L);
                }
                // The extra slot stays zero, so the interpolation read of index + 1 stays in
                // bounds for the final sample.
                float[] left = new float[inCount + 1];
                float[] right = new float[inCount + 1];
                int dataBytes = format.dataBytes;
                int channelNum = format.channelNum;
                float gain = this.gain;
                // Decode the interleaved PCM samples, keeping only the first two channels
                if (dataBytes == 1) {
                    if (channelNum == 1) {
                        for (int k = 0; k < inCount; k++) {
                            right[k] = left[k] = buffer.get() * gain / 127;
                        }
                    } else if (channelNum == 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.get() * gain / 127;
                            right[k] = buffer.get() * gain / 127;
                        }
                    } else if (channelNum > 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.get() * gain / 127;
                            right[k] = buffer.get() * gain / 127;
                            // Extra channels are read and dropped so that the next read starts at
                            // the following sample frame.
                            for (int j = 0; j < channelNum - 2; j++) {
                                buffer.get();
                            }
                        }
                    }
                } else if (dataBytes == 2) {
                    if (channelNum == 1) {
                        for (int k = 0; k < inCount; k++) {
                            // Dividing by 32768 maps the 16-bit range to [-1, 1) before the gain
                            // is applied.
                            right[k] = left[k] = buffer.getShort() * gain / 32768;
                        }
                    } else if (channelNum == 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.getShort() * gain / 32768;
                            right[k] = buffer.getShort() * gain / 32768;
                        }
                    } else if (channelNum > 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.getShort() * gain / 32768;
                            right[k] = buffer.getShort() * gain / 32768;
                            for (int j = 0; j < channelNum - 2; j++) {
                                buffer.getShort();
                            }
                        }
                    }
                } else if (dataBytes == 4) {
                    if (channelNum == 1) {
                        for (int k = 0; k < inCount; k++) {
                            right[k] = left[k] = buffer.getFloat() * gain;
                        }
                    } else if (channelNum == 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.getFloat() * gain;
                            right[k] = buffer.getFloat() * gain;
                        }
                    } else if (channelNum > 2) {
                        for (int k = 0; k < inCount; k++) {
                            left[k] = buffer.getFloat() * gain;
                            right[k] = buffer.getFloat() * gain;
                            for (int j = 0; j < channelNum - 2; j++) {
                                buffer.getFloat();
                            }
                        }
                    }
                }
                // Resample to 44100 Hz by linear interpolation
                float[] outLeft = new float[outCount];
                float[] outRight = new float[outCount];
                for (int k = 0; k < outCount; k++) {
                    // Example at 48000 Hz with framesRead 0 and k 1: the position is 1.0884,
                    // giving index 1 and fraction 0.0884, so the output is 0.0884·left[2] +
                    // 0.9116·left[1].
                    double sourcePosition = toSourcePosition(this.framesRead + k);
                    int index = (int) (sourcePosition - this.bufferStart);
                    float fraction = (float) (sourcePosition - (int) sourcePosition);
                    outLeft[k] = left[index + 1] * fraction + left[index] * (1.0F - fraction);
                    outRight[k] = right[index + 1] * fraction + right[index] * (1.0F - fraction);
                }
                int size = processor.frameSize;
                // Fresh zero-filled arrays pad a short frame, and validSampleNum marks how much of
                // it is real.
                FrameData frameData = new FrameData(new float[size], new float[size], 0);
                for (int k = 0; k < outCount; k++) {
                    frameData.left[k] = outLeft[k];
                    frameData.right[k] = outRight[k];
                }
                frameData.validSampleNum = outCount;
                this.queue.put(frameData);
                // After these steps, bufferStart is the source index just past the consumed
                // samples and framesRead counts all emitted output.
                this.bufferStart += (long) inCount;
                this.framesRead += (long) outCount;
                // Keep the last two input samples for interpolating the next block: below 44100 Hz
                // its first output can still fall between them.
                int kept = Math.min(inCount, 2);
                ((Buffer) buffer).position(buffer.position() - kept * bytesPerSample);
                // Stepping back keeps bufferStart naming the sample now at buffer position 0.
                this.bufferStart -= kept;
                // Moves the retained samples to the front and returns the buffer to write mode for
                // the caller's next fill.
                buffer.compact();
                return true;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Maps an output index at 44100 Hz to a fractional source index; for example, 441 at 22050
         * Hz gives 220.5.
         */
        public final double toSourcePosition(long frame) {
            double sourcePosition = frame * 1.0 * this.format.sampleRate;
            return sourcePosition / 44100;
        }

        @SuppressWarnings("unchecked")
        private <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

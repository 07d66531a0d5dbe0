/*
 * Encodes float PCM into AAC inside an MPEG-4 file using MediaCodec and MediaMuxer. Calls must run
 * in order: startRecording, then encode repeatedly, then release. The muxer track is added, and
 * the muxer started, only when drainOutput sees the encoder's output format change.
 * inputBytesQueued drives presentation timestamps, and inputEnded blocks input after end of
 * stream.
 */
package app.raltetor.ui;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import kotlin.jvm.internal.Intrinsics;

public final class AacEncoder {
    /**
     * Target bitrate in bits per second, 128 kbit/s.
     */
    public final int bitrate;
    /**
     * 176400 bytes is one second of 44100 Hz stereo 16-bit audio (44100 × 2 × 2). It also sizes
     * the staging buffer, so one encode call can take at most 88200 samples; more overflows, and
     * encode returns false.
     */
    public final int maxInputSize;

    public MediaCodec encoder;
    public MediaFormat outputFormat;
    public MediaMuxer muxer;
    /**
     * Running total of PCM bytes given to the codec, reset by startRecording and used to compute
     * each buffer's timestamp.
     */
    public int inputBytesQueued;
    public boolean inputEnded;
    /**
     * Set once drainOutput has started the muxer; release stops only a started muxer.
     */
    public boolean muxerStarted;

    public AacEncoder() {
        bitrate = 128*1000;
        maxInputSize = 176400;
    }

    public final void release() {
        // Needs a completed startRecording, since a null encoder or muxer field ends in a thrown
        // NullPointerException. The muxer is stopped only if the format change in drainOutput
        // started it, and released either way.
        MediaCodec codec = this.encoder;
        if (codec != null) {
            codec.stop();
            MediaCodec codec2 = this.encoder;
            if (codec2 != null) {
                codec2.release();
                MediaMuxer obj = this.muxer;
                if (obj != null) {
                    if (this.muxerStarted) {
                        obj.stop();
                    }
                    MediaMuxer obj2 = this.muxer;
                    if (obj2 != null) {
                        obj2.release();
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("_muxer");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_muxer");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_encoder");
            throw null;
        }
        Intrinsics.throwUninitializedPropertyAccessException("_encoder");
        throw null;
    }

    public final void startRecording(String filePath) {
        try {
            Intrinsics.checkNotNullParameter(filePath, "filePath");
            File outputFile = new File(filePath);
            // An existing file is deleted first so the muxer writes a fresh file at this path.
            if (outputFile.exists()) {
                outputFile.delete();
            }
            this.muxer = new MediaMuxer(outputFile.getAbsolutePath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
            MediaFormat createAudioFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", 44100, 2);
            Intrinsics.checkNotNullExpressionValue(createAudioFormat, "createAudioFormat(mimeTy\u2026_sampleRate, _channelNum)");
            this.outputFormat = createAudioFormat;
            createAudioFormat.setInteger("aac-profile", MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            MediaFormat mediaFormat = this.outputFormat;
            if (mediaFormat != null) {
                mediaFormat.setInteger("bitrate", this.bitrate);
                MediaFormat mediaFormat2 = this.outputFormat;
                if (mediaFormat2 != null) {
                    mediaFormat2.setInteger("max-input-size", this.maxInputSize);
                    MediaCodec createEncoderByType = MediaCodec.createEncoderByType("audio/mp4a-latm");
                    Intrinsics.checkNotNullExpressionValue(createEncoderByType, "createEncoderByType(mimeType)");
                    this.encoder = createEncoderByType;
                    MediaFormat mediaFormat3 = this.outputFormat;
                    if (mediaFormat3 != null) {
                        // The flag makes the codec an encoder; no surface or crypto is used.
                        createEncoderByType.configure(mediaFormat3, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                        MediaCodec mediaCodec = this.encoder;
                        if (mediaCodec != null) {
                            mediaCodec.start();
                            // Counters are reset so that each recording's timestamps start at
                            // zero.
                            this.inputEnded = false;
                            this.inputBytesQueued = 0;
                            this.muxerStarted = false;
                            return;
                        }
                        Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                        throw null;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("_outputFormat");
                    throw null;
                }
                Intrinsics.throwUninitializedPropertyAccessException("_outputFormat");
                throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("_outputFormat");
            throw null;
        } catch (Throwable thrown) {
            // Checked exceptions such as the IOException from MediaMuxer or createEncoderByType
            // leave this method unchecked instead of being declared.
            throw rethrow(thrown);
        }
    }

    public final boolean encode(float[] input, int samples, boolean endOfStream) {
        try {
            // Ready output is drained first without waiting, which frees codec buffers before new
            // input is queued.
            drainOutput(0);
            boolean completed = queueInput(input, samples, endOfStream);
            // The final drain waits up to 2 s per dequeue and runs whenever end-of-stream input was
            // accepted, so the tail the codec flushes at end of stream reaches the muxer.
            if (completed && endOfStream) {
                drainOutput(2000000);
            }
            return completed;
        } catch (Exception ex) {
            // Any exception, including an overflow of the staging buffer, is printed and reported
            // as false.
            ex.printStackTrace();
            return false;
        }
    }

    public final boolean queueInput(float[] input, int samples, boolean endOfStream) {
        // A new little-endian buffer is allocated on every call; each float becomes one 16-bit
        // value, so 0.5 maps to 16384 and -1.0 to -32768.
        ByteBuffer inputBytes = ByteBuffer.allocate(maxInputSize);
        inputBytes.order(ByteOrder.LITTLE_ENDIAN);
        int sample = 0;
        // Values are written in array order with no channel handling, so the array's layout passes
        // straight to the encoder.
        for (int i = 0; i <= ((0 + samples) - 1); i++) {
            short outValue = (short) ((int) (input[sample] * 32768));
            inputBytes.putShort(outValue);
            sample++;
        }
        // position() is the byte count, two per sample: 1024 samples give 2048 bytes.
        int size = inputBytes.position();

        MediaCodec mediaCodec = this.encoder;
        if (mediaCodec != null) {
            // Indices from dequeueInputBuffer are positions in this array.
            ByteBuffer[] inputBuffers = mediaCodec.getInputBuffers();
            Intrinsics.checkNotNullExpressionValue(inputBuffers, "_encoder.inputBuffers");
            // After end of stream, further input is dropped and true is still returned.
            if (!this.inputEnded) {
                long timeoutUs = 2000000;
                MediaCodec mediaCodec2 = this.encoder;
                if (mediaCodec2 != null) {
                    int index = mediaCodec2.dequeueInputBuffer(timeoutUs);
                    // If no input buffer frees up within 2 s, this call's samples are discarded
                    // and false is returned.
                    if (index < 0) {
                        Log.e("AacEncoder", "Invocation of _codec.dequeueInputBuffer() was timeout!");
                        return false;
                    }
                    ByteBuffer in = inputBuffers[index];
                    in.clear();
                    in.put(inputBytes.array(), 0, size);
                    // Four bytes per stereo 16-bit frame at 44.1 kHz.
                    long presentationTimeUs = (1000000 * ((long) (this.inputBytesQueued / 4))) / ((long) 44100);
                    MediaCodec mediaCodec3 = this.encoder;
                    if (mediaCodec3 != null) {
                        // The timestamp counts the bytes queued before this buffer, at 4 bytes per
                        // stereo frame: after 176400 bytes it is 176400 / 4 = 44100 frames, or
                        // 1000000 µs. Multiplying before dividing keeps sub-second precision. The
                        // last buffer carries BUFFER_FLAG_END_OF_STREAM, so the codec flushes its tail.
                        mediaCodec3.queueInputBuffer(index, 0, size, presentationTimeUs,
                                endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                        // The counter advances only after a successful queue, so the next buffer's
                        // timestamp starts where this one ends.
                        this.inputBytesQueued += size;
                        if (endOfStream) {
                            this.inputEnded = true;
                        }
                    } else {
                        Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                        throw null;
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                    throw null;
                }
            }

            return true;
        }
        Intrinsics.throwUninitializedPropertyAccessException("_encoder");
        throw null;
    }

    public final void drainOutput(long timeoutUs) {
        // Only one track is ever added, and the muxer numbers its first track 0, so this default
        // matches even when the format change came in an earlier call.
        int index = 0;
        int trackIndex = 0;
        MediaCodec mediaCodec = this.encoder;
        if (mediaCodec != null) {
            ByteBuffer[] outputBuffers = mediaCodec.getOutputBuffers();
            Intrinsics.checkNotNullExpressionValue(outputBuffers, "_encoder.outputBuffers");
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // Drain until the codec reports that no output is ready.
            while (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                // Other negative codes keep the loop going.
                MediaCodec mediaCodec2 = this.encoder;
                if (mediaCodec2 != null) {
                    index = mediaCodec2.dequeueOutputBuffer(bufferInfo, timeoutUs);
                    if (index >= 0) {
                        // The duplicate gets its own position and limit, so narrowing it to the
                        // valid bytes does not change the codec's buffer.
                        ByteBuffer outputBuffer = outputBuffers[index].duplicate();
                        outputBuffer.position(bufferInfo.offset);
                        outputBuffer.limit(bufferInfo.offset + bufferInfo.size);
                        // Codec config data with a nonzero size is not written as a sample, while
                        // every other buffer is.
                        if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 || bufferInfo.size == 0) {
                            MediaMuxer mediaMuxer = this.muxer;
                            if (mediaMuxer != null) {
                                mediaMuxer.writeSampleData(trackIndex, outputBuffer, bufferInfo);
                                MediaCodec mediaCodec3 = this.encoder;
                                if (mediaCodec3 != null) {
                                    mediaCodec3.releaseOutputBuffer(index, false);
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("_muxer");
                                throw null;
                            }
                        } else {
                            // Config buffers are still handed back to the codec, or it would run
                            // out of output buffers.
                            MediaCodec mediaCodec3 = this.encoder;
                            if (mediaCodec3 != null) {
                                mediaCodec3.releaseOutputBuffer(index, false);
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                                throw null;
                            }
                        }
                    } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                        // MediaCodec reports the format change before the first encoded buffer, so
                        // the track is added and the muxer started before any writeSampleData
                        // call.
                        MediaCodec mediaCodec3 = this.encoder;
                        if (mediaCodec3 != null) {
                            MediaFormat createOutputFormat = mediaCodec3.getOutputFormat();
                            Intrinsics.checkNotNullExpressionValue(createOutputFormat, "_encoder.outputFormat");
                            this.outputFormat = createOutputFormat;
                            StringBuilder append = new StringBuilder().append("Output format changed - ");
                            MediaFormat mediaFormat = this.outputFormat;
                            if (mediaFormat != null) {
                                Log.v("AacEncoder", append.append(mediaFormat).toString());
                                MediaMuxer mediaMuxer2 = this.muxer;
                                if (mediaMuxer2 != null) {
                                    MediaFormat mediaFormat2 = this.outputFormat;
                                    if (mediaFormat2 != null) {
                                        trackIndex = mediaMuxer2.addTrack(mediaFormat2);
                                        MediaMuxer mediaMuxer3 = this.muxer;
                                        if (mediaMuxer3 != null) {
                                            mediaMuxer3.start();
                                            this.muxerStarted = true;
                                        } else {
                                            Intrinsics.throwUninitializedPropertyAccessException("_muxer");
                                            throw null;
                                        }
                                    } else {
                                        Intrinsics.throwUninitializedPropertyAccessException("_outputFormat");
                                        throw null;
                                    }
                                } else {
                                    Intrinsics.throwUninitializedPropertyAccessException("_muxer");
                                    throw null;
                                }
                            } else {
                                Intrinsics.throwUninitializedPropertyAccessException("_outputFormat");
                                throw null;
                            }
                        } else {
                            Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                            throw null;
                        }
                    } else if (index == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                        // The array is fetched again, since later indices point into the new one.
                        Log.e("AacEncoder", "Output buffers changed during encode!");
                        outputBuffers = mediaCodec2.getOutputBuffers();
                    } else if (index != MediaCodec.INFO_TRY_AGAIN_LATER) {
                        Log.e("AacEncoder", "Unknown return code from dequeueOutputBuffer - " + index);
                    }
                } else {
                    Intrinsics.throwUninitializedPropertyAccessException("_encoder");
                    throw null;
                }
            }
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("_encoder");
            throw null;
        }
    }

    // Rethrows a checked exception without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

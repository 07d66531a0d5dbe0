package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.net.Uri;
import android.os.Looper;
import android.view.MenuItem;
import android.widget.ListView;

import app.raltetor.ui.AudioInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.IntBinaryOperator;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
import org.robolectric.shadows.ShadowMediaMuxer;
import org.robolectric.shadows.util.DataSource;

/**
 * The device's part in the tests: codecs that pass PCM through (the host has no AAC codec), media
 * files registered with the host's extractor, and a wait that runs the main looper while the app's
 * worker threads go on.
 */
final class Host {
    static final String AAC = "audio/mp4a-latm";
    static final String RAW = "audio/raw";

    /** Pass-through decoders for the picked file and the saved stems, and the stems' encoder. */
    static void codecs() {
        ShadowMediaCodec.addDecoder(RAW, passThrough());
        ShadowMediaCodec.addDecoder(AAC, passThrough());
        ShadowMediaCodec.addEncoder(AAC, passThrough());
    }

    private static ShadowMediaCodec.CodecConfig passThrough() {
        return new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> out.put(in));
    }

    /** Interleaved 16-bit little-endian PCM of a sine tone, the same on every channel. */
    static byte[] tone(int rate, int channels, double seconds, double hz) {
        int frames = (int) (rate * seconds);
        ByteBuffer pcm = ByteBuffer.allocate(frames * channels * 2).order(ByteOrder.LITTLE_ENDIAN);
        for (int i = 0; i < frames; i++) {
            short v = (short) (Math.sin(2 * Math.PI * hz * i / rate) * 16000);
            for (int c = 0; c < channels; c++) pcm.putShort(v);
        }
        return pcm.array();
    }

    /** A picked file: a file Uri whose single track holds the given PCM. */
    static Uri source(Context context, String name, MediaFormat format, byte[] pcm) throws Exception {
        File file = new File(context.getCacheDir(), name);
        file.createNewFile();
        Uri uri = Uri.fromFile(file);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(context, uri), format, pcm);
        return uri;
    }

    static MediaFormat pcmFormat(int rate, int channels, int encoding, long frames) {
        MediaFormat format = MediaFormat.createAudioFormat(RAW, rate, channels);
        format.setInteger(MediaFormat.KEY_PCM_ENCODING, encoding);
        format.setLong(MediaFormat.KEY_DURATION, frames * 1_000_000L / rate);
        return format;
    }

    /** Lets the extractor read a file the app wrote (a stem the pass-through encoder muxed). */
    static void stemFile(String path) throws Exception {
        byte[] pcm = Files.readAllBytes(new File(path).toPath());
        MediaFormat format = MediaFormat.createAudioFormat(AAC, 44100, 2);
        format.setLong(MediaFormat.KEY_DURATION, pcm.length / 4 * 1_000_000L / 44100);
        ShadowMediaExtractor.addTrack(DataSource.toDataSource(path), format, pcm);
    }

    /** A save as the app writes it: saveData/name/info.json and five stems of the same tone. */
    static AudioInfo save(Context context, String name, String title, double seconds) throws Exception {
        return save(context, name, title, seconds, (k, i) -> (short) (Math.sin(2 * Math.PI * 440 * i / 44100) * 16000));
    }

    /** Runs the main looper until the condition holds; the app's threads post to it meanwhile. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out");
            Thread.sleep(5);
        }
    }

    /** An AAC encoder that fails on its first input, as a broken device codec would; codecs() restores the good one. */
    static void failingEncoder() {
        ShadowMediaCodec.addEncoder(AAC, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            throw new IllegalStateException("encoder failed");
        }));
    }

    /** A save as the app writes it (info.json and five stems); stem k's 16-bit sample at frame i, both channels, is level(k, i). */
    static AudioInfo save(Context context, String name, String title, double seconds, IntBinaryOperator level)
            throws Exception {
        String dir = context.getFilesDir() + "/saveData/" + name;
        new File(dir).mkdirs();
        int frames = (int) (44100 * seconds);
        String[] stems = new SplitJob(dir, dir)._stemFileNames;
        for (int k = 0; k < stems.length; k++) {
            ByteBuffer pcm = ByteBuffer.allocate(frames * 4).order(ByteOrder.LITTLE_ENDIAN);
            for (int i = 0; i < frames; i++) pcm.putShort((short) level.applyAsInt(k, i)).putShort((short) level.applyAsInt(k, i));
            Files.write(new File(dir, stems[k]).toPath(), pcm.array());
            stemFile(dir + "/" + stems[k]);
        }
        AudioInfo info = new AudioInfo(0);
        info.title = title;
        info.audioDuration = (int) (seconds * 1000);
        info.dataSize = frames * 4 * 5;
        SplitJob.AudioInfoStore.writeInfo(dir, info);
        return info;
    }

    /**
     * The device's float output: the host's AudioTrack drops AudioTrack.write(float[]); with this
     * shadow (@Config(shadows = Host.FloatAudioTrack.class)) the floats reach the
     * ShadowAudioTrack audio data listeners as native-order bytes, like the other write forms.
     */
    @Implements(AudioTrack.class)
    public static class FloatAudioTrack extends ShadowAudioTrack {
        @Implementation
        protected int native_write_float(float[] data, int offset, int size, int format, boolean blocking) {
            ByteBuffer bytes = ByteBuffer.allocate(size * 4).order(ByteOrder.nativeOrder());
            bytes.asFloatBuffer().put(data, offset, size);
            return native_write_native_bytes(bytes, 0, size * 4, format, blocking) / 4;
        }
    }

    /** The muxer, counting the samples written with the end-of-stream flag: one for each file an encoder finished. */
    @Implements(MediaMuxer.class)
    public static class EndCountingMuxer extends ShadowMediaMuxer {
        static final AtomicInteger ends = new AtomicInteger();

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer data, int offset, int size,
                long timeUs, int flags) {
            if ((flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) ends.incrementAndGet();
            ShadowMediaMuxer.nativeWriteSampleData(muxer, track, data, offset, size, timeUs, flags);
        }
    }

    /** The picked file's decoder, passing one buffer through for each permit the test releases. */
    static void pacedDecoder(Semaphore permits) {
        ShadowMediaCodec.addDecoder(RAW, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            permits.acquireUninterruptibly();
            out.put(in);
        }));
    }

    /** Chooses an item of the popup menu just shown, as a tap on its row does. */
    static void pick(int itemId) {
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getCount(); i++) {
            if (((MenuItem) items.getItemAtPosition(i)).getItemId() == itemId) {
                items.performItemClick(null, i, i);
                return;
            }
        }
        fail("no menu item " + itemId);
    }
}

package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Looper;

import app.raltetor.ui.AudioInfo;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowMediaExtractor;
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
        String dir = context.getFilesDir() + "/saveData/" + name;
        new File(dir).mkdirs();
        byte[] pcm = tone(44100, 2, seconds, 440);
        for (String stem : new SplitJob(dir, dir)._stemFileNames) {
            Files.write(new File(dir, stem).toPath(), pcm);
            stemFile(dir + "/" + stem);
        }
        AudioInfo info = new AudioInfo(0);
        info.title = title;
        info.audioDuration = (int) (seconds * 1000);
        info.dataSize = pcm.length * 5;
        SplitJob.AudioInfoStore.writeInfo(dir, info);
        return info;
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

    /** The picked file's decoder, passing one buffer through for each permit the test releases. */
    static void pacedDecoder(Semaphore permits) {
        ShadowMediaCodec.addDecoder(RAW, new ShadowMediaCodec.CodecConfig(16384, 16384, (in, out) -> {
            permits.acquireUninterruptibly();
            out.put(in);
        }));
    }
}

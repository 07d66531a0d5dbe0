/*
 * Mixes several float tracks, each stored in its own raw file under dataDir, into a caller's float
 * array. Per-track byte positions and a shared playedFrames count let mixInto stream forward while
 * seekTo jumps to any loaded point. getAvailableFrames bounds both, and it reads an unfinished
 * track only up to holdBackBytes bytes behind its writePosition.
 */
package app.raltetor.ui;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.util.LinkedHashMap;

// =====================================================================
// MultiTrackBuffer
// ---------------------------------------------------------------------
// マルチトラック入出力用のクラス。トラックごとの $dataDir/NNN.raw から float の
// サンプルを読み込み、各トラックの音量を掛けて float 配列にミックスする。
// =====================================================================
public final class MultiTrackBuffer {

    public final int trackCount;
    public final int channels; // オーディオデータは2チャンネル固定
    /**
     * Keyed by track index 0 to trackCount-1 in insertion order, which is also the order in which
     * tracks are mixed.
     */
    public final LinkedHashMap<Integer, Track> tracks;

    /**
     * Counts floats across channels, not per-channel frames: seekTo stores frame times channels
     * here.
     */
    public int playedFrames;
    public boolean justSeeked; // seekTo で true、次の mixInto で false に戻る

    public static final class Track {
        public final String name;
        public final int channels;
        public final RandomAccessFile file;
        /**
         * writePosition and readPosition are byte offsets into file, and each float takes 4 bytes.
         */
        public long writePosition;
        public long readPosition;
        public final int holdBackBytes;
        public boolean finished;
        public float peak;

        public boolean enabled;
        public float volume;

        public Track(String dir, int index) throws FileNotFoundException {
            name = "Track";
            channels = 2;
            enabled = true;
            volume = 1.0f;
            holdBackBytes = 352800;
            // Index 7 gives /007.raw; mkdirs and then the rw mode create the directory and the
            // file if they are absent.
            String fileName = String.format("/%03d.raw", index);
            String filePath = dir + fileName;
            new File(dir).mkdirs();
            file = new RandomAccessFile(filePath, "rw");
        }
    }

    public MultiTrackBuffer(String dataDir, int trackCount) throws FileNotFoundException {
        this.trackCount = trackCount;
        channels = 2;
        tracks = new LinkedHashMap<Integer, Track>();
        for (int i = 0; i < trackCount; i++) {
            tracks.put(i, new Track(dataDir, i));
        }
    }

    // すべてのトラックの中で最小の読み出し可能なサンプル数を返す
    public int getAvailableFrames() {
        int min = Integer.MAX_VALUE;
        for(Track t : tracks.values()) {
            // 書き込みが終わっていないトラックは末尾 holdBackBytes バイトを除く
            int frames = t.finished ? (int)((t.writePosition) / 4) : Math.max((int)((t.writePosition - t.holdBackBytes) / 4), 0);
            // Example: an unfinished track with writePosition 400000 gives (400000-352800)/4 =
            // 11800, and below 352800 it gives 0; min keeps the smallest value over all tracks.
            if (frames < min) min = frames;
        }
        return min;
    }

    public int mixInto(float[] dest){
        try {
            justSeeked = false;
            int availableFrames = getAvailableFrames();

            // 再生済みの分を除く
            int actuallyAvailable = availableFrames - playedFrames;

            // Returns 0 and leaves dest untouched when playback has caught up with the slowest
            // track.
            if (actuallyAvailable <= 0) return 0;

            int framesToRead = actuallyAvailable < dest.length ? actuallyAvailable : dest.length;

            for (Track t : tracks.values()){
                // A track may hold fewer readable floats than framesToRead; it then adds only that
                // many, and the rest of dest stays as it was.
                int framesAvailableInTrack = t.finished ? (int)((t.writePosition - t.readPosition) / 4) : Math.max((int) ((t.writePosition - t.holdBackBytes - t.readPosition) / 4), 0);

                int actualFramesToRead = Math.min(framesToRead, framesAvailableInTrack);
                ByteBuffer bf = ByteBuffer.allocate(actualFramesToRead * 4);
                // Holding the file's lock keeps seek and read paired against any other code that
                // locks the same file.
                synchronized (t.file) {
                    t.file.seek(t.readPosition);
                    t.file.read(bf.array());
                    t.readPosition += actualFramesToRead*4;
                }

                float trackVolume = t.enabled ? t.volume : 0.0f;
                for (int i = 0; i < actualFramesToRead; i++){
                    float d = bf.getFloat();
                    float v = d * trackVolume;
                    if (v > t.peak) t.peak = v;
                    // dest is summed into, not overwritten, so the caller must clear it before
                    // each call.
                    dest[i] += v;
                }
            }

            playedFrames+=framesToRead;
            return framesToRead;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    public void seekTo(int frame) {
        // frame is per channel: with 20000 available floats, frames 0 to 9999 are accepted; frame
        // 1000 sets playedFrames to 2000 and each readPosition to 8000 bytes.
        if (frame < 0 || frame >= getAvailableFrames() / channels) return;
        this.playedFrames = frame * channels;
        for(Track t : tracks.values()) {
            t.readPosition = frame * 4 * 2L;  // 一旦2チャンネル固定
        }
        justSeeked = true;
    }

    // 検査例外を宣言せずにそのまま投げ直す
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

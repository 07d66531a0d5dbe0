/*
 * Holds the fixed settings and shared flags of one stem-splitting job, and loads or saves a
 * directory's info.json as an AudioInfo. The decode and encode tasks look up file names by stem
 * index and poll _cancelled, and DecodeAllTask stores the overall outcome in _succeeded.
 * AudioInfoStore maps each AudioInfo field to a capitalised JSON key and back.
 */
package com.alvemex.androidapp.raltetor;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONObject;

import app.raltetor.ui.AudioInfo;

public final class SplitJob {

    /**
     * Polled by DecodeTask and DecodeAllTask; once true, decode loops stop and onFinished is not
     * sent.
     */
    public boolean _cancelled;

    /**
     * Set by DecodeAllTask after all decode threads are joined.
     */
    public boolean _succeeded;

    public final String _srcDir;

    public final String _saveDir;

    public final int _stemCount;

    public final int _sampleRate;

    public final int _channelCount;

    /**
     * Floats requested per DecodeTask read; with two channels that is 2000 stereo frames.
     */
    public final int _bufferSize;

    /**
     * Index i of both arrays is the same stem, from 0 (bass) to 4 (vocal), paired with 000.raw to
     * 004.raw; the tasks report progress only for index 0.
     */
    public final String[] _stemFileNames;

    public final String[] _rawFileNames;

    public SplitJob(String _srcDir, String _saveDir) {
        this._srcDir = _srcDir;
        this._saveDir = _saveDir;
        _stemCount = 5;
        // EncodeTask combines the rate and channel count with 4-byte floats to turn a raw file
        // size into a duration.
        _sampleRate = 44100;
        _channelCount = 2;
        _bufferSize = 4000;
        _stemFileNames = new String[]{"track_bass.m4a", "track_dram.m4a", "track_other.m4a", "track_piano.m4a", "track_vocal.m4a"};
        _rawFileNames = new String[]{"000.raw", "001.raw", "002.raw", "003.raw", "004.raw"};
    }

    // ─── インターフェース ───
    public interface SplitListener {

        /**
         * Both values are milliseconds of audio as computed by the tasks.
         */
        void onProgress(int progress, int max);

        /**
         * Sent by DecodeAllTask only when the job was not cancelled.
         */
        void onFinished(boolean success);
    }

    public static final class AudioInfoStore {

        /**
         * A missing or unreadable info.json is rethrown unchanged, while text that is not valid
         * JSON or lacks any key gives null after printing the stack trace.
         */
        public static AudioInfo readInfo(String dirPath) {
            try {
                String text;
                // FileReader uses the platform default charset; the whole file is gathered in
                // 8192-char blocks.
                try (Reader reader = new FileReader(dirPath.concat("/info.json"))) {
                    StringWriter buffer = new StringWriter();
                    char[] chars = new char[8192];
                    for (int read = reader.read(chars); read >= 0; read = reader.read(chars)) {
                        buffer.write(chars, 0, read);
                    }
                    text = buffer.toString();
                }
                AudioInfo info;
                try {
                    JSONObject jMap = new JSONObject(text);
                    // Every key is required; a missing key or wrong type throws JSONException,
                    // which the catch below turns into null.
                    info = new AudioInfo(0);
                    info.title = jMap.getString("Title");
                    info.audioDuration = jMap.getInt("AudioDur");
                    info.repeat = jMap.getBoolean("Repeat");
                    info.repeatBegin = jMap.getInt("RepeatBegin");
                    info.repeatEnd = jMap.getInt("RepeatEnd");
                    info.volumeVocal = (float) jMap.getDouble("VolumeVocal");
                    info.volumeBass = (float) jMap.getDouble("VolumeBass");
                    info.volumeDram = (float) jMap.getDouble("VolumeDram");
                    info.volumePiano = (float) jMap.getDouble("VolumePiano");
                    info.volumeOther = (float) jMap.getDouble("VolumeOther");
                    info.onVocal = jMap.getBoolean("OnVocal");
                    info.onBass = jMap.getBoolean("OnBass");
                    info.onDram = jMap.getBoolean("OnDram");
                    info.onPiano = jMap.getBoolean("OnPiano");
                    info.onOther = jMap.getBoolean("OnOther");
                    info.infoTime = jMap.getLong("InfoTime");
                    info.dataSize = jMap.getInt("DataSize");
                    info.infoVersion = jMap.getInt("InfoVersion");
                } catch (Exception e) {
                    e.printStackTrace();
                    info = null;
                }
                return info;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        /**
         * Overwrites info.json with the same keys readInfo expects, indented by two spaces; any
         * failure is rethrown unchecked.
         */
        public static void writeInfo(String dirPath, AudioInfo audioInfo) {
            try {
                JSONObject jObj = new JSONObject();
                jObj.put("Title", audioInfo.title);
                jObj.put("AudioDur", audioInfo.audioDuration);
                jObj.put("Repeat", audioInfo.repeat);
                jObj.put("RepeatBegin", audioInfo.repeatBegin);
                jObj.put("RepeatEnd", audioInfo.repeatEnd);
                // Volumes are stored as Float, and readInfo reads them back with getDouble and
                // narrows to float.
                jObj.put("VolumeVocal", Float.valueOf(audioInfo.volumeVocal));
                jObj.put("VolumeBass", Float.valueOf(audioInfo.volumeBass));
                jObj.put("VolumeDram", Float.valueOf(audioInfo.volumeDram));
                jObj.put("VolumePiano", Float.valueOf(audioInfo.volumePiano));
                jObj.put("VolumeOther", Float.valueOf(audioInfo.volumeOther));
                jObj.put("OnVocal", audioInfo.onVocal);
                jObj.put("OnBass", audioInfo.onBass);
                jObj.put("OnDram", audioInfo.onDram);
                jObj.put("OnPiano", audioInfo.onPiano);
                jObj.put("OnOther", audioInfo.onOther);
                jObj.put("InfoTime", audioInfo.infoTime);
                jObj.put("DataSize", audioInfo.dataSize);
                jObj.put("InfoVersion", audioInfo.infoVersion);
                String text = jObj.toString(2);
                try (Writer writer = new FileWriter(dirPath.concat("/info.json"))) {
                    writer.write(text);
                }
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}

/*
 * Prepares the play screen. It empties and recreates a working directory named by playDataDir,
 * then builds the splitter, the player and the saver and stores them on the activity. After that
 * it takes one of two paths: a source Uri from the intent is opened and split, and without one a
 * saved result is read and decoded. The Uri path loads the TensorFlow Lite model from assets,
 * resets the overlap buffers, opens the first audio track with MediaExtractor and MediaCodec, and
 * then starts a reader and a SeparationTask. If any of those steps fails, a format error dialog is
 * shown instead. Views are never touched directly here; every UI change is posted to the
 * activity's handler.
 */
package app.raltetor.ui;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

import callbacks.SavedInfoAction;

import com.alvemex.androidapp.raltetor.AudioInOutUtil;
import com.alvemex.androidapp.raltetor.AudioSourceReader;
import com.alvemex.androidapp.raltetor.AudioSplitter;
import com.alvemex.androidapp.raltetor.AudioTrackPlayer;
import com.alvemex.androidapp.raltetor.DecodeAllTask;
import com.alvemex.androidapp.raltetor.FrameProcessor;
import com.alvemex.androidapp.raltetor.HandlerCompletionListener;
import com.alvemex.androidapp.raltetor.PlayActivity;
import com.alvemex.androidapp.raltetor.R;
import com.alvemex.androidapp.raltetor.SplitJob;
import com.alvemex.androidapp.raltetor.SeparationTask;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;
import kotlin.io.FilesKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import org.tensorflow.lite.Interpreter;
import org.tensorflow.lite.gpu.CompatibilityList;
import org.tensorflow.lite.gpu.GpuDelegate;

import threads.BackgroundThread;

/**
 * 音源読み込みタスク
 */
public final class AudioLoadTask extends Lambda implements Function0 {
    /**
     * Activity whose handler, fields and views every step reads and writes. It is set once, in the
     * constructor.
     */
    public final PlayActivity activity;

    /**
     * Runs the whole load in one pass and returns Unit.INSTANCE. The splitting and decoding work
     * itself is started on a BackgroundThread and is not waited for.
     */
    @Override
    public final Object invoke() {
        // The try covers the whole body, so any Throwable is passed to sneakyThrow. That includes
        // checked IOExceptions from openFd and map, which are rethrown unwrapped.
        try {
            PlayActivity playActivity = this.activity;
            // UIの更新
            Handler handler = playActivity._handler;
            // throwUninitializedPropertyAccessException always throws, so the null assignment
            // after it never runs. A missing handler therefore aborts the load here. The same
            // pattern guards every field read in this method.
            if(handler == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_handler");
                handler = null;
            }
            handler.post(new PlayAdInitRunnable(playActivity));
            // 中間ファイル格納ディレクトの取得
            String playDir = playActivity.getFilesDir().getAbsolutePath() + "/" + playActivity.playDataDir;
            // 既存のファイル削除
            FilesKt.deleteRecursively(new File(playDir));
            // 中間ファイル格納ディレクトの作成
            new File(playDir).mkdirs();

            //// 音源分離と再生、部分保存のインスタンスを作成して関連づける
            playActivity._audioSplitter = new AudioSplitter(playActivity);
            int trackCount = playActivity.trackCount;
            // The player is fixed at 44100 Hz, and the sample count handed to SeparationTask below uses
            // the same constant, so the two must change together.
            playActivity._player = new AudioTrackPlayer(44100, trackCount, playDir);
            playActivity._player.completionListener = new HandlerCompletionListener(playActivity);
            Handler handler2 = playActivity._handler;
            if(handler2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("_handler");
                handler2 = null;
            }
            // This is posted before the source is opened, so it runs whether or not loading later
            // succeeds.
            handler2.post(new SeekBarProgressUpdater(playActivity, 0.5F));
            // 保存ディレクトリ
            String saveDir = playActivity.getFilesDir().getAbsolutePath() + "/" + playActivity.saveDataDir;
            // 保存のインスタンスを作成して関連づける
            playActivity._audioSaver = new SplitJob(playDir, saveDir);
            // 共有された音源か保存ファイルかで振り分け
            Uri data = playActivity.getIntent().getData();
            // Non-null intent data means a source to split. Null means a previously saved result,
            // named by the SaveName extra.
            if (data != null) {
                // 音源ファイルをインスタンス化
                Uri uri = playActivity.getIntent().getData();
                Intrinsics.checkNotNull(uri);
                playActivity.selectedUri = uri;
                String scheme = uri.getScheme();
                Intrinsics.checkNotNull(scheme);
                String title;
                if (scheme.equals("content")) {
                    Cursor cursor = playActivity.getContentResolver().query(uri, null, null, null, null, null);
                    Intrinsics.checkNotNull(cursor);
                    if (cursor.moveToFirst()) {
                        String displayName = cursor.getString(cursor.getColumnIndex("_display_name"));
                        Intrinsics.checkNotNullExpressionValue(displayName, "cursor.getString(cursor.\u2026bleColumns.DISPLAY_NAME))");
                        title = StringsKt.substringBeforeLast(displayName, ".", displayName);
                    } else {
                        title = "";
                    }
                    cursor.close();
                } else {
                    String fileScheme = uri.getScheme();
                    Intrinsics.checkNotNull(fileScheme);
                    if (fileScheme.equals("file")) {
                        String path = uri.getPath();
                        Intrinsics.checkNotNull(path);
                        String name = new File(path).getName();
                        Intrinsics.checkNotNullExpressionValue(name, "name");
                        title = StringsKt.substringBeforeLast(name, ".", name);
                    } else {
                        title = "";
                    }
                }
                // The title is stored before SourceTextUpdater is posted, so the posted action runs
                // with it already set.
                playActivity.titleText = title;
                Handler handler3 = playActivity._handler;
                if(handler3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_handler");
                    handler3 = null;
                }
                handler3.post(new SourceTextUpdater(playActivity));
                // 読み込み開始
                AudioSplitter audioSplitter = playActivity._audioSplitter;
                if (audioSplitter == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_audioSplitter");
                    audioSplitter = null;
                }
                Uri selectedUri = playActivity.selectedUri;
                AudioTrackPlayer player = playActivity._player;
                if (player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_player");
                    player = null;
                }
                boolean started;
                if (selectedUri != null) {
                    // The flags are reset before any work starts so a repeated load begins
                    // uncanceled, running and unfinished. The listener gets an immediate (0, 0)
                    // report.
                    AudioSplitter.ProgressListener progressListener = playActivity.splitListener;
                    audioSplitter.listener = progressListener;
                    audioSplitter.cancelled = false;
                    audioSplitter.running = true;
                    audioSplitter.succeeded = false;
                    if (progressListener != null) {
                        progressListener.onProgress(0, 0);
                    }
                    double sampleRate = audioSplitter.sampleRate;
                    // Sizes come from the splitter's sampleRate. At 44100, marginSize is
                    // 44100/2000 = 22.05, truncated to 22, and overlapSize is 2205. The model
                    // input then holds bufferSize + 2227 frames.
                    int marginSize = (int) (sampleRate / 2000.0);
                    int overlapSize = (int) (sampleRate * 0.05);
                    int inputLength = audioSplitter.chunkSize + marginSize + overlapSize;
                    CompatibilityList compatibilityList = new CompatibilityList();
                    Interpreter.Options options = new Interpreter.Options();
                    // GPUデリゲートは常に使用しない
                    if (compatibilityList.isDelegateSupportedOnThisDevice() & false) {
                        GpuDelegate.Options delegateOptions = new GpuDelegate.Options();
                        delegateOptions.setPrecisionLossAllowed(false);
                        options.setAllowFp16PrecisionForFp32(true);
                        GpuDelegate gpuDelegate = new GpuDelegate(delegateOptions);
                        options.addDelegate(gpuDelegate);
                    } else {
                        // The GPU branch is ANDed with false, so only this branch runs. The options
                        // receive numThreads, and no delegate is added.
                        options.setNumThreads(audioSplitter.numThreads);
                    }
                    // startOffset and declaredLength locate the model asset inside the package
                    // file. The mapping below skips its first 12344 bytes and ends with the asset.
                    AssetFileDescriptor descriptor = audioSplitter.context.getAssets().openFd(audioSplitter.modelName);
                    Intrinsics.checkNotNullExpressionValue(descriptor, "context.assets.openFd(modelFile)");
                    FileDescriptor fileDescriptor = descriptor.getFileDescriptor();
                    FileInputStream fileInputStream = new FileInputStream(fileDescriptor);
                    FileChannel channel = fileInputStream.getChannel();
                    long startOffset = descriptor.getStartOffset();
                    long declaredLength = descriptor.getDeclaredLength();
                    // モデルファイルの先頭12344バイトを読み飛ばしてマップする
                    MappedByteBuffer retFile = channel.map(FileChannel.MapMode.READ_ONLY, startOffset + 12344, declaredLength - 12344);
                    // Closing the descriptor after map is fine, because a MappedByteBuffer stays
                    // valid after its channel and descriptor are closed.
                    descriptor.close();
                    Intrinsics.checkNotNullExpressionValue(retFile, "retFile");
                    (audioSplitter.interpreter = new Interpreter(retFile, options)).resizeInput(0, new int[]{inputLength, 2});
                    Interpreter interpreter = audioSplitter.interpreter;
                    if (interpreter != null) {
                        interpreter.allocateTensors();
                    }
                    // Fills keys 0 to 4 inclusive, which is five entries, each holding inputLength
                    // rows of two zero floats. The break after key 4 ends the loop.
                    LinkedHashMap buffers = new LinkedHashMap<>();
                    int stem = 0;
                    while (true) {
                        float[][] frames = new float[inputLength][];
                        for (int row = 0; row < inputLength; row++) {
                            frames[row] = new float[]{0.0F, 0.0F};
                        }
                        buffers.put(stem, frames);
                        if (stem == 4) {
                            break;
                        }
                        stem++;
                    }
                    // A second (0, 0) report is sent to the splitter's listener once the model is
                    // ready.
                    AudioSplitter.ProgressListener progressListener2 = audioSplitter.listener;
                    if (progressListener2 != null) {
                        progressListener2.onProgress(0, 0);
                    }

                    Context context = audioSplitter.context;
                    int bufferSize = audioSplitter.chunkSize;
                    // The I/O helper receives the same buffer, margin and overlap sizes as the
                    // model input, plus the player as its output.
                    AudioInOutUtil audioInOutUtil = new AudioInOutUtil(context, bufferSize, overlapSize, marginSize, player);
                    AudioInOutUtil.OutputListener outputListener = audioInOutUtil.listener;
                    if (outputListener != null) {
                        outputListener.close();
                    }
                    int marginNum = audioInOutUtil.marginNum;
                    int overlapNum = audioInOutUtil.overlapNum;
                    // prevReadLeft and prevReadRight each hold marginNum + overlapNum samples,
                    // replacing any arrays left over from an earlier load.
                    int readLength = marginNum + overlapNum;
                    audioInOutUtil.prevReadLeft = new float[readLength];
                    audioInOutUtil.prevReadRight = new float[readLength];
                    audioInOutUtil.overlapLeft = new LinkedHashMap();
                    audioInOutUtil.overlapRight = new LinkedHashMap();
                    audioInOutUtil.isFirstWrite = new LinkedHashMap();
                    // Adds one zero overlap array per channel and a TRUE first-write flag for each
                    // stem from 0 to stemCount - 1. When stemCount is 0, lastStem is -1 and the
                    // maps stay empty.
                    int lastStem = audioInOutUtil.stemCount - 1;
                    if (lastStem >= 0) {
                        int stemIndex = 0;
                        while (true) {
                            Map<Integer, float[]> map = audioInOutUtil.overlapLeft;
                            if (map == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("_overrapsL");
                                map = null;
                            }
                            map.put(Integer.valueOf(stemIndex), new float[overlapNum]);
                            Map<Integer, float[]> map2 = audioInOutUtil.overlapRight;
                            if (map2 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("_overrapsR");
                                map2 = null;
                            }
                            map2.put(Integer.valueOf(stemIndex), new float[overlapNum]);
                            Map<Integer, Boolean> map3 = audioInOutUtil.isFirstWrite;
                            if (map3 == null) {
                                Intrinsics.throwUninitializedPropertyAccessException("_isFirstWrite");
                                map3 = null;
                            }
                            map3.put(Integer.valueOf(stemIndex), Boolean.TRUE);
                            if (stemIndex == lastStem) {
                                break;
                            }
                            stemIndex++;
                        }
                    }
                    FrameProcessor frameProcessor = audioInOutUtil.reader;
                    Context context2 = audioInOutUtil.context;
                    Intrinsics.checkNotNullParameter(context2, "context");
                    boolean opened;
                    // インスタンス生成
                    Ref.ObjectRef<MediaExtractor> extractorRef = new Ref.ObjectRef<>();
                    MediaCodec codec = null;
                    // Any exception while opening, such as an unreadable Uri or a missing decoder,
                    // is printed and treated as opened = false, so it ends in the error dialog
                    // rather than escaping.
                    try {
                        // メディアファイル読み込み
                        (extractorRef.element = new MediaExtractor()).setDataSource(context2, selectedUri, null);
                        MediaExtractor extractor = extractorRef.element;
                        int extractorTrackCount = extractor.getTrackCount();
                        int trackIndex = 0;
                        Pair<Integer, MediaFormat> pair;
                        // The scan returns the first track whose mime starts with "audio" together
                        // with its format. If no track qualifies, as in a video-only file, it
                        // returns (-1, null).
                        while (true) {
                            if (trackIndex >= extractorTrackCount) {
                                pair = new Pair<>(-1, null);
                                break;
                            }
                            MediaFormat trackFormat = extractor.getTrackFormat(trackIndex);
                            Intrinsics.checkNotNullExpressionValue(trackFormat, "extractor.getTrackFormat(idx)");
                            String mime = trackFormat.getString("mime");
                            boolean isAudio = mime != null && mime.startsWith("audio");
                            if (isAudio) {
                                pair = new Pair<>(trackIndex, trackFormat);
                                break;
                            }
                            trackIndex++;
                        }
                        int audioTrack = pair.getFirst().intValue();
                        MediaFormat format = pair.getSecond();
                        if(audioTrack != -1) {
                            // トラック選択
                            extractorRef.element.selectTrack(audioTrack);
                            Intrinsics.checkNotNull(format);
                            String mimeType = format.getString("mime");
                            Intrinsics.checkNotNull(mimeType);
                            // デコーダ生成
                            codec = MediaCodec.createDecoderByType(mimeType);
                            Intrinsics.checkNotNullExpressionValue(codec, "createDecoderByType(mimeType)");
                            codec.configure(format, null, null, 0);
                            codec.start();
                            // 音声フォーマット処理
                            int formatSampleRate = format.getInteger("sample-rate");
                            int channelCount = format.getInteger("channel-count");
                            long duration = format.getLong("durationUs");
                            int pcmEncoding;
                            // When the key is missing, encoding 2 is assumed. That is
                            // AudioFormat's 16-bit PCM constant.
                            if(format.containsKey("pcm-encoding")) {
                                pcmEncoding = format.getInteger("pcm-encoding");
                            } else {
                                pcmEncoding = 2;
                            }
                            // 1サンプルあたりのバイト数 (未対応なら0)
                            int bytesPerSample;
                            // Encoding 2 (16-bit) gives 2 bytes, 3 (8-bit) gives 1, and 4 (float)
                            // gives 4. Every other value gives 0, which is rejected below.
                            if (pcmEncoding != 2) {
                                if (pcmEncoding != 3) {
                                    if (pcmEncoding != 4) {
                                        bytesPerSample = 0;
                                    } else {
                                        bytesPerSample = 4;
                                    }
                                } else {
                                    bytesPerSample = 1;
                                }
                            } else {
                                bytesPerSample = 2;
                            }
                            frameProcessor.format = new FrameProcessor.FormatInfo(formatSampleRate, channelCount, bytesPerSample);
                            String formatMessage = String.format("#### \u30aa\u30fc\u30c7\u30a3\u30aa\u30d5\u30a9\u30fc\u30de\u30c3\u30c8: sampleRate=%d, channelNum=%d, dataBytes=%d(pcmEnc=%d)", Arrays.copyOf(new Object[]{Integer.valueOf(formatSampleRate), Integer.valueOf(channelCount), Integer.valueOf(bytesPerSample), Integer.valueOf(pcmEncoding)}, 4));
                            Intrinsics.checkNotNullExpressionValue(formatMessage, "format(format, *args)");
                            Log.d("AudioSourceReader", formatMessage);
                            if (bytesPerSample != 0) {
                                // durationUs is divided down to milliseconds, so 180,000,000 µs
                                // becomes durationMs 180000.
                                frameProcessor.durationMs = (int) (duration / 1000);
                                FrameProcessor.FormatInfo formatInfo = frameProcessor.format;
                                Intrinsics.checkNotNull(formatInfo);
                                // The FrameReader is an inner instance of this frameProcessor,
                                // built from the format just recorded.
                                frameProcessor.reader = frameProcessor.new FrameReader(formatInfo);
                                AudioSourceReader sourceReader = new AudioSourceReader(frameProcessor, extractorRef, codec, channelCount, bytesPerSample);
                                // The reader is started on a BackgroundThread, and only after that is opened
                                // set to true.
                                new BackgroundThread(sourceReader).start();
                                opened = true;
                            } else {
                                String errorMessage = String.format("### \u30a8\u30e9\u30fc: \u672a\u5bfe\u5fdc\u306e\u30aa\u30fc\u30c7\u30a3\u30aa\u30d5\u30a9\u30fc\u30de\u30c3\u30c8: sampleRate=%d, channelNum=%d, dataBytes=%d(pcmEnc=%d)", Arrays.copyOf(new Object[]{Integer.valueOf(formatSampleRate), Integer.valueOf(channelCount), Integer.valueOf(bytesPerSample), Integer.valueOf(pcmEncoding)}, 4));
                                Intrinsics.checkNotNullExpressionValue(errorMessage, "format(format, *args)");
                                Log.e("AudioSourceReader", errorMessage);
                                opened = false;
                            }
                        }
                        else {
                            // オーディオトラックが見つからなかったときの処理
                            Log.e("AudioSourceReader", "### \u30a8\u30e9\u30fc: \u30aa\u30fc\u30c7\u30a3\u30aa\u30c8\u30e9\u30c3\u30af\u304c\u898b\u3064\u304b\u3089\u306a\u3044\u3002");
                            opened = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        opened = false;
                    }
                    // setDuration is called whether or not the source opened, using whatever
                    // durationMs the frame processor holds at this point.
                    outputListener.setDuration(frameProcessor.durationMs);
                    // On failure the listener is detached and running is cleared, so the splitter
                    // is not left marked as busy, and whatever was opened is released.
                    if (!opened) {
                        if (codec != null) {
                            codec.release();
                        }
                        if (extractorRef.element != null) {
                            extractorRef.element.release();
                        }
                        audioSplitter.listener = null;
                        audioSplitter.running = false;
                        started = false;
                    } else {
                        int durationMs = frameProcessor.durationMs;
                        // サンプル数を再生時間から算出
                        int sampleCount = (int)((durationMs * 1.0 / 1000) * 44100);
                        // The split job shares the splitter, the I/O helper and the zero buffers,
                        // and is started the same way as the reader.
                        SeparationTask splitJob = new SeparationTask(audioSplitter, audioInOutUtil, sampleCount, durationMs, buffers);
                        new BackgroundThread(splitJob).start();
                        started = true;
                    }
                } else {
                    started = false;
                }

                // Every failure on this path ends here: a missing Uri, an unopened source or an
                // unsupported format all show the same format error dialog.
                if (!started) {
                    String errorTitle = playActivity.getString(R.string.dialog_format_error_title);
                    Intrinsics.checkNotNullExpressionValue(errorTitle, "getString(R.string.dialog_format_error_title)");
                    String errorMessage = playActivity.getString(R.string.dialog_format_error_message);
                    Intrinsics.checkNotNullExpressionValue(errorMessage, "getString(R.string.dialog_format_error_message)");
                    // エラーダイアログ表示
                    playActivity.showMessage(errorTitle, errorMessage, new PlayActivityClickListener(playActivity, 0));
                }
            } else {
                // 保存ファイルをインスタンス化
                playActivity.saveFileName = playActivity.getIntent().getStringExtra("SaveName");
                // Stored info is read from saveDir plus the save name, and the result may be null.
                AudioInfo info = SplitJob.AudioInfoStore.readInfo(saveDir + "/" + playActivity.saveFileName);
                // savedTrackState is assigned even when info is null, which clears any earlier
                // value.
                playActivity.savedTrackState = info;
                // ファイルの情報
                if (info != null) {
                    // タイトルはロードした情報から取得
                    playActivity.titleText = info.title;
                    Handler handler4 = playActivity._handler;
                    if(handler4 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("_handler");
                        handler4 = null;
                    }
                    handler4.post(new SavedInfoAction(info, 1, playActivity));
                } else {
                    // 情報がない場合は保存名をタイトルにする
                    String saveName = playActivity.saveFileName;
                    // A missing SaveName extra makes checkNotNull throw here.
                    Intrinsics.checkNotNull(saveName);
                    playActivity.titleText = saveName;
                }

                Handler handler5 = playActivity._handler;
                if(handler5 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_handler");
                    handler5 = null;
                }
                // SourceTextUpdater is posted in both cases, after titleText has been set.
                handler5.post(new SourceTextUpdater(playActivity));

                // 読み込み開始
                SplitJob audioSaver = playActivity._audioSaver;
                if(audioSaver == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_audioSaver");
                    audioSaver = null;
                }
                String saveFileName = playActivity.saveFileName;
                Intrinsics.checkNotNull(saveFileName);
                AudioTrackPlayer player = playActivity._player;
                if(player == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("_player");
                    player = null;
                }
                SplitJob.SplitListener loadListener = playActivity.loadListener;
                String str = audioSaver._saveDir + "/" + saveFileName;
                int len = audioSaver._stemCount;
                // One FALSE flag is created per stem; for example, stemCount 4 gives four FALSE
                // entries. The flags and the empty list are shared with DecodeAllTask.
                Boolean[] decoded = new Boolean[len];
                for (int i = 0; i < len; i++) {
                    decoded[i] = Boolean.FALSE;
                }
                ArrayList list = new ArrayList<>();
                DecodeAllTask decodeTask = new DecodeAllTask(audioSaver, list, decoded, loadListener, str, player);
                new BackgroundThread(decodeTask).start();
            }

            // hideWaitingScreen runs as soon as the background work has been started, not after it
            // completes.
            PlayActivity.hideWaitingScreen(playActivity);
            return Unit.INSTANCE;
        } catch (Throwable throwable) {
            // sneakyThrow never returns. The throw keyword is there only so the compiler sees this
            // path ending.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * The Lambda arity of 0 matches the no-argument invoke required by Function0.
     */
    public AudioLoadTask(final PlayActivity activity) {
        super(0);
        this.activity = activity;
    }

    // 検査例外をラップせずにそのまま送出する
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

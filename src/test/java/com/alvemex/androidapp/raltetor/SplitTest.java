/*
 * Runs PlayActivity on picked WAV-style sources made by Host: it follows the progress texts and
 * the secondary progress of a split to the end, and checks that the five tracks, mixed back
 * together, give the tone at 0.8 gain. It also checks the dialogs for a video-only file, for an
 * encoding the reader rejects and for the splitter's two failure results, and the confirm dialog
 * that back shows during a split held back by a paced decoder. pick() builds the activity only as
 * far as create, so each test can hook listeners in or hold the decoder before the split starts.
 */
package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.MediaFormat;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.raltetor.ui.MultiTrackBuffer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** A picked file is split into five tracks, its failures end in dialogs, back stops a split. */
@RunWith(RobolectricTestRunner.class)
public class SplitTest {
    /**
     * The Robolectric application, used to build intents, read strings and reach the
     * ActivityManager shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granted before each test, since every activity here reads a picked media Uri.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Host.codecs();
    }

    /** PlayActivity as HomeActivity starts it for a picked file of a 440 Hz tone; created, not yet idled. */
    private ActivityController<PlayActivity> pick(String name, int rate, int channels, int encoding, double seconds)
            throws Exception {
        // The frame count is rate × seconds, so 22050 Hz for 3 s declares 66150 frames.
        MediaFormat format = Host.pcmFormat(rate, channels, encoding, (long) (rate * seconds));
        Intent intent = new Intent(app, PlayActivity.class)
                .setData(Host.source(app, name, format, Host.tone(rate, channels, seconds, 440)));
        // The activity is only created here; the caller adds listeners or paces the decoder, then
        // drives start and resume itself.
        return Robolectric.buildActivity(PlayActivity.class, intent).create();
    }

    private static AlertDialog dialogAfter(Dialog previous) throws InterruptedException {
        // Waiting for a dialog other than previous keeps the call from returning the one the test
        // has just dealt with; null accepts the first dialog that shows.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != previous && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        TextView view = dialog.findViewById(id);
        // A dialog without that view yields "", so a missing title or message fails as a text
        // mismatch.
        return view == null ? "" : view.getText().toString();
    }

    @Test
    public void splitsAPickedFileIntoFiveTracks() throws Exception {
        // The second file runs the resampler and the mono decode, and is too short to enable play before success.
        String[] names = {"Bass Line.wav", "take.two.wav"};
        int[][] sources = {{44100, 2, 7}, {22050, 1, 3}};
        // Each status text's percentage, then the secondary progress and play button as the report before it left
        // them: chunks are 2 s, so 7 s reports 0, 2, 4 and 6 s, and the report past 5 s enables play.
        int[][][] steps = {{{0, 0, 0}, {28, 0, 0}, {57, 285, 0}, {85, 571, 0}, {100, 857, 1}},
                {{0, 0, 0}, {66, 0, 0}, {100, 666, 0}}};
        // With 7 s in 2-s chunks, the reports come at 0, 2, 4 and 6 s: 2/7 gives 28 % and 285 per
        // mille, and 6/7 gives 85 % and 857, before 100 %. With 3 s the single 2-s report gives 66
        // % and 666.
        for (int s = 0; s < 2; s++) {
            int seconds = sources[s][2];
            ActivityController<PlayActivity> controller = pick(names[s], sources[s][0], sources[s][1],
                    AudioFormat.ENCODING_PCM_16BIT, seconds);
            PlayActivity play = controller.get();
            List<String> seen = new ArrayList<>();
            play.progressTextView.addTextChangedListener(new TextWatcher() {
                @Override public void beforeTextChanged(CharSequence t, int a, int b, int c) {}
                @Override public void onTextChanged(CharSequence t, int a, int b, int c) {}
                @Override public void afterTextChanged(Editable t) {
                    // Each entry pairs the new status text with the seek bar's secondary progress
                    // and the play button's state at that moment; repeats of the same entry are
                    // dropped so that only changes are compared.
                    String entry = t + " " + play._playSeekBar.getSecondaryProgress() + " " + play._playButton.isEnabled();
                    if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(entry)) seen.add(entry);
                }
            });
            // The watcher is attached before start and resume, so even the first "preparing" text
            // is seen.
            controller.start().resume().visible();
            String done = play.getString(R.string.progress_split_succeeded);
            // Both must hold, because the success text can be set before the splitter has stopped
            // running.
            Host.idleUntil(() -> play.progressTextView.getText().toString().equals(done) && !play._audioSplitter.running);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // the status bar's fade

            List<String> expected = new ArrayList<>(List.of(play.getString(R.string.progress_split_prepairing) + " 0 false"));
            for (int[] step : steps[s]) {
                expected.add(play.getString(R.string.progress_splitting, step[0]) + " " + step[1] + " " + (step[2] == 1));
            }
            // The 3-s file's play button is still off when the success text appears; it is enabled
            // only afterwards, as the checks below show.
            expected.add(done + " 1000 " + (s == 0));
            assertEquals(expected, seen);
            // The title drops only the text after the last dot: "take.two.wav" becomes "take.two".
            assertEquals(names[s].substring(0, names[s].lastIndexOf('.')), play.titleTextView.getText().toString());
            assertEquals(View.INVISIBLE, play._waitingScreen.getVisibility());
            assertEquals(View.GONE, play.statusBar.getVisibility());
            for (View v : new View[] {play._playButton, play._forwardButton, play._backwardButton, play._abButton,
                    play._aJumpButton, play._bJumpButton}) {
                assertTrue(v.isEnabled());
            }
            assertEquals(View.VISIBLE, play._abView.getVisibility());
            // Both sources count at 44100 Hz, so 7 s gives 7000 ms and the resampled 3-s file 3000
            // ms, within 1 ms.
            assertEquals(seconds * 1000, play._player.getDurationMs(), 1);

            // The five tracks, mixed at full volume by the player's own reader, give back the tone x 0.8.
            MultiTrackBuffer tracks = play._player.source;
            // Every track is set to full volume and read from the start, so the mix is the plain
            // sum of the five stems.
            for (MultiTrackBuffer.Track t : tracks.tracks.values()) t.volume = 1f;
            tracks.seekTo(0);
            float[] mix = new float[tracks.getAvailableFrames()];
            // mixInto gives interleaved stereo samples, so half of them is the frame count, 44100
            // per second of source.
            assertEquals(seconds * 44100, tracks.mixInto(mix) / 2, 1);
            for (int k = 0; k < mix.length / 2; k++) {
                // The tone is taken as sin × 16000 cut to a short and scaled by 1/32768, then
                // times the 0.8 gain the split applies; 0.0015 allows for the split's error.
                double expectedSample = 0.8 * (short) (Math.sin(2 * Math.PI * 440 * k / 44100) * 16000) / 32768;
                assertEquals(expectedSample, mix[2 * k], 0.0015);
                assertEquals(expectedSample, mix[2 * k + 1], 0.0015);
            }
        }
    }

    @Test
    public void unreadableFilesAndSplitFailuresShowTheirDialogs() throws Exception {
        // A file whose only track is video.
        MediaFormat video = MediaFormat.createVideoFormat("video/raw", 320, 240);
        Intent intent = new Intent(app, PlayActivity.class).setData(Host.source(app, "clip.mp4", video, new byte[4096]));
        // A file holding only a video track must end in the format error dialog, and its OK button
        // must finish the activity.
        PlayActivity noAudio = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        AlertDialog dialog = dialogAfter(null);
        assertEquals(app.getString(R.string.dialog_format_error_title), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.dialog_format_error_message), text(dialog, android.R.id.message));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noAudio.isFinishing());

        // 24-bit packed PCM: an encoding the reader cannot decode.
        PlayActivity packed = pick("packed.wav", 44100, 2, AudioFormat.ENCODING_PCM_24BIT_PACKED, 1)
                .start().resume().visible().get();
        // Passing the previous dialog makes this wait for the dialog that the packed PCM raises.
        dialog = dialogAfter(dialog);
        assertEquals(app.getString(R.string.dialog_format_error_title), text(dialog, androidx.appcompat.R.id.alertTitle));

        // The splitter's failures, reported as SeparationTask reports them.
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        memory.totalMem = 3L << 30;
        memory.availMem = 1L << 30;
        // A total of 3 GiB and 1 GiB available become 3072 and 1024 in the message, as MiB: 3 ×
        // 2^30 / 2^20 = 3072.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        // The listener is called directly with each failure result, so the dialogs are tested
        // without a real split failing.
        packed.splitListener.onFinished(AudioSplitter.SplitResult.OUT_OF_MEMORY);
        dialog = dialogAfter(dialog);
        assertEquals(app.getString(R.string.dialog_split_memory_error_title), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.dialog_split_memory_error_message, 3072, 1024), text(dialog, android.R.id.message));
        packed.splitListener.onFinished(AudioSplitter.SplitResult.ERROR);
        dialog = dialogAfter(dialog);
        assertEquals(app.getString(R.string.dialog_split_unknown_error_title), text(dialog, androidx.appcompat.R.id.alertTitle));
        assertEquals(app.getString(R.string.dialog_split_unknown_error_message), text(dialog, android.R.id.message));
    }

    @Test
    public void backWhileSplittingAsksThenStopsAndCloses() throws Exception {
        Semaphore buffers = new Semaphore(0);
        // The decoder is paced by this semaphore's permits, so the split moves on only as the test
        // releases them.
        Host.pacedDecoder(buffers);
        ActivityController<PlayActivity> controller = pick("long.wav", 22050, 1, AudioFormat.ENCODING_PCM_16BIT, 20);
        PlayActivity play = controller.get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Nothing has run on the main looper yet, so the waiting screen is up: back is swallowed.
        assertEquals(View.VISIBLE, play._waitingScreen.getVisibility());
        // While the waiting screen is up, back is consumed: dispatchKeyEvent returns true and
        // nothing else happens.
        assertTrue(play.dispatchKeyEvent(back));
        controller.start().resume().visible();
        // Enough decoded audio for the first 2-s chunk; the splitter then waits for more.
        buffers.release(8);
        String first = play.getString(R.string.progress_splitting, 0);
        Host.idleUntil(() -> play._waitingScreen.getVisibility() == View.INVISIBLE
                && play.progressTextView.getText().toString().equals(first));
        // Reaching the first chunk's progress must not raise any dialog or finish the activity.
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(play.isFinishing());

        play.findViewById(R.id.backButton).performClick();
        AlertDialog ask = dialogAfter(null);
        assertEquals(app.getString(R.string.confirm_stop_splitting), text(ask, android.R.id.message));
        // The negative button keeps the split going and the activity open.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(play.isFinishing());

        play.dispatchKeyEvent(back);
        ask = dialogAfter(ask);
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(play.isFinishing());
        // Permits are released so that the paced decoder is not left blocked and the stopped
        // splitter can wind down.
        buffers.release(1000);
        Host.idleUntil(() -> !play._audioSplitter.running);
        assertFalse(play._audioSplitter.succeeded);
        assertEquals(2000, play._player.getDurationMs());   // only the chunk split before OK
    }
}

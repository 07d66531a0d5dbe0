/*
 * Drives PlayActivity through a full split of a six-second tone, then through the title dialog
 * that the back key opens, and checks what lands under the app's saveData folder: the stem files,
 * and an info.json holding the title, the duration, the data size and the track, volume, repeat
 * and A/B state. It then reopens that save by name, compares its decoded tracks with the split's,
 * and checks that back writes the changed state into the same info.json. split() and back() set up
 * the shared starting point, and saves() reads the folder. The last test runs AudioInfoStore on
 * its own.
 */
package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;

import app.raltetor.ui.AudioInfo;
import app.raltetor.ui.MultiTrackBuffer;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Saving a split, opening a save, and the info.json store they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.EndCountingMuxer.class)
public class SaveTest {
    /**
     * The Robolectric application; its files dir is where saveData and the test's own info.json
     * end up.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        // Granted before each test, because every PlayActivity here is built from a picked content
        // Uri or from a save.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Host.codecs();
    }

    /** A picked 6 s tone split into five tracks; then drums muted, vocal at 80 %, repeat and A/B off. */
    private PlayActivity split() throws Exception {
        byte[] pcm = Host.tone(44100, 2, 6, 440);
        // For 16-bit stereo each frame is 2 × 2 bytes, so pcm.length / 4 is the frame count, 44100
        // × 6 = 264600.
        Uri uri = Host.source(app, "song.wav", Host.pcmFormat(44100, 2, AudioFormat.ENCODING_PCM_16BIT, pcm.length / 4), pcm);
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, new Intent(app, PlayActivity.class).setData(uri)).setup().get();
        // Waits for both, so the clicks and A/B points below act on a finished split with the A/B
        // controls live.
        Host.idleUntil(() -> play._audioSplitter.succeeded && play._abButton.isEnabled());
        play.trackButtons.get(1).performClick();
        play.volumeSeekBars.get(4).setProgress(80);
        // The asserts below expect info.repeat to be false once saved, so this click is what
        // leaves repeat off.
        play._repeatButton.performClick();
        play.setPointA(1000);
        play.setPointB(4000);
        play.setAbRepeat(false);
        return play;
    }

    /** The back key opens the title dialog, prefilled with the title from the file name. */
    private Dialog back(PlayActivity play) {
        play.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("song", ((EditText) dialog.findViewById(R.id.titleEditText)).getText().toString());
        return dialog;
    }

    private File[] saves() {
        File[] saves = new File(app.getFilesDir(), "saveData").listFiles();
        // listFiles gives null while saveData does not exist yet, so a test that has saved nothing
        // still counts 0.
        return saves == null ? new File[0] : saves;
    }

    @Test
    public void backAfterSplitSavesFiveStemsUnderTheTitleAndHomeListsIt() throws Exception {
        PlayActivity play = split();
        Dialog dialog = back(play);
        EditText title = dialog.findViewById(R.id.titleEditText);
        Button ok = dialog.findViewById(R.id.okButton);
        // An empty title must disable OK; the check runs before a real title is typed so that the
        // button turns back on.
        title.setText("");
        assertFalse(ok.isEnabled());
        title.setText("Live: Rock/Pop Mix");
        assertTrue(ok.isEnabled());
        // Read before OK, since the activity finishes during the save and the value is compared
        // with info.audioDuration.
        int duration = play._player.getDurationMs();
        // The counter lives on the shadow class and is not reset between tests, so it is zeroed
        // here to count only this save's five stems.
        Host.EndCountingMuxer.ends.set(0);
        ok.performClick();
        Host.idleUntil(play::isFinishing);
        // After the activity finishes, work still posted to the main looper has to run before the
        // final progress text can be read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Activity.RESULT_OK, shadowOf(play).getResultCode());
        assertEquals(app.getString(R.string.progress_saving, 100), play.waitingTextView.getText().toString());
        File[] saves = saves();
        assertEquals(1, saves.length);
        File dir = saves[0];
        // The folder name is 14 digits, '@', then the title with ':' turned into '#' and cut at
        // '/': "Live: Rock/Pop Mix" gives "…@Live# Rock", while the full title survives in
        // info.json.
        assertTrue(dir.getName(), dir.getName().matches("\\d{14}@Live# Rock"));
        long size = 0;
        // Adds up the bytes of every stem, which must equal the dataSize recorded in info.json.
        for (String stem : play._audioSaver._stemFileNames) {
            File m4a = new File(dir, stem);
            assertTrue(stem, m4a.length() > 0);
            size += m4a.length();
        }
        AudioInfo info = SplitJob.AudioInfoStore.readInfo(dir.getPath());
        assertEquals("Live: Rock/Pop Mix", info.title);
        assertEquals(duration, info.audioDuration);
        assertEquals(size, info.dataSize);
        assertEquals("each stem's encoder was given its end of stream", 5, Host.EndCountingMuxer.ends.get());
        assertFalse(info.repeat);
        assertFalse(info.onDram);
        assertTrue(info.onBass && info.onVocal && info.onPiano && info.onOther);
        // A progress of 80 on the vocal bar is stored as 1.2; the bass bar was left alone and
        // reads 0.75.
        assertEquals(1.2f, info.volumeVocal, 1e-6);
        assertEquals(0.75f, info.volumeBass, 1e-6);
        assertEquals(1000, info.repeatBegin);
        assertEquals(4000, info.repeatEnd);

        // A fresh HomeActivity reads saveData and lists this one save under its folder name and
        // stored title.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(1, home.listAdapter.items.size());
        assertEquals(dir.getName(), home.listAdapter.items.get(0).saveName);
        assertEquals("Live: Rock/Pop Mix", home.listAdapter.items.get(0).info.title);
    }

    @Test
    public void cancelOnTheTitleDialogClosesWithoutSaving() throws Exception {
        PlayActivity play = split();
        // The on-screen back button opens the same title dialog as the back key.
        play.findViewById(R.id.backButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.cancelButton).performClick();
        assertTrue(play.isFinishing());
        assertNull(play.saveFileName);
        assertEquals(0, saves().length);
    }

    /** The floats of each of the player's five tracks (MultiTrackBuffer raw files). */
    private static float[][] tracks(PlayActivity play) throws Exception {
        float[][] out = new float[5][];
        for (int i = 0; i < 5; i++) {
            MultiTrackBuffer.Track t = play._player.source.tracks.get(i);
            // Only the bytes up to writePosition are read. The file is locked while it is read
            // because the player shares this RandomAccessFile.
            byte[] bytes = new byte[(int) t.writePosition];
            RandomAccessFile file = t.file;
            synchronized (file) {
                file.seek(0);
                file.readFully(bytes);
            }
            out[i] = new float[bytes.length / 4];
            // ByteBuffer reads big-endian by default, so each 4 bytes become one float of the
            // track.
            ByteBuffer.wrap(bytes).asFloatBuffer().get(out[i]);
        }
        return out;
    }

    @Test
    public void aSaveOpensWithTheSameAudioAndStateAndBackStoresTheState() throws Exception {
        PlayActivity play = split();
        // Taken before saving, so that the reopened save can be compared sample by sample with the
        // split it came from.
        float[][] before = tracks(play);
        back(play).findViewById(R.id.okButton).performClick();
        Host.idleUntil(play::isFinishing);
        String name = saves()[0].getName();
        for (String stem : play._audioSaver._stemFileNames) Host.stemFile(saves()[0] + "/" + stem);

        // A "SaveName" extra opens the save folder by its name instead of a picked Uri.
        Intent intent = new Intent(app, PlayActivity.class).putExtra("SaveName", name);
        PlayActivity open = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        String loaded = app.getString(R.string.progress_load_succeeded);
        Host.idleUntil(() -> open._abButton.isEnabled() && loaded.equals(open.progressTextView.getText().toString()));
        assertTrue(open._audioSaver._succeeded && open._playButton.isEnabled());
        assertEquals("song", open.titleTextView.getText().toString());

        // Same audio: each track's decoded floats equal the split's, to the 16-bit step, to the end.
        float[][] after = tracks(open);
        for (int i = 0; i < 5; i++) {
            assertEquals("track " + i, before[i].length, after[i].length);
            for (int k = 0; k < after[i].length; k++) {
                // The allowed difference is one 16-bit step, 1/32768 ≈ 3.05e-5, plus 1e-6 of float
                // slack.
                assertEquals("track " + i + " at " + k, before[i][k], after[i][k], 1.0 / 32768 + 1e-6);
            }
        }
        // Saved state restored: drums muted, vocal 80 %, repeat off, A/B points with A/B on.
        assertFalse(open.trackButtons.get(1).isChecked());
        assertFalse(open._player.isTrackEnabled(1));
        assertTrue(open._player.isTrackEnabled(0) && open._player.isTrackEnabled(4));
        assertEquals(80, open.volumeSeekBars.get(4).getProgress());
        assertEquals(1.2f, open._player.getTrackVolume(4), 1e-6);
        assertEquals(0.75f, open._player.getTrackVolume(0), 1e-6);
        assertFalse(open._repeatButton.isChecked());
        assertFalse(open._player.repeatEnabled);
        assertEquals(1000, open._player.startOffsetMs);
        assertEquals(4000, open._player.stopAtPosition);
        assertTrue(open._player.loopEnabled && open._abView.showPoints);

        // Back writes the current state into the same save's info.json.
        open.trackButtons.get(1).performClick();
        open.setPointA(2000);
        open.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // An opened save finishes at once on back, with no title dialog.
        assertTrue(open.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(open).getResultCode());
        AudioInfo info = SplitJob.AudioInfoStore.readInfo(saves()[0].getPath());
        assertEquals("song", info.title);
        assertTrue(info.onDram);
        assertEquals(2000, info.repeatBegin);
        assertEquals(4000, info.repeatEnd);
        assertEquals(1.2f, info.volumeVocal, 1e-6);
        assertFalse(info.repeat);
    }

    @Test
    public void infoStoreReadsBackWhatItWroteAndNullWhenAKeyIsMissing() throws Exception {
        String dir = app.getFilesDir().getPath();
        AudioInfo info = new AudioInfo("a/b: c", 61000, false, 1000, 4000, 1.2f, 0.1f, 0f, 1.5f, 0.3f,
                true, false, true, false, true, 1767268800123L, 5500000, 1);
        SplitJob.AudioInfoStore.writeInfo(dir, info);
        // The round trip must give an AudioInfo equal to the one written, across all 18
        // constructor arguments.
        assertEquals(info, SplitJob.AudioInfoStore.readInfo(dir));

        File file = new File(dir, "info.json");
        JSONObject json = new JSONObject(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        json.remove("OnOther");
        Files.write(file.toPath(), json.toString().getBytes("UTF-8"));
        // With a single key such as "OnOther" missing, readInfo gives null rather than a partly
        // filled AudioInfo.
        assertNull(SplitJob.AudioInfoStore.readInfo(dir));
    }
}

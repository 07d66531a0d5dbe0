/*
 * Robolectric tests that open PlayActivity on a save written by Host.save and drive its options
 * menu through the popup and the AlertDialogs that follow. They check the dialog texts, the
 * "AdPoint" count in the default SharedPreferences, the share chooser intent and the exported
 * audio file. The menu, dialog and ok helpers idle the main looper after each click, so the dialog
 * they return is the newest one shown. The export test reads the written file back and compares
 * it, sample by sample, with Host.tone scaled by the enabled track volumes.
 */
package com.alvemex.androidapp.raltetor;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.raltetor.ui.AudioInfo;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.regex.Pattern;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The play screen's options menu (points, export, share) and its ads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.EndCountingMuxer.class)
public class ExportTest {
    /**
     * Save name passed as the SaveName extra; exportWritesTheMixToDownloads also writes its
     * AudioInfo under saveData/ plus this name.
     */
    private static final String SONG = "20260101120000@song";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Points live under "AdPoint" in this store, which the tests set directly through points and
     * read back after each dialog.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    /**
     * Runs before each test: the media read permissions are granted and Host.codecs is called
     * again, because one test swaps in a failing encoder.
     */
    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Host.codecs();
    }

    private PlayActivity open(Intent intent) throws Exception {
        // Waiting for _rewAdMan and _audioSaver lets later steps read them without hitting an
        // unassigned field.
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        Host.idleUntil(() -> play._rewAdMan != null && play._audioSaver != null);
        return play;
    }

    private PlayActivity openSave(String name) throws Exception {
        return open(new Intent(app, PlayActivity.class).putExtra("SaveName", name));
    }

    /** Taps the menu button and the item of the popup it shows. */
    private AlertDialog menu(PlayActivity play, int itemId) {
        play.findViewById(R.id.menuButton).performClick();
        // Host.pick chooses the item by id. The dialog call then idles the looper, so the returned
        // dialog is the one that item opened.
        Host.pick(itemId);
        return dialog();
    }

    private static AlertDialog dialog() {
        // If no new dialog was posted, getLatestDialog still returns the previous one.
        // getPointsAddsOneUpToTen relies on this with assertSame.
        shadowOf(getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static String text(AlertDialog d) {
        return ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    private static AlertDialog ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return dialog();
    }

    private void points(int n) {
        // commit writes synchronously, so the activity sees the new count as soon as the menu is
        // tapped.
        prefs.edit().putInt("AdPoint", n).commit();
    }

    @Test
    public void getPointsAddsOneUpToTen() throws Exception {
        Host.save(app, SONG, "song", 1);
        PlayActivity play = openSave(SONG);
        points(9);
        // At 9 of 10 points, watching the ad raises the count to the cap of 10.
        AlertDialog ask = menu(play, R.id.action_get_points);
        assertEquals("You have 9 of 10 points. Watch a short ad to earn one?", text(ask));
        assertEquals("You earned 1 point(s).", text(ok(ask)));
        assertEquals(10, prefs.getInt("AdPoint", 0));

        AlertDialog full = menu(play, R.id.action_get_points);
        assertEquals("You have 10 of 10 points. Watch a short ad to earn one?", text(full));
        // Confirming at 10 opens no other dialog, and the count stays at 10.
        assertSame(full, ok(full));
        assertEquals(10, prefs.getInt("AdPoint", 0));
    }

    @Test
    public void shareSendsTheRecommendation() throws Exception {
        Host.save(app, SONG, "song", 1);
        PlayActivity play = openSave(SONG);
        String message = "Try RalteTor: https://play.google.com/store/apps/details?id=com.alvemex.androidapp.raltetor";
        AlertDialog share = menu(play, R.id.action_send_this_app);
        assertEquals("This text will be shared:\n\n" + message, text(share));
        ok(share);
        Intent chooser = shadowOf(play).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(message, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void exportWaitsForTheAudioAndForAPoint() throws Exception {
        // A picked file the host cannot read: the split never succeeds.
        File bad = new File(app.getCacheDir(), "bad.mp3");
        bad.createNewFile();
        PlayActivity split = open(new Intent(app, PlayActivity.class).setData(Uri.fromFile(bad)));
        // Waits until a dialog is showing before the menu is tapped on the screen whose split
        // cannot read its file.
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("Please wait until separation has finished.", text(menu(split, R.id.action_save_to_file)));

        // A save without its stems: the load never succeeds.
        String dir = app.getFilesDir() + "/saveData/20260101110000@empty";
        new File(dir).mkdirs();
        // AudioInfo(0) is written with no stem files next to it, so this save cannot finish
        // loading.
        SplitJob.AudioInfoStore.writeInfo(dir, new AudioInfo(0));
        PlayActivity empty = openSave("20260101110000@empty");
        assertEquals("Please wait until loading has finished.", text(menu(empty, R.id.action_save_to_file)));

        // Loaded, but no points: the prompt offers the rewarded ad, which earns one.
        Host.save(app, SONG, "song", 1);
        PlayActivity play = openSave(SONG);
        // Once _succeeded is true the load is done, so the prompt tested here is the points one
        // rather than a wait message.
        Host.idleUntil(() -> play._audioSaver._succeeded);
        points(0);
        AlertDialog prompt = menu(play, R.id.action_save_to_file);
        assertEquals("Exporting needs 1 point(s) and you have 0. Watch a short ad to earn a point?", text(prompt));
        assertEquals("You earned 1 point(s).", text(ok(prompt)));
        assertEquals(1, prefs.getInt("AdPoint", 0));
    }

    @Test
    public void exportWritesTheMixToDownloads() throws Exception {
        AudioInfo info = Host.save(app, SONG, "song", 2);
        info.volumeVocal = 0.5f;
        info.volumeOther = 0.25f;
        info.volumeBass = 0.125f;
        info.onDram = false;
        info.onPiano = false;
        SplitJob.AudioInfoStore.writeInfo(app.getFilesDir() + "/saveData/" + SONG, info);
        PlayActivity play = openSave(SONG);
        Host.idleUntil(() -> play._audioSaver._succeeded && play._playButton.isEnabled());
        play.trackButtons.get(0).performClick(); // mutes the bass: 0.5 + 0.25 of each stem remain
        SeekBar bar = play._playSeekBar; // a tap halfway along the seek bar: 1 s
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // A down and an up at mid-width seek to the middle. The frame count saved below is
            // checked again after the export to show it did not move playback.
            bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, bar.getWidth() / 2f, bar.getHeight() / 2f, 0));
        }
        shadowOf(getMainLooper()).idle();
        int position = play._player.source.playedFrames;
        assertTrue(position > 0);
        points(3);

        // The encoder fails: the error dialog, and nothing spent.
        Host.failingEncoder();
        AlertDialog confirm = menu(play, R.id.action_save_to_file);
        assertEquals("Exporting uses 1 point(s). You have 3. Export the current mix to the Download folder?", text(confirm));
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Tasks run one at a time until the waiting screen appears or the queue empties, so the
        // screen is seen before the failure hides it.
        while (play._waitingScreen.getVisibility() != View.VISIBLE && !shadowOf(getMainLooper()).isIdle()) {
            shadowOf(getMainLooper()).runOneTask();
        }
        assertEquals(View.VISIBLE, play._waitingScreen.getVisibility());
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != confirm);
        assertEquals("The file could not be written.", text(dialog()));
        // A failed export leaves the count at 3.
        assertEquals(3, prefs.getInt("AdPoint", 0));

        Host.codecs();
        // The counter is reset so that the check further down counts only the end-of-stream signal
        // of this export.
        Host.EndCountingMuxer.ends.set(0);
        AlertDialog again = menu(play, R.id.action_save_to_file);
        ok(again);
        Host.idleUntil(() -> ShadowDialog.getLatestDialog() != again);
        AlertDialog done = dialog();
        String downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getPath();
        // The name is RalteTor_ plus exactly 14 digits and .m4a, directly inside the public
        // Downloads folder.
        assertTrue(text(done).matches(Pattern.quote("Saved to:\n" + downloads + "/RalteTor_") + "\\d{14}\\.m4a"));
        File file = new File(text(done).substring("Saved to:\n".length()));
        // A successful export spends one point, so 3 becomes 2.
        assertEquals(2, prefs.getInt("AdPoint", 0));
        assertEquals(position, play._player.source.playedFrames);
        assertEquals(View.INVISIBLE, play._waitingScreen.getVisibility());
        assertEquals("Exporting… 100%", play.waitingTextView.getText().toString());

        // Both buffers are read as little-endian 16-bit samples, and their lengths must match.
        ByteBuffer mix = ByteBuffer.wrap(Files.readAllBytes(file.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        ByteBuffer stem = ByteBuffer.wrap(Host.tone(44100, 2, 2, 440)).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals(stem.capacity(), mix.capacity());
        assertEquals("the encoder was given its end of stream", 1, Host.EndCountingMuxer.ends.get());
        while (stem.hasRemaining()) {
            // The expected sample is the tone times the summed volumes of the enabled tracks. With
            // bass muted and drum and piano off, that is 0.5 + 0.25 = 0.75, so 1000 becomes 750,
            // with one unit of rounding allowed.
            float expected = stem.getShort() * 0.75f;
            assertEquals(expected, mix.getShort(), 1.0f);
        }

        // After the Saved dialog is confirmed, adManager must hold a different interstitialAd
        // object than the one recorded here.
        Object shown = play.adManager.interstitialAd;
        ok(done);
        assertNotSame(shown, play.adManager.interstitialAd);
    }

    @Test
    public void playScreenHasTheBannerAndTheAdManagers() throws Exception {
        Host.save(app, SONG, "song", 1);
        PlayActivity play = openSave(SONG);
        // The banner is the first child of adBar and must be an AdView that is shown on screen.
        View banner = ((ViewGroup) play.findViewById(R.id.adBar)).getChildAt(0);
        assertTrue(banner instanceof AdView);
        assertTrue(banner.isShown());
        assertTrue(play.adManager.interstitialAd != null && play._fullAdManLite.interstitialAd != null);
        assertTrue(play._rewAdMan.rewardedAd != null);
    }
}

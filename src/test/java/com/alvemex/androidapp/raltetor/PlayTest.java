/*
 * Tests PlayActivity on a save that Host.save writes with five synthetic stems, and also tests
 * AudioTrackPlayer, MultiTrackBuffer and formatTime directly. Host.FloatAudioTrack turns the
 * player's float output into bytes, and the listener set in listen() decodes them into heard. A
 * test can then wait for one mixed value with hears(), or read a sequence of seconds with
 * secondsHeard(). open() waits until the play button is enabled and the audio saver has succeeded,
 * and only then do the tests drive the buttons, seek bar and A/B menu. stop() ends the player
 * thread, so playback does not outlive its test.
 */
package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import app.raltetor.ui.MultiTrackBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.IntBinaryOperator;
import java.util.function.IntConsumer;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

/** The play screen's playback jobs on saves whose tracks the test makes, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.FloatAudioTrack.class)
public class PlayTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /** Stem k is the constant 500 << k: each mix of tracks has a value of its own. */
    private static final IntBinaryOperator LEVELS = (k, i) -> 500 << k;
    /** Every stem is 100 * (s + 1) in second s: the mix tells the second played. */
    private static final IntBinaryOperator SECONDS = (k, i) -> 100 * (i / 44100 + 1);
    /** What is played, a run of equal samples kept once. */
    private final List<Float> heard = new ArrayList<>();
    private PlayActivity play;

    @Before
    public void listen() {
        // Pass-through codecs are registered before each test, so the extractor's PCM reaches the
        // player unchanged.
        Host.codecs();
        ShadowAudioTrack.addAudioDataListener((track, bytes, format) -> {
            // The FloatAudioTrack shadow hands over native-order floats, read four bytes at a
            // time; any tail shorter than four bytes is dropped.
            ByteBuffer floats = ByteBuffer.wrap(bytes).order(ByteOrder.nativeOrder());
            // The listener runs on the player's thread while the test reads heard on the main
            // thread, so both sides lock heard.
            synchronized (heard) {
                while (floats.remaining() >= 4 && heard.size() < 100_000) {
                    float v = floats.getFloat();
                    if (heard.isEmpty() || heard.get(heard.size() - 1) != v) heard.add(v);
                }
            }
        });
    }

    @After
    public void stop() {
        // play stays null in tests that never call open(), such as multiTrackBufferBounds and
        // formatTime.
        if (play != null) play._player.stopThread();
    }

    private void open(double seconds, IntBinaryOperator level) throws Exception {
        // The directory name doubles as the SaveName extra below.
        Host.save(app, "20260101120000@song", "song", seconds, level);
        Intent intent = new Intent(app, PlayActivity.class).putExtra("SaveName", "20260101120000@song");
        play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // Both conditions are needed before playing: the button shows loading has finished, and
        // _succeeded shows the saver has finished.
        Host.idleUntil(() -> play._playButton.isEnabled() && play._audioSaver._succeeded);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    /** The mix of LEVELS at these track volumes. */
    private static float mix(float... volumes) {
        float sum = 0;
        // Dividing by 32768 turns 16-bit samples into floats; at .75 everywhere the mix is 15,500
        // / 32768 * .75, about 0.3548.
        for (int k = 0; k < 5; k++) sum += (500 << k) / 32768f * volumes[k];
        return sum;
    }

    private void hears(float expected) throws InterruptedException {
        Host.idleUntil(() -> {
            synchronized (heard) {
                // A 1e-6 tolerance allows for the player summing the floats in a different order
                // than mix().
                return !heard.isEmpty() && Math.abs(heard.get(heard.size() - 1) - expected) < 1e-6;
            }
        });
    }

    /** The seconds of SECONDS heard, in order. */
    private List<Integer> secondsHeard() {
        synchronized (heard) {
            // The inverse of SECONDS: second 2 at .75 gives 1125 / 32768, which times 32768 / 375
            // is 3, minus 1 is 2.
            return heard.stream().map(v -> Math.round(v * 32768 / 375) - 1).collect(Collectors.toList());
        }
    }

    private int icon() { return shadowOf(play._playButton.getForeground()).getCreatedFromResId(); }

    /** A tap on the play seek bar at the given fraction of its track. */
    private void drag(float ratio) {
        View bar = play._playSeekBar;
        // Maps the ratio onto the track between the paddings, so .25 on a 20 s save lands on 5000
        // ms.
        float x = bar.getPaddingLeft() + ratio * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        // A down and an up at the same x act as one tap.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 1, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, 1, 0));
        idle();
    }

    private void at(int ms, String time) {
        idle();
        assertEquals(ms, play._player.getPositionMs());
        // The label drops the fraction of a second, so 1500 ms reads "00:01".
        assertEquals(time, play.curDurView.getText().toString());
    }

    /** Opens the A/B menu, clicks item itemId, and tells which items were enabled. */
    private String abMenu(int itemId) {
        play._abButton.performClick();
        ListView menu = (ListView) shadowOf(app).getLatestPopupWindow().getContentView();
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < menu.getCount(); i++) {
            MenuItem item = (MenuItem) menu.getItemAtPosition(i);
            // One digit per item, in menu order: 1 when enabled. An itemId of 0 matches no item
            // and only reads their states.
            enabled.append(item.isEnabled() ? 1 : 0);
            if (item.getItemId() == itemId) menu.performItemClick(null, i, i);
        }
        idle();
        return enabled.toString();
    }

    @Test
    public void playAndPause() throws Exception {
        open(3, LEVELS);
        play._playButton.performClick();
        // Each track starts at volume .75.
        hears(mix(.75f, .75f, .75f, .75f, .75f));
        assertEquals(R.drawable.ic_pause, icon());
        // Kept to show that pausing swaps in a new interstitial, as it does after one is shown.
        Object ad = play._fullAdManLite.interstitialAd;
        play._playButton.performClick();
        idle();
        assertFalse(play._player.isPlaying);
        assertEquals(R.drawable.ic_play_arrow, icon());
        assertNotSame("the stop-play interstitial was shown", ad, play._fullAdManLite.interstitialAd);
        // with repeat switched off while playing, playback stops by itself at the end
        play._playButton.performClick();
        idle();
        assertEquals(R.drawable.ic_pause, icon());
        // Repeat starts on, as repeatAndAbLoop shows, so this click turns it off and playback
        // stops at the end, with position equal to duration.
        play._repeatButton.performClick();
        Host.idleUntil(() -> !play._player.isPlaying && icon() == R.drawable.ic_play_arrow);
        assertEquals(play._player.getDurationMs(), play._player.getPositionMs());
    }

    @Test
    public void seekMovesThePosition() throws Exception {
        open(20, LEVELS);
        // A quarter of 20 s is 5000 ms.
        drag(.25f);
        at(5000, "00:05");
        // Forward adds 10 s and backward takes off 5 s. The 750 is 15000 / 20000 of a bar whose
        // maximum is 1000.
        play._forwardButton.performClick();
        at(15000, "00:15");
        assertEquals(750, play._playSeekBar.getProgress());
        play._forwardButton.performClick(); // 25 s is past the end: dropped
        at(15000, "00:15");
        play._backwardButton.performClick();
        at(10000, "00:10");
        play.findViewById(R.id.beginButton).performClick();
        at(0, "00:00");
        play._backwardButton.performClick(); // -5 s is before the start: dropped
        at(0, "00:00");
    }

    @Test
    public void repeatAndAbLoop() throws Exception {
        open(6, SECONDS);
        // repeat on: at the end playback starts over
        play._playButton.performClick();
        // Waits for seconds 4, 5, 0, 1 in a row: the 6 s save wrapped round to its start.
        Host.idleUntil(() -> Collections.indexOfSubList(secondsHeard(), List.of(4, 5, 0, 1)) >= 0);
        play._playButton.performClick();
        // Two clicks bring repeat back on, for the A/B loop below.
        play._repeatButton.performClick();
        assertFalse(play._player.repeatEnabled);
        play._repeatButton.performClick();
        assertTrue(play._player.repeatEnabled);
        // A at 1.5 s and B at 4.5 s: playback stays between them and returns to A
        drag(.25f);
        abMenu(R.id.action_set_point_a);
        assertEquals(1500, play._player.startOffsetMs);
        assertEquals(.25f, play._abView.pointA, 1e-6);
        drag(.75f);
        abMenu(R.id.action_set_point_b);
        assertEquals(4500, play._player.stopAtPosition);
        play._aJumpButton.performClick();
        at(1500, "00:01");
        // Cleared so that seconds heard before the loop are not counted.
        synchronized (heard) { heard.clear(); }
        play._playButton.performClick();
        // Runs collapse, so second 1 appearing three times means the loop re-entered it three
        // times from A at 1500 ms.
        Host.idleUntil(() -> Collections.frequency(secondsHeard(), 1) >= 3);
        play._playButton.performClick();
        // B at 4500 ms lies in second 4, so nothing beyond second 4 plays.
        for (int second : secondsHeard()) assertTrue("heard second " + second, second >= 1 && second <= 4);
        play._bJumpButton.performClick();
        at(4500, "00:04");
        // A/B off: no loop, no markers, plain repeat label, no jumps; and on again
        abMenu(R.id.action_disable_point_ab);
        // Turning A/B off clears all four at once: the loop, the markers and both jump buttons.
        assertFalse(play._player.loopEnabled || play._abView.showPoints || play._aJumpButton.isEnabled() || play._bJumpButton.isEnabled());
        assertEquals(app.getString(R.string.button_repeat_label_on), play._repeatButton.getText().toString());
        abMenu(R.id.action_enable_point_ab);
        assertTrue(play._player.loopEnabled && play._abView.showPoints && play._aJumpButton.isEnabled() && play._bJumpButton.isEnabled());
        assertEquals(app.getString(R.string.button_repeat_label_ab), play._repeatButton.getText().toString());
        abMenu(R.id.action_clear_point_a);
        abMenu(R.id.action_clear_point_b);
        // With the points cleared, A falls back to 0 and B to -1, the value for no B.
        assertEquals(0, play._player.startOffsetMs);
        assertEquals(-1, play._player.stopAtPosition);
    }

    @Test
    public void abMenuEnableRules() throws Exception {
        open(10, LEVELS);
        // seekTo takes frames: ms * 441 / 10 is ms * 44.1, so 5000 ms is 220,500 frames.
        IntConsumer at = ms -> play._player.source.seekTo(ms * 441 / 10);
        // items: set A, clear A, set B, clear B, A/B on, A/B off
        assertEquals("000001", abMenu(0)); // at A (0), B unset
        at.accept(5000);
        // At 5 s with nothing set, both points can be set but neither cleared.
        assertEquals("101001", abMenu(0));
        at.accept(9500); // under 1 s before the end: no A
        assertEquals("001001", abMenu(0));
        play.setPointA(2000);
        play.setPointB(6000);
        at.accept(5500); // under 1 s before B: no A
        assertEquals("011101", abMenu(0));
        at.accept(2800); // under 1 s after A: no B
        assertEquals("110101", abMenu(0));
        at.accept(6000); // at B
        assertEquals("010101", abMenu(0));
        // With A/B off, only the item that turns it back on is enabled.
        play.setAbRepeat(false);
        assertEquals("000010", abMenu(0));
    }

    @Test
    public void perTrackControls() throws Exception {
        open(3, LEVELS);
        play._playButton.performClick();
        hears(mix(.75f, .75f, .75f, .75f, .75f));
        play.trackButtons.get(1).performClick();
        // A muted track's volume bar is disabled, and its stem drops out of the mix.
        assertFalse(play.volumeSeekBars.get(1).isEnabled());
        hears(mix(.75f, 0, .75f, .75f, .75f));
        // Progress 100 gives volume 1.5, twice the default .75.
        play.volumeSeekBars.get(3).setProgress(100);
        hears(mix(.75f, 0, .75f, 1.5f, .75f));
        play.findViewById(R.id.soloButton4).performClick();
        // The solo on track 4 silences the other four, the muted track 1 included.
        hears(mix(0, 0, 0, 0, .75f));
        play.findViewById(R.id.allTrackButton).performClick();
        assertTrue(play.volumeSeekBars.get(1).isEnabled());
        // "All" undoes the mute and the solo but keeps track 3 at 1.5.
        hears(mix(.75f, .75f, .75f, 1.5f, .75f));
        View master = play.findViewById(R.id.volumeBar);
        // A touch-up at 20% of the master bar sets every track to .3, track 3's 1.5 included.
        master.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, master.getWidth() * .2f, 1, 0));
        hears(mix(.3f, .3f, .3f, .3f, .3f));
        // each meter shows its track's level while playing
        Host.idleUntil(() -> {
            // The meters refresh on looper time, so the clock is moved 200 ms on. Each meter must
            // equal its stem's level times .3 exactly.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            for (int k = 0; k < 5; k++) if (play.volumeViews.get(k).getVolume() != (500 << k) / 32768f * .3f) return false;
            return true;
        });
        // played to the end: seek bar and time labels at the end, meters down
        play._repeatButton.performClick();
        Host.idleUntil(() -> !play._player.isPlaying);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        at(3000, "00:03");
        // The bar reaches its maximum of 1000, and the meters fall to 0 once playback has stopped.
        assertEquals(1000, play._playSeekBar.getProgress());
        assertEquals("00:03", play.totalDurView.getText().toString());
        for (VolumeView meter : play.volumeViews) assertEquals(0f, meter.getVolume(), 0f);
    }

    @Test
    public void textPanelAndSongText() throws Exception {
        open(1, LEVELS);
        View tracks = play.findViewById(R.id.trackViewFrame);
        View text = play.findViewById(R.id.songViewFrame);
        play.findViewById(R.id.songViewRadioButton).performClick();
        // The two radio buttons swap which frame is GONE and which is VISIBLE.
        assertEquals(View.GONE, tracks.getVisibility());
        assertEquals(View.VISIBLE, text.getVisibility());
        play.songTextView.setText("verse 1");
        play.findViewById(R.id.songEditButton).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText edit = dialog.findViewById(R.id.editText);
        // The edit dialog opens with the current song text, and its positive button copies the
        // edit back.
        assertEquals("verse 1", edit.getText().toString());
        edit.setText("verse 1\nchorus");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("verse 1\nchorus", play.songTextView.getText().toString());
        play.findViewById(R.id.trackViewRadioButton).performClick();
        assertEquals(View.VISIBLE, tracks.getVisibility());
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void multiTrackBufferBounds() throws Exception {
        // Built without an activity: 44,100 Hz, 2 channels, and a file path, with nothing playing.
        AudioTrackPlayer player = new AudioTrackPlayer(44100, 2, app.getFilesDir() + "/mix");
        MultiTrackBuffer buffer = player.source;
        float[] ones = new float[100_000];
        Arrays.fill(ones, 1f);
        player.writeSamples(0, ones, 0, 100_000, false);
        // Nothing can be played until every track has data.
        assertEquals(0, buffer.getAvailableFrames()); // track 1 has nothing yet
        player.writeSamples(1, ones, 0, 50_000, true);
        // Track 0 is not finished, so 88,200 samples (one second at 44,100 Hz times 2 channels)
        // are held back: 100,000 - 88,200 = 11,800, the least over the tracks.
        assertEquals(100_000 - 88_200, buffer.getAvailableFrames()); // 1 s held back while writing
        player.writeSamples(0, ones, 0, 0, true);
        // With both tracks finished, the shorter track's 50,000 samples are available.
        assertEquals(50_000, buffer.getAvailableFrames());
        // Both seeks are dropped: -1 is before the start, and frame 25,000 (50,000 samples) is the
        // very end.
        buffer.seekTo(-1);
        buffer.seekTo(25_000);
        assertEquals(0, buffer.playedFrames);
        buffer.seekTo(24_000);
        // seekTo counts frames while playedFrames counts samples: frame 24,000 is sample 48,000.
        assertEquals(48_000, buffer.playedFrames);
        buffer.tracks.get(0).volume = .5f;
        buffer.tracks.get(1).enabled = false;
        float[] dest = new float[4000];
        // 50,000 - 48,000 leaves 2000 samples: track 0 at .5, with the disabled track 1 adding
        // nothing.
        assertEquals(2000, buffer.mixInto(dest));
        assertEquals(.5f, dest[1999], 0f);
        // Past the 2000 written samples, dest keeps its zeros.
        assertEquals(0f, dest[2000], 0f);
        assertEquals(0, buffer.mixInto(new float[4000]));
    }

    @Test
    public void formatTime() {
        // Seconds are truncated, so 999 ms is "00:00". From one hour on the format is h:mm:ss,
        // with the hour not padded.
        assertEquals("00:00", PlayActivity.formatTime(999));
        assertEquals("01:05", PlayActivity.formatTime(65_000));
        assertEquals("59:59", PlayActivity.formatTime(3_599_999));
        assertEquals("1:00:00", PlayActivity.formatTime(3_600_000));
        assertEquals("1:02:05", PlayActivity.formatTime(3_725_000));
    }
}

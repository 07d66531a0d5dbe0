/*
 * Drives HomeActivity under Robolectric the way a user would, and checks its jobs: listing saves
 * from files under saveData, selecting and opening one, renaming and deleting, the memory check
 * before the file picker, ad points, share and about, media permissions, first-install help and
 * ads. setUp grants the media permissions and stores a version code, so a plain open shows no
 * start-up dialog; each test then builds its own activity with open() or twoSaves(). The helpers
 * at the end write saves to disk, fake the device memory, and click views or popup-menu items.
 * After each click they idle the main looper, so the dialog or started intent exists before
 * ShadowDialog or shadowOf(home) is read.
 */
package com.alvemex.androidapp.raltetor;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.raltetor.ui.AudioInfo;
import app.raltetor.ui.InterstitialAdManager;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The home screen's jobs, driven through HomeActivity as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * Both tests that use this array pass it whole, to grant in setUp and to deny in the
     * permission test, and the request is compared against it item by item, so its order matters.
     */
    private static final String[] MEDIA = {Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO};
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The test reads and writes "AdPoint" and "pref_saved_version_code" in the default
     * preferences, so its point and version assertions hold only while the activity keeps those
     * keys there.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void setUp() {
        // Granted before any activity is built, so open() shows no permission explanation;
        // missingPermissionsAskThenOfferSettingsOrQuit denies them again first.
        shadowOf(app).grantPermissions(MEDIA);
        // The value 1 also keeps the version-up message away, because
        // firstInstallHelpsAndAddsPointsVersionUpOnce shows that 1 is the code the activity stores
        // and that a different stored code brings that message.
        prefs.edit().putInt("pref_saved_version_code", 1).commit(); // not a first install
    }

    @Test
    public void startListsSavesNewestFirst() throws Exception {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        // The saveData directory exists right after setup, even though no save has been written
        // yet.
        assertTrue(new File(app.getFilesDir(), "saveData").isDirectory());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.songListBar).getVisibility());

        // Both the parse here and the row text use the default time zone, so the rows read back as
        // 03:04 and 03:05, one minute apart.
        long time = new SimpleDateFormat("yyyy-MM-dd HH:mm").parse("2026-01-02 03:04").getTime();
        // The sizes and durations give worked formats. 5 << 20 bytes is 5,242,880, shown as
        // "5.0MB", and 3 << 19 is 1,572,864, shown as "1.5MB". 45,500 ms under a minute shows "45
        // s", and 125,500 ms shows "2:05", with the half second dropped.
        save("old", "Old", time, 5 << 20, 45_500);
        save("new", "New", time + 60_000, 3 << 19, 125_500);
        File broken = new File(app.getFilesDir(), "saveData/broken"); // info.json without its keys: skipped
        broken.mkdirs();
        Files.writeString(new File(broken, "info.json").toPath(), "{}");
        // The saves were written after setup, so pausing and resuming is what makes the activity
        // read saveData again.
        controller.pause().resume();

        assertEquals(View.VISIBLE, home.findViewById(R.id.songListBar).getVisibility());
        // Two rows, not three: the folder whose info.json lacks its keys adds no row.
        assertEquals(2, list(home).getCount());
        // Newest first, and row 0 is highlighted, so the top row starts out selected.
        assertRow(home, 0, "New", "2026-01-02 03:05 / 1.5MB / 2:05", true);
        assertRow(home, 1, "Old", "2026-01-02 03:04 / 5.0MB / 45 s", false);
    }

    @Test
    public void tapSelectsRowThenOpenStartsPlayForIt() throws Exception {
        HomeActivity home = twoSaves();
        // Tapping row 1, the older "A", moves the highlight off row 0.
        shadowOf(list(home)).performItemClick(1);
        assertRow(home, 0, "B", null, false);
        assertRow(home, 1, "A", null, true);
        click(home, R.id.openButton);
        IntentForResult play = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlayActivity.class.getName(), play.intent.getComponent().getClassName());
        // The extra carries the save's directory name "a", not its title "A".
        assertEquals("a", play.intent.getStringExtra("SaveName"));
        // The request code is checked because backFromPlayShowsInterstitial relies on the result
        // for this code to show the interstitial.
        assertEquals(home.PLAY_REQUEST_CODE, play.requestCode);
    }

    @Test
    public void editDeletesAndRenames() throws Exception {
        HomeActivity home = twoSaves();
        click(home, R.id.editButton);
        // pick reads the latest popup window, so it must follow the click that opened the edit
        // menu.
        pick(R.id.action_delete_saved_data);
        Dialog ask = ShadowDialog.getLatestDialog();
        // The confirm text is the string resource, a blank line, and the selected row's title; B
        // is row 0 and selected by default.
        assertEquals(app.getString(R.string.msg_confirm_delete_song) + "\n\nB", message(ask));
        press(ask, BUTTON_POSITIVE);
        assertFalse(new File(app.getFilesDir(), "saveData/b").exists());
        assertEquals(1, list(home).getCount());
        // After the delete, the remaining save A becomes row 0 and is highlighted.
        assertRow(home, 0, "A", null, true);

        // an empty name disables OK; Cancel only closes
        click(home, R.id.editButton);
        pick(R.id.action_edit_save_name);
        Dialog edit = ShadowDialog.getLatestDialog();
        // The rename dialog has its own OK and Cancel buttons in its layout, so they are clicked
        // directly rather than through press().
        EditText field = edit.findViewById(R.id.titleEditText);
        Button ok = edit.findViewById(R.id.okButton);
        assertEquals("A", field.getText().toString());
        field.setText("");
        assertFalse(ok.isEnabled());
        field.setText("C");
        assertTrue(ok.isEnabled());
        edit.findViewById(R.id.cancelButton).performClick();
        assertFalse(edit.isShowing());
        // info() reads info.json back from disk, so this shows that Cancel wrote nothing.
        assertEquals("A", info("a").title);

        click(home, R.id.editButton);
        pick(R.id.action_edit_save_name);
        edit = ShadowDialog.getLatestDialog();
        ((EditText) edit.findViewById(R.id.titleEditText)).setText("C");
        edit.findViewById(R.id.okButton).performClick();
        assertFalse(edit.isShowing());
        // Only the title in info.json changes; the directory is still "a", so info("a") finds it.
        assertEquals("C", info("a").title);
        assertRow(home, 0, "C", null, true);

        // deleting the last save empties the list: nothing is left to open or edit
        click(home, R.id.editButton);
        pick(R.id.action_delete_saved_data);
        press(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        assertEquals(0, list(home).getCount());
        // With the list empty, the list bar goes back to invisible, as on the first start.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.songListBar).getVisibility());
    }

    @Test
    public void newChecksMemoryThenPickerOpensPlay() {
        HomeActivity home = open();
        // The dialog below gets 1024 and 4096: 1 << 30 bytes is 1024 MB free and 4 << 30 is 4096
        // MB total, so the arguments are the bytes divided by 2^20.
        memory(1L << 30, 4L << 30);
        click(home, R.id.openNewButton);
        Dialog low = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.alert_force_open_msg, 1024L, 4096L), message(low));
        // Nothing starts until the user confirms the low-memory dialog.
        assertNull(shadowOf(home).getNextStartedActivity());
        press(low, BUTTON_POSITIVE);
        IntentForResult picker = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.getAction());
        // The picker is an open-document intent that asks for audio and video, in that order.
        assertArrayEquals(new String[] {"audio/*", "video/*"}, picker.intent.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));

        // With 4 of 8 GiB free, no new dialog appears (the latest is still the old one) and the
        // picker opens at once, with the same request code.
        memory(4L << 30, 8L << 30);
        click(home, R.id.openNewButton);
        assertSame(low, ShadowDialog.getLatestDialog());
        assertEquals(picker.requestCode, shadowOf(home).getNextStartedActivityForResult().requestCode);

        // A cancelled pick starts nothing. A picked Uri is passed to PlayActivity as its data,
        // under the play request code.
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        Uri uri = Uri.parse("content://docs/song.mp3");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(uri));
        IntentForResult play = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PlayActivity.class.getName(), play.intent.getComponent().getClassName());
        assertEquals(uri, play.intent.getData());
        assertEquals(home.PLAY_REQUEST_CODE, play.requestCode);
    }

    @Test
    public void getPointsWatchesAdUpToTen() {
        // 9 is one below the maximum of 10 that the dialog shows.
        prefs.edit().putInt("AdPoint", 9).commit();
        HomeActivity home = open();
        click(home, R.id.menuButton);
        pick(R.id.action_get_points);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_get_point_msg, 9, 10), message(ask));
        press(ask, BUTTON_POSITIVE);
        // One confirm takes the points from 9 to 10, and the result dialog reports 1 point added.
        assertEquals(10, points());
        assertEquals(app.getString(R.string.result_point_message, 1), message(ShadowDialog.getLatestDialog()));

        // at the maximum no ad is shown and no point added
        click(home, R.id.menuButton);
        pick(R.id.action_get_points);
        ask = ShadowDialog.getLatestDialog();
        press(ask, BUTTON_POSITIVE);
        // The same dialog is still the latest, so confirming at 10 opened no result dialog.
        assertSame(ask, ShadowDialog.getLatestDialog());
        assertEquals(10, points());
    }

    @Test
    public void shareAndAbout() {
        // Set before open, so the about text reads 4096 MB total and 1024 MB free.
        memory(1L << 30, 4L << 30);
        HomeActivity home = open();
        click(home, R.id.menuButton);
        pick(R.id.action_send_this_app);
        press(ShadowDialog.getLatestDialog(), BUTTON_POSITIVE);
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Sharing goes through a chooser that wraps an ACTION_SEND whose text carries the store
        // link.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Try RalteTor: https://play.google.com/store/apps/details?id=com.alvemex.androidapp.raltetor",
                send.getStringExtra(Intent.EXTRA_TEXT));

        click(home, R.id.menuButton);
        pick(R.id.action_about_this_app);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // LinkMovementMethod is what makes the URLSpan in the message respond to taps.
        assertTrue(message.getMovementMethod() instanceof LinkMovementMethod);
        CharSequence about = message.getText();
        // The plain text is the version line, the link label, and the memory line; the link's URL
        // lives only in the span.
        assertEquals("Version 1.0\nPrivacy policy\nMemory: 4096 MB total, 1024 MB free", about.toString());
        URLSpan[] links = ((Spanned) about).getSpans(0, about.length(), URLSpan.class);
        assertEquals("https://apps.example/docs/privacy_policy.html", links[0].getURL());
    }

    @Test
    public void missingPermissionsAskThenOfferSettingsOrQuit() {
        // Denied before open, so open() shows the explanation dialog first.
        shadowOf(app).denyPermissions(MEDIA);
        HomeActivity home = open();
        Dialog explain = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.permission_request_explanation), message(explain));
        press(explain, BUTTON_POSITIVE);
        // The positive button requests both media permissions with the activity's permission
        // request code.
        PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(home.PERMISSION_REQUEST_CODE, request.requestCode);
        assertArrayEquals(MEDIA, request.requestedPermissions);

        int[] granted = {PERMISSION_GRANTED, PERMISSION_GRANTED};
        home.onRequestPermissionsResult(home.PERMISSION_REQUEST_CODE, MEDIA, granted);
        // press() casts the explanation dialog to the androidx AlertDialog, which
        // ShadowAlertDialog does not track. A null here therefore means that granting everything
        // raised no framework alert.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        int[] denied = {PERMISSION_GRANTED, PERMISSION_DENIED};
        // One denial out of two is enough to raise the refusal alert.
        home.onRequestPermissionsResult(home.PERMISSION_REQUEST_CODE, MEDIA, denied);
        android.app.AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
        // It cannot be cancelled, so the user must choose settings or quit.
        assertFalse(shadowOf(refused).isCancelable());
        refused.getButton(BUTTON_POSITIVE).performClick();
        // Idling lets the click's work run before the started intent and the finishing state are
        // read.
        idle();
        Intent settings = shadowOf(home).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The settings intent opens this app's own details page.
        assertEquals(Uri.parse("package:" + app.getPackageName()), settings.getData());
        assertTrue(home.isFinishing());

        // A second activity, so the Quit path starts from a fresh refusal. Its negative button
        // finishes it without opening settings.
        HomeActivity other = open();
        other.onRequestPermissionsResult(other.PERMISSION_REQUEST_CODE, MEDIA, denied);
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(other.isFinishing());
    }

    @Test
    public void firstInstallHelpsAndAddsPointsVersionUpOnce() {
        // Removing the stored code makes the next open a first install, starting from 3 points.
        prefs.edit().remove("pref_saved_version_code").putInt("AdPoint", 3).commit();
        open();
        Dialog help = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.first_help_message), message(help));
        // The first install adds 2 points, from 3 to 5, and stores the current code 1.
        assertEquals(5, points());
        assertEquals(1, prefs.getInt("pref_saved_version_code", 0));
        open();
        // The second open finds code 1 stored, so it shows no new dialog and adds no points.
        assertSame(help, ShadowDialog.getLatestDialog());
        assertEquals(5, points());

        // A stored code different from 1, here a higher one, brings the version-up message without
        // points, and 1 is stored again.
        prefs.edit().putInt("pref_saved_version_code", 7).commit();
        open();
        assertEquals(app.getString(R.string.version_up_message), message(ShadowDialog.getLatestDialog()));
        assertEquals(5, points());
        assertEquals(1, prefs.getInt("pref_saved_version_code", 0));

        // 9 plus the 2 first-install points would be 11; the result is 10, so the points are
        // capped at the maximum.
        prefs.edit().remove("pref_saved_version_code").putInt("AdPoint", 9).commit();
        open();
        assertEquals(10, points());
    }

    @Test
    public void backFromPlayShowsInterstitial() throws Exception {
        HomeActivity home = twoSaves();
        // The ad manager is a private field, so it is read by reflection.
        InterstitialAdManager ads = ReflectionHelpers.getField(home, "interstitialAdManager");
        // The object loaded before playback is kept, so its identity can be compared after the
        // interstitial.
        Object loaded = ads.interstitialAd;
        click(home, R.id.openButton);
        IntentForResult play = shadowOf(home).getNextStartedActivityForResult();
        shadowOf(home).receiveResult(play.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(ads.interstitialAd); // shown, dismissed, loaded again
        assertNotSame(loaded, ads.interstitialAd);
    }

    @Test
    public void bannerSitsInAdBar() {
        LinearLayout bar = open().findViewById(R.id.adBar);
        // The adBar holds exactly one view, a banner AdView, and it has been laid out with a
        // height above zero.
        assertEquals(1, bar.getChildCount());
        assertTrue(bar.getChildAt(0) instanceof AdView);
        assertTrue(bar.getChildAt(0).getHeight() > 0);
    }

    private HomeActivity open() {
        // Each call builds a new activity and leaves earlier ones alive, so a dialog shown by an
        // earlier one can stay the latest.
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Saves a (older) "A" and b (newer) "B", so B is row 0. */
    private HomeActivity twoSaves() throws Exception {
        // Only infoTime differs in order, 1,000 against 2,000 ms, so "b" is newer and sorts to row
        // 0; size and duration are the same.
        save("a", "A", 1_000, 1 << 20, 10_000);
        save("b", "B", 2_000, 1 << 20, 10_000);
        return open();
    }

    /**
     * Writes only info.json through the app's own store. That is all the list needs; no audio is
     * written.
     */
    private void save(String dir, String title, long infoTime, int dataSize, int durationMs) {
        File path = new File(app.getFilesDir(), "saveData/" + dir);
        path.mkdirs();
        AudioInfo info = new AudioInfo(0);
        info.title = title;
        info.infoTime = infoTime;
        info.dataSize = dataSize;
        info.audioDuration = durationMs;
        SplitJob.AudioInfoStore.writeInfo(path.getPath(), info);
    }

    private AudioInfo info(String dir) {
        return SplitJob.AudioInfoStore.readInfo(app.getFilesDir() + "/saveData/" + dir);
    }

    private int points() {
        return prefs.getInt("AdPoint", 0);
    }

    /**
     * availMem and totalMem are in bytes. They are set on the shadow ActivityManager that the
     * activity queries.
     */
    private void memory(long available, long total) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.availMem = available;
        info.totalMem = total;
        shadowOf(app.getSystemService(ActivityManager.class)).setMemoryInfo(info);
    }

    private static ListView list(HomeActivity home) {
        return home.findViewById(R.id.songListView);
    }

    private void assertRow(HomeActivity home, int row, String title, String info, boolean highlighted) {
        shadowOf(Looper.getMainLooper()).runToEndOfTasks(); // lets the list lay out its rows
        // getChildAt counts visible children, which match rows only while every row fits on
        // screen.
        View view = list(home).getChildAt(row);
        assertEquals(title, ((TextView) view.findViewById(R.id.titleTextView)).getText().toString());
        if (info != null) assertEquals(info, ((TextView) view.findViewById(R.id.infoTextView)).getText().toString());
        // Selection is read from the item frame's background colour, which must be a
        // ColorDrawable.
        int colour = app.getColor(highlighted ? R.color.homeItemBgSelected : R.color.homeItemBg);
        assertEquals(colour, ((ColorDrawable) view.findViewById(R.id.itemFrame).getBackground()).getColor());
    }

    private void pick(int itemId) {
        Host.pick(itemId);
        // Idling lets the menu item's action run, so any dialog it opens is the latest.
        idle();
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String message(Dialog dialog) {
        // android.R.id.message is the alert's built-in message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void press(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        idle();
    }
}

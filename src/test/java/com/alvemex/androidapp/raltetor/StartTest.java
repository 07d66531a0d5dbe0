/*
 * Before each test, grants the media read permissions and calls Host.codecs; each test then builds
 * an activity through its full lifecycle. The play test stores a save through Host, opens
 * PlayActivity on that save's name, and waits on the activity's state before it checks the title
 * and the waiting screen.
 */
package com.alvemex.androidapp.raltetor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Both screens open without a crash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void grant() {
        // Granting these before any activity is built lets the activities find the permissions
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO);
        Host.codecs();
    }

    @Test
    public void homeOpens() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertTrue(home.findViewById(R.id.openNewButton).isShown());
    }

    @Test
    public void playOpensASave() throws Exception {
        Host.save(app, "20260101120000@song", "song", 7);
        Intent intent = new Intent(app, PlayActivity.class).putExtra("SaveName", "20260101120000@song");
        PlayActivity play = Robolectric.buildActivity(PlayActivity.class, intent).setup().get();
        // The checks below run only once the play button is enabled and the audio saver reports
        // success, not as soon as setup returns.
        Host.idleUntil(() -> play._playButton.isEnabled() && play._audioSaver._succeeded);
        assertEquals("song", play.titleTextView.getText().toString());
        assertEquals(View.INVISIBLE, play._waitingScreen.getVisibility());
        assertFalse(play.isFinishing());
    }
}

/*
 * Runs the older SMB browser, MediaSelector, against the same smbtest folder, using
 * MediaSelectorSmbTest's static helpers for starting, settling, names, clicks and intent checks.
 * Unlike the newer browser, it opens a folder by starting a new screen with a DIR extra. It plays
 * video with MediaPlay, moves to the next file on a 2643 result, and closes with a toast when DIR
 * names a file.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.MediaSelectorSmbTest.TEST_DIR;
import static ixmeno.dgmedia.MediaSelectorSmbTest.assertPlays;
import static ixmeno.dgmedia.MediaSelectorSmbTest.click;
import static ixmeno.dgmedia.MediaSelectorSmbTest.names;
import static ixmeno.dgmedia.MediaSelectorSmbTest.start;
import static ixmeno.dgmedia.MediaSelectorSmbTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The older SMB browser, started by an explicit intent (the app has no route to it). */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorTest {

    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void makeFolder() throws Exception {
        // Rebuilds the shared smbtest folder, so this class sees the same files as the newer
        // browser's tests.
        MediaSelectorSmbTest.makeTestFolder();
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : opened) c.destroy();
    }

    @Test
    public void listsOpensFoldersAndPlays() throws Exception {
        MediaSelector old = start(opened, MediaSelector.class,
                new Intent(RuntimeEnvironment.getApplication(), MediaSelector.class).putExtra("DIR", TEST_DIR));
        assertEquals("share\\smbtest", ((TextView) old.findViewById(R.id.txtPath)).getText().toString());
        assertEquals(Arrays.asList("a.mp4", "B.MKV", "c.wav", "Clips", "d.mp3"), names(old.getListView()));

        click(old.getListView(), "B.MKV");
        IntentForResult played = started(old);
        assertPlays(played, MediaPlay.class, TEST_DIR + "B.MKV");
        // A 2643 result from B.MKV's player moves on to the next file, c.wav, in the AudioPlay
        // activity. The Clips folder is not counted.
        shadowOf(old).receiveResult(played.intent, 2643, null);
        assertPlays(started(old), AudioPlay.class, TEST_DIR + "c.wav");

        click(old.getListView(), "Clips");
        // Tapping a folder does not relist in place. It starts another MediaSelector whose DIR is
        // the folder URL with a trailing slash.
        Intent folder = started(old).intent;
        assertEquals(TEST_DIR + "Clips/", folder.getStringExtra("DIR"));
        // Starts that screen with the intent that was captured, as the app itself would.
        MediaSelector inner = start(opened, MediaSelector.class, folder);
        assertEquals(Arrays.asList("in.mp4"), names(inner.getListView()));

        // A start path that is a file: the toast, and the screen closes.
        MediaSelector file = start(opened, MediaSelector.class, new Intent(folder).putExtra("DIR", TEST_DIR + "a.mp4"));
        assertEquals("Error reading server directory.", ShadowToast.getTextOfLatestToast());
        assertTrue(file.isFinishing());
    }
}

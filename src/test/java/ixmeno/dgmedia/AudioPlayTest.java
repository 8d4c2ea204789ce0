/*
 * Robolectric tests for AudioPlay, started three ways: from a tap in the local browser with the
 * ATVAUD setting on, as a playlist stream with a logo, and as an SMB file. They check the tags and
 * cover shown, the visualizer child, the controller's times, and the result code that a button, a
 * key or the end of a track hands back before the activity finishes. After each test the local
 * server is stopped and the SMB test folder is deleted.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.Players.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ixmeno.views.VisualizerView;

/** The full-screen audio player, started as the browsers start it on a TV or with ATVAUD. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioPlayTest {

    private Server server;

    @After
    public void stopServerAndDeleteSmbFolder() {
        if (server != null) { server.stop(); }
        // Removes the i8audio folder from the test share so the SMB case starts from an empty
        // folder.
        MediaSelectorSmbTest.delete(new File(MediaSelectorSmbTest.SHARE, "i8audio"));
    }

    static List<String> tags(Activity player) {
        return texts((View) player.findViewById(R.id.track).getParent());
    }

    static AudioPlay play(Intent intent) {
        AudioPlay audio = Robolectric.buildActivity(AudioPlay.class, intent).setup().get();
        // Returns only once the file is prepared, so callers can press buttons or keys at once.
        waitFor(() -> audio.getDuration() > 0);
        return audio;
    }

    @Test
    public void showsTheTagsOfAFileFromTheLocalBrowser() throws Exception {
        // With ATVAUD on, the local browser's tap opens AudioPlay, as asserted just below.
        MainActivityTest.set("ATVAUD", true);
        File folder = dir("music");
        mp3(new File(folder, "01 First.mp3"), 5040, "Ann Artist", "First Song", "Blue Album", "1999");
        Intent intent = tapLocal(folder, "01 First.mp3");
        assertEquals(AudioPlay.class.getName(), intent.getComponent().getClassName());
        AudioPlay audio = play(intent);
        // Polls until the art embedded in the file has been read and shown.
        waitFor(() -> shown(audio.findViewById(R.id.album_art)) == Color.RED);
        assertEquals(Arrays.asList("First Song", "Ann Artist", "Blue Album", "1999"), tags(audio));
        LinearLayout visualizer = audio.findViewById(R.id.visualizer);
        assertTrue(visualizer.getChildAt(0) instanceof VisualizerView);

        run(4000);
        View controller = controller(audio, R.id.audioSurfaceContainer);
        assertEquals(View.VISIBLE, controller.getVisibility());
        // After 4000 ms of a 5040 ms file the controller shows 00:04 and a length of 00:05.
        assertEquals(Arrays.asList("00:04", "00:05"), texts(controller));
        // Next finishes the activity with PLAY_NEXT, so the browser that started it can move on.
        views(controller, ImageButton.class).get(2).performClick();
        assertTrue(audio.isFinishing());
        assertEquals(PLAY_NEXT, shadowOf(audio).getResultCode());
    }

    @Test
    public void keysButtonsAndTheEndReturnTheirCodes() throws Exception {
        MainActivityTest.set("ATVAUD", true);
        File folder = dir("music");
        mp3(new File(folder, "a.mp3"), 2016, "Ann", "A", "B", "2000");
        Intent intent = tapLocal(folder, "a.mp3");
        // The controller's previous button, then keys.
        int[][] cases = {{0, PLAY_PREV}, {KeyEvent.KEYCODE_MEDIA_NEXT, PLAY_NEXT}, {KeyEvent.KEYCODE_MEDIA_REWIND, PLAY_PREV},
                {KeyEvent.KEYCODE_BACK, Activity.RESULT_CANCELED}};
        for (int[] c : cases) {
            // Each case finishes the activity, so a fresh one is built for every case.
            AudioPlay audio = play(intent);
            if (c[0] == 0) {
                views(controller(audio, R.id.audioSurfaceContainer), ImageButton.class).get(0).performClick();
            } else {
                audio.onKeyUp(c[0], new KeyEvent(KeyEvent.ACTION_UP, c[0]));
            }
            assertTrue(audio.isFinishing());
            assertEquals(c[1], shadowOf(audio).getResultCode());
        }

        AudioPlay audio = play(intent);
        audio.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // 5000 ms is longer than the 2016 ms file, yet a paused player must not reach the end.
        run(5000);
        assertFalse(audio.isPlaying());
        audio.onKeyUp(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        // After resuming, 2100 ms passes the end, which finishes with RESULT_OK rather than
        // PLAY_NEXT.
        run(2100);
        assertTrue(audio.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(audio).getResultCode());
    }

    @Test
    public void aPlaylistStreamShowsItsLogoAndAnSmbFileItsTags() throws Exception {
        server = new Server();
        server.files.put("/logo.png", png(Color.BLUE));
        // Sixteen zero bytes serve as the stream body; the test needs only the logo and titles to
        // show.
        server.files.put("/live", new byte[16]);
        // As the playlist browser starts an audio stream.
        AudioPlay radio = Robolectric.buildActivity(AudioPlay.class, new Intent().putExtra("VURI", server.url("/live"))
                .putExtra("LURI", server.url("/logo.png")).putExtra("VTITLE", "Radio One").putExtra("VMODE", "PlayList")).setup().get();
        waitFor(() -> shown(radio.findViewById(R.id.album_art)) == Color.BLUE);
        // A stream has no tags, so VTITLE is shown as the title and the other three texts stay
        // empty.
        assertEquals(Arrays.asList("Radio One", "", "", ""), tags(radio));

        mp3(new File(MediaSelectorSmbTest.folder("i8audio"), "Song.mp3"), 2016, "Bo Band", "Live Song", "Road", "2010");
        // As the SMB browser starts an audio file.
        AudioPlay audio = play(new Intent().putExtra("VURI", "smb://127.0.0.2/share/i8audio/Song.mp3")
                .putExtra("VTITLE", "Song.mp3").putExtra("VMODE", "SmbFiles"));
        waitFor(() -> shown(audio.findViewById(R.id.album_art)) == Color.RED);
        assertEquals(Arrays.asList("Live Song", "Bo Band", "Road", "2010"), tags(audio));
        // Checks that no file under the cache's audio path is still open after playback has
        // started.
        assertFalse(openFiles().toString().contains(audio.getCacheDir() + "/audio"));
    }
}

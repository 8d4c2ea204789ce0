/*
 * Robolectric tests for AudioListPlay, started with PLURL pointing at a JSON list on a local
 * Server that also serves short m4a files. Each test advances time with run and polls with
 * waitFor, then checks the tags shown, the controller's previous and next buttons, the fetch of
 * the list again on its last track, and closing when no list or no playable record is found. A new
 * server is built in each test and stopped after it.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.Players.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;

/** The audio list player, started with an explicit intent (no screen of the app starts it). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioListPlayTest {

    /**
     * Must be set before track() is called, since each record's primary field is this server's
     * root URL.
     */
    private Server server;

    @After
    public void stopServer() {
        if (server != null) { server.stop(); }
    }

    /** A track record of the list, in the text form the player splits. */
    private String track(String album, String year, String cover, String artist, String file, String title) {
        // Arguments are pasted into the JSON text unescaped, so they must not hold quotes. The fn
        // value names the file: with fn "one" the test serves /one.m4a.
        return "{\"album\": {\"title\": \"" + album + "\", \"year\": \"" + year + "\", \"cdcover\": \"" + cover + "\"}, "
                + "\"track_artist\": \"t\", \"artistdisplay\": \"" + artist + "\", \"primary\": \"" + server.url("/") + "\", "
                + "\"fn\": \"" + file + "\", \"title\": \"" + title + "\"}";
    }

    static List<String> shown(AudioListPlay player) {
        // The tag texts are the TextViews under the parent of R.id.track, in layout order: title,
        // artist, album, year.
        return texts((View) player.findViewById(R.id.track).getParent());
    }

    @Test
    public void playsTheTracksOfItsListInOrder() throws Exception {
        server = new Server();
        // Three tracks of 3000 ms each, so a track has ended once 3100 ms have been run.
        for (String file : new String[] {"/one.m4a", "/two.m4a", "/three.m4a"}) { server.files.put(file, m4a(3000)); }
        // The first title carries an HTML entity; the assertion below expects it shown as an
        // apostrophe.
        server.files.put("/jazz.json", ("{\"playlist\": [" + track("Blue Train", "1958", "/blue.jpg", "John Coltrane", "one", "Moment&#39;s Notice")
                + ", " + track("Kind of Blue", "1959", "/kind.jpg", "Miles Davis", "two", "So What")
                + ", " + track("Time Out", "1959", "/time.jpg", "Dave Brubeck", "three", "Take Five") + "]}").getBytes(StandardCharsets.UTF_8));
        AudioListPlay player = Robolectric.buildActivity(AudioListPlay.class, new Intent()
                .putExtra("PLURL", server.url("/jazz.json")).putExtra("VTITLE", "Jazz")).setup().get();

        // A duration above zero means the current track has been prepared.
        waitFor(() -> player.getDuration() > 0);
        assertEquals(Arrays.asList("Moment's Notice", "John Coltrane", "Blue Train", "1958"), shown(player));
        // The item's tag holds a full cover URL on a fixed cover host built from the record's
        // cdcover path, not a URL of the local server.
        assertEquals("https://cdn.accuradio.com/static/images/covers300/blue.jpg", player.listItems[0].tag);
        run(2000);
        View controller = controller(player, R.id.audioSurfaceContainer);
        // The second controller text is the track length: 3000 ms shows as 00:03.
        assertEquals("00:03", texts(controller).get(1));
        // 2000 + 1100 = 3100 ms passes the 3000 ms end, so the second track starts by itself.
        run(1100);
        waitFor(() -> player.getDuration() > 0);
        assertEquals(Arrays.asList("So What", "Miles Davis", "Kind of Blue", "1959"), shown(player));
        // Controller button 0 is previous and button 2 is next; previous here goes from track two
        // back to track one.
        views(controller(player, R.id.audioSurfaceContainer), ImageButton.class).get(0).performClick();
        waitFor(() -> player.getDuration() > 0);
        assertEquals("John Coltrane", shown(player).get(1));
        views(controller(player, R.id.audioSurfaceContainer), ImageButton.class).get(2).performClick();
        // Two nexts step from track one past two to three.
        views(controller(player, R.id.audioSurfaceContainer), ImageButton.class).get(2).performClick();
        waitFor(() -> player.getDuration() > 0);
        assertEquals(Arrays.asList("Take Five", "Dave Brubeck", "Time Out", "1959"), shown(player));

        // The last track fetches the list again; previous still steps back, and once the last
        // track ends the fetched list plays from its first track.
        waitFor(() -> player.nextItems != null);
        // On the last track, with the list fetched again, previous still reaches track two.
        views(controller(player, R.id.audioSurfaceContainer), ImageButton.class).get(0).performClick();
        waitFor(() -> player.getDuration() > 0);
        assertEquals("Miles Davis", shown(player).get(1));
        views(controller(player, R.id.audioSurfaceContainer), ImageButton.class).get(2).performClick();
        // Waiting for the fetched list before running out track three lets the end switch to it.
        waitFor(() -> player.getDuration() > 0 && player.nextItems != null);
        run(3100);
        waitFor(() -> player.getDuration() > 0);
        // After the last track ends, the fetched list starts again at its first record.
        assertEquals("John Coltrane", shown(player).get(1));
    }

    @Test
    public void aOneTrackListPlaysItsFetchedListWhenTheTrackEnds() throws Exception {
        server = new Server();
        server.files.put("/one.m4a", m4a(3000));
        server.files.put("/solo.json", ("{\"playlist\": [" + track("Blue Train", "1958", "/blue.jpg", "John Coltrane", "one", "Locomotion") + "]}")
                .getBytes(StandardCharsets.UTF_8));
        AudioListPlay player = Robolectric.buildActivity(AudioListPlay.class, new Intent()
                .putExtra("PLURL", server.url("/solo.json")).putExtra("VTITLE", "Solo")).setup().get();
        waitFor(() -> player.getDuration() > 0 && player.nextItems != null);
        run(3100);
        // The position check tells the new start of the track from the ended one, which would sit
        // at 3000 ms.
        waitFor(() -> player.getDuration() > 0 && player.getCurrentPosition() < 3000);
        assertEquals("Locomotion", shown(player).get(0));
    }

    @Test
    public void aListItCannotReadGivesItsToastAndCloses() throws Exception {
        server = new Server();
        AudioListPlay player = Robolectric.buildActivity(AudioListPlay.class, new Intent()
                .putExtra("PLURL", server.url("/gone.json")).putExtra("VTITLE", "Jazz")).setup().get();
        // Nothing is served at /gone.json, so the fetch fails and the activity finishes.
        waitFor(player::isFinishing);
        waitFor(() -> "Failed to find playlist".equals(ShadowToast.getTextOfLatestToast()));

        // A record lacking its cover is passed over; a list with no record to play closes too.
        String gone = track("A", "1958", "/a.jpg", "Ann", "one", "Gone");
        server.files.put("/one.m4a", m4a(3000));
        // The two records are joined with no array or comma, so the player has to find records in
        // raw text; the first lacks cdcover and only "Here" is played.
        server.files.put("/odd.json", (gone.replace("cdcover", "cd") + track("B", "1959", "/b.jpg", "Bob", "one", "Here")).getBytes(StandardCharsets.UTF_8));
        // The only record here lacks track_artist, so no record is left to play.
        server.files.put("/none.json", gone.replace("track_artist", "artist").getBytes(StandardCharsets.UTF_8));
        // No VTITLE extra is needed to play a list.
        AudioListPlay odd = Robolectric.buildActivity(AudioListPlay.class, new Intent().putExtra("PLURL", server.url("/odd.json"))).setup().get();
        waitFor(() -> odd.getDuration() > 0);
        assertEquals("Here", shown(odd).get(0));
        AudioListPlay none = Robolectric.buildActivity(AudioListPlay.class, new Intent().putExtra("PLURL", server.url("/none.json"))).setup().get();
        waitFor(none::isFinishing);
    }
}

/*
 * Robolectric tests for background playback, where AudioPlaySvc is the screen and AudioService
 * plays, the two talking by local broadcasts such as amedia-art-bmp and amedia-progress. Each test
 * builds the screen from a browser-style intent, then builds the service from the start intent the
 * screen issued, and drives playback through the screen's buttons, the notification's actions and
 * the media session. Before each test the broadcast singleton is reset and uncaught exceptions are
 * collected; after it the list of exceptions must be empty.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.Players.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.session.MediaSession;
import android.media.session.MediaSessionManager;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import ixmeno.services.AudioService;

/** Background audio, AudioPlaySvc's screen and AudioService talking by local broadcasts. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioServiceTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Server server;
    /**
     * Holds exceptions from any thread that nothing caught, filled by the handler set before each
     * test.
     */
    private final List<Throwable> crashes = new ArrayList<>();
    private Thread.UncaughtExceptionHandler system;

    /**
     * LocalBroadcastManager is a static singleton, which would keep earlier tests' receivers. As
     * on a device, an exception no thread catches ends the app: the test fails on it.
     */
    @Before
    public void freshBroadcastsAndCrashes() {
        // Clearing the private static field makes the next getInstance build a new manager with no
        // receivers.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        system = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void noCrash() {
        if (server != null) { server.stop(); }
        // The system handler is put back before the assertion, so a failing test does not leave
        // the collecting handler in place.
        Thread.setDefaultUncaughtExceptionHandler(system);
        // Comparing with an empty list prints every collected exception when the test fails.
        assertEquals(new ArrayList<Throwable>(), crashes);
    }

    /**
     * Counts amedia-art-bmp broadcasts; JUnit builds a new test object per test, so it starts at 0
     * each time.
     */
    private int arts;

    /** Waits for a track's tags and all its covers: the service reads a file's tags on start and on Playing. */
    private void track(Activity screen, int covers, String... tags) {
        // Waiting on the count as well as the tags ensures the cover broadcasts for this track
        // have all arrived, not only its tags.
        waitFor(() -> arts == covers && tags(screen).equals(Arrays.asList(tags)));
    }

    static List<String> tags(Activity screen) {
        return texts((View) screen.findViewById(R.id.track).getParent()).subList(0, 4);
    }

    static ImageButton button(Activity screen, String name) {
        for (ImageButton b : views(screen.getWindow().getDecorView(), ImageButton.class)) {
            // Buttons are matched by content description; null is returned when none matches.
            if (name.contentEquals(b.getContentDescription())) { return b; }
        }
        return null;
    }

    static Notification notification() {
        // The service's notification is looked up under id 101.
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getNotification(101);
    }

    static List<String> progress(Activity screen) {
        return texts((View) screen.findViewById(R.id.time).getParent());
    }

    /** The notification's title and text, then its actions. */
    static List<String> notified() {
        Notification shown = notification();
        List<String> texts = new ArrayList<>(Arrays.asList(shown.extras.getString(Notification.EXTRA_TITLE), shown.extras.getString(Notification.EXTRA_TEXT)));
        for (Notification.Action action : shown.actions) { texts.add(action.title.toString()); }
        return texts;
    }

    /** The system starts the service with the intent of the notification's action. */
    static void tapNotification(AudioService service, String action) {
        for (Notification.Action a : notification().actions) {
            // Calls onStartCommand directly with the intent saved in the action's PendingIntent,
            // as the system would deliver it, using start id 2.
            if (a.title.toString().equals(action)) { service.onStartCommand(shadowOf(a.actionIntent).getSavedIntent(), 0, 2); }
        }
    }

    @Test
    public void playsTheListFromItsScreenAndItsNotification() throws Exception {
        // A folder path with no dot in it, as /storage/emulated/0/Music.
        File folder = tmp.newFolder("music");
        // The first file lasts 2016 ms and the second 30024 ms, which shows as 00:30.
        mp3(new File(folder, "1 One.mp3"), 2016, "Ann", "One", "Blue", "1999");
        mp3(new File(folder, "2 Two.mp3"), 30024, "Bob", "Two", "Red", "2001");
        // A folder among the files is one of the rows the browser hands over; later, next reaches
        // it.
        new File(folder, "Sub").mkdirs();
        Intent intent = tapLocal(folder, "2 Two.mp3");
        assertEquals(AudioPlaySvc.class.getName(), intent.getComponent().getClassName());
        ActivityController<AudioPlaySvc> controller = Robolectric.buildActivity(AudioPlaySvc.class, intent).setup();
        AudioPlaySvc screen = controller.get();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                arts++;
            }
        }, new IntentFilter("amedia-art-bmp"));
        // Setting up the screen started the service; its intent is taken here to build the
        // service.
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        AudioService service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1).get();

        // Two covers: one sent when the service starts on the file and one when it reaches
        // Playing.
        track(screen, 2, "Two", "Bob", "Red", "2001");
        assertEquals(Color.RED, shown(screen.findViewById(R.id.album_art)));
        run(1000);
        assertEquals(Arrays.asList("00:01", "00:30"), progress(screen));
        assertEquals(Arrays.asList("Two", "Bob", "Previous", "Pause", "Next", "Stop"), notified());

        screen.findViewById(R.id.pause).performClick();
        run(3000);
        // While paused, 3000 ms pass and the position stays at 00:01.
        assertEquals(Arrays.asList("00:01", "00:30"), progress(screen));
        // When paused the notification title becomes Paused with empty text, and its Pause action
        // turns into Play.
        assertEquals(Arrays.asList("Paused", "", "Previous", "Play", "Next", "Stop"), notified());
        tapNotification(service, "Play");
        // Playing again, the service reads the tags again.
        track(screen, 3, "Two", "Bob", "Red", "2001");
        run(1000);
        assertEquals(Arrays.asList("00:02", "00:30"), progress(screen));
        assertEquals(Arrays.asList("Two", "Bob", "Previous", "Pause", "Next", "Stop"), notified());
        // The system hands a headset's pause key to the media session.
        MediaSession session = (MediaSession) ((MediaSessionCompat) ReflectionHelpers.getField(service, "mediaSession")).getMediaSession();
        // Dispatches a pause key as the system does for a headset, in the name of the system user
        // with uid 1000.
        ReflectionHelpers.callInstanceMethod(session, "dispatchMediaButton",
                ClassParameter.from(MediaSessionManager.RemoteUserInfo.class, new MediaSessionManager.RemoteUserInfo("android", 0, 1000)),
                ClassParameter.from(Intent.class, new Intent(Intent.ACTION_MEDIA_BUTTON)
                        .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PAUSE))));
        run(1000);
        assertEquals("Paused", notified().get(0));
        // The screen's button now shows the play icon, so the pause reached the screen too.
        assertEquals(R.drawable.ic_media_play, shadowOf(((ImageButton) screen.findViewById(R.id.pause)).getDrawable()).getCreatedFromResId());
        screen.findViewById(R.id.pause).performClick();
        track(screen, 4, "Two", "Bob", "Red", "2001");

        SeekBar bar = screen.findViewById(R.id.mediacontroller_progress);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(bar);
        // A drag to 20000 ms seeks to 00:20; rewind and forward then step 10 seconds each way.
        bar.setProgress(20000);
        drag.onStopTrackingTouch(bar);
        run(0);
        assertEquals("00:20", progress(screen).get(0));
        button(screen, "Rewind").performClick();
        run(0);
        assertEquals("00:10", progress(screen).get(0));
        button(screen, "Forward").performClick();
        run(0);
        assertEquals("00:20", progress(screen).get(0));

        // Previous goes to the first file; 2100 ms later it has passed its 2016 ms end and the
        // second file plays again, each track adding two covers.
        button(screen, "Previous").performClick();
        track(screen, 6, "One", "Ann", "Blue", "1999");
        run(2100);
        track(screen, 8, "Two", "Bob", "Red", "2001");
        // The browser hands over all its rows: next reaches its folder, which can't be played.
        tapNotification(service, "Next");
        // The folder shows its name with empty tags and no red art, and it brings only one cover
        // broadcast.
        track(screen, 9, "Sub", "", "", "");
        assertTrue(shown(screen.findViewById(R.id.album_art)) != Color.RED);
        button(screen, "Previous").performClick();
        track(screen, 11, "Two", "Bob", "Red", "2001");

        // Stop from the notification also finishes the screen.
        tapNotification(service, "Stop");
        run(0);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aStreamSplitsItsTitleShowsItsLogoAndHasNoProgress() throws Exception {
        server = new Server();
        server.files.put("/logo.png", png(Color.BLUE));
        server.files.put("/live", new byte[16]);
        // As the playlist browser hands over its list: name, url and logo of each row.
        String[] list = {"Ann - Live Hits" + "SPLITTAG" + server.url("/live") + "SPLITTAG" + server.url("/logo.png")};
        AudioPlaySvc screen = Robolectric.buildActivity(AudioPlaySvc.class, new Intent().putExtra("PLIST", list)
                .putExtra("LURI", server.url("/logo.png")).putExtra("VTITLE", "Ann - Live Hits").putExtra("PLPOS", 0)).setup().get();
        List<String> progress = new ArrayList<>();
        LocalBroadcastManager.getInstance(screen).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Keeps every progress broadcast so the last one can be read after 2000 ms.
                progress.add(intent.getStringExtra("amedia-progress"));
            }
        }, new IntentFilter("amedia-progress"));
        Robolectric.buildService(AudioService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);

        waitFor(() -> shown(screen.findViewById(R.id.album_art)) == Color.BLUE);
        run(2000);
        // The title "Ann - Live Hits" is split at " - " into title Live Hits and artist Ann.
        assertEquals(Arrays.asList("Live Hits", "Ann", "", ""), tags(screen));
        // Position ms, length ms (0: unknown), position and length as text.
        String[] last = progress.get(progress.size() - 1).split("SPLITTAG");
        // Position is checked to within 300 ms of the 2000 ms that were run.
        assertEquals(2000, Integer.parseInt(last[0]), 300);
        assertEquals(Arrays.asList("0", "00:02", "00:00"), Arrays.asList(last).subList(1, 4));
        // With a length of 0 the seek bar is hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.mediacontroller_progress).getVisibility());
        assertEquals(Arrays.asList("Live Hits", "Ann"), notified().subList(0, 2));
    }
}

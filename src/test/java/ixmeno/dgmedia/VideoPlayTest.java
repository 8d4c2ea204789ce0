/*
 * Robolectric tests that start the two player activities, VideoPlay and MediaPlay, from intents
 * built the way a browser builds them, or from extras set by hand. Each test waits until the media
 * is open, either by a positive duration or by the buffering dialog closing. It then lets playback
 * run for a stated number of milliseconds and checks positions, controller texts, the result code
 * set on finishing, and the resume position saved in settings or in recent.dat. Settings written
 * through MainActivityTest.set carry over between the steps of one test.
 */
package ixmeno.dgmedia;

import static ixmeno.dgmedia.Players.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.PixelCopy;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import ixmeno.classes.MediaControl;
import ixmeno.functions.Files;
import ixmeno.functions.Settings;

/** The video player, started with the intent a browser builds; and MediaPlay, the older one. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

    /**
     * setup() takes the activity through create, start, resume and visible. Waiting for a positive
     * duration means the media has been opened, so position checks made right after this see the
     * start or the saved resume point.
     */
    static VideoPlay play(Intent intent) {
        VideoPlay video = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        waitFor(() -> video.getDuration() > 0);
        return video;
    }

    /**
     * The event goes straight to onKeyDown, so the boolean shows whether the player itself
     * consumed the key; the button and key cases below assert this.
     */
    static boolean key(Activity player, int code) {
        return player.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
    }

    /** With gestures on, a swipe shows its seek time, which fades 1.5 s after the touch. */
    static void swipeFades(Activity player) throws InterruptedException {
        // A down at x=10 followed by a move to x=400 is a 390 px horizontal drag.
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        player.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 400, 10, 0));
        View info = player.findViewById(R.id.player_overlay_info);
        assertEquals(View.VISIBLE, info.getVisibility());
        // 1800 ms is past the 1.5 s fade with 300 ms to spare; run(0) then lets the queued hide
        // take effect before the check.
        Thread.sleep(1800);
        run(0);
        assertEquals(View.INVISIBLE, info.getVisibility());
    }

    @Test
    public void playsFromTheLocalBrowser() throws Exception {
        File folder = dir("videos");
        mp4(new File(folder, "Holiday.Trip.mp4"), 60000);
        Intent intent = tapLocal(folder, "Holiday.Trip.mp4");
        assertEquals(VideoPlay.class.getName(), intent.getComponent().getClassName());
        // Only create() runs at first, so the buffering dialog can be caught while it is still
        // showing, before start and resume.
        ActivityController<VideoPlay> start = Robolectric.buildActivity(VideoPlay.class, intent).create();
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());
        assertEquals("Buffering...", shadowOf(buffering).getMessage().toString());
        VideoPlay video = start.start().resume().visible().get();
        waitFor(() -> !buffering.isShowing());

        run(5000);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(0);
        MediaControl controller = controller(video, R.id.videoSurfaceContainer);
        // The title drops the extension ("Holiday.Trip.mp4" becomes "Holiday.Trip"). 5000 ms
        // played shows as 00:05 and the 60000 ms length as 01:00.
        assertEquals(Arrays.asList("Holiday.Trip", "00:05", "01:00"), texts(controller));

        List<ImageButton> buttons = views(controller, ImageButton.class); // previous, play/pause, next, fullscreen
        buttons.get(1).performClick();
        run(3000);
        assertFalse(video.isPlaying());
        // After 3000 more ms the position is still about 5000 (within 300 ms), which shows the
        // click paused playback.
        assertEquals(5000, video.getCurrentPosition(), 300);
        key(video, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        run(0);
        assertTrue(video.isPlaying());

        SeekBar bar = views(controller, SeekBar.class).get(0);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
        // A drag is replayed through the bar's own listener. The seek lands only on stop-tracking,
        // so the progress is set between the two calls.
        drag.onStartTrackingTouch(bar);
        bar.setProgress(30000);
        drag.onStopTrackingTouch(bar);
        assertEquals(30000, video.getCurrentPosition(), 300);
        // Each D-pad step moves 10 s. Right goes from 30000 to 40000, and two lefts go from 40000
        // to 30000 to 20000.
        key(video, KeyEvent.KEYCODE_DPAD_RIGHT);
        assertEquals(40000, video.getCurrentPosition(), 300);
        key(video, KeyEvent.KEYCODE_DPAD_LEFT);
        key(video, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(20000, video.getCurrentPosition(), 300);

        // From 20000 ms, 40000 ms more reaches the 60000 ms end, so the player finishes with
        // RESULT_OK.
        run(40000);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());
    }

    @Test
    public void nextAndPreviousButtonsAndKeysReturnTheirCodes() throws Exception {
        File folder = dir("videos");
        mp4(new File(folder, "a.mp4"), 60000);
        Intent intent = tapLocal(folder, "a.mp4");
        // The controller's previous and next buttons, then keys.
        int[][] cases = {{0, PLAY_PREV}, {2, PLAY_NEXT}, {KeyEvent.KEYCODE_MEDIA_NEXT, PLAY_NEXT},
                {KeyEvent.KEYCODE_MEDIA_REWIND, PLAY_PREV}, {KeyEvent.KEYCODE_BACK, Activity.RESULT_CANCELED}};
        // Each case starts a fresh player, because each one ends in finishing.
        for (int[] c : cases) {
            VideoPlay video = play(intent);
            // First values below 3 are button indexes (0 previous, 2 next). The key codes used,
            // BACK (4), MEDIA_NEXT (87) and MEDIA_REWIND (89), are all above 2.
            if (c[0] < 3) {
                views(controller(video, R.id.videoSurfaceContainer), ImageButton.class).get(c[0]).performClick();
            } else {
                assertTrue(key(video, c[0]));
            }
            assertTrue(video.isFinishing());
            // Rewind returns PLAY_PREV like the previous button, and Back returns RESULT_CANCELED.
            assertEquals(c[1], shadowOf(video).getResultCode());
        }
    }

    @Test
    public void mediaThatCannotBeOpenedShowsItsToastAndCancels() throws Exception {
        // The same three extras a browser sets, with a path that does not exist.
        Intent intent = new Intent().putExtra("VURI", "file:///nowhere/Lost.Film.mkv")
                .putExtra("VTITLE", "Lost.Film.mkv").putExtra("VMODE", "LocalFiles");
        VideoPlay video = Robolectric.buildActivity(VideoPlay.class, intent).setup().get();
        waitFor(video::isFinishing);
        // The toast names the title without its ".mkv" extension.
        assertEquals("Unable to open Lost.Film", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(video).getResultCode());
    }

    @Test
    public void menuTurnsSubtitlesOffAndOnAndTheSettingsPickTheAspect() throws Exception {
        File folder = dir("videos");
        mp4(new File(folder, "a.mp4"), 60000);
        // Gestures must be on for the swipe to show its seek time.
        MainActivityTest.set("ENABLEGEST", true);
        VideoPlay video = play(tapLocal(folder, "a.mp4"));
        swipeFades(video);
        assertTrue(key(video, KeyEvent.KEYCODE_MENU));
        Dialog options = ShadowDialog.getLatestDialog();
        CheckBox subtitles = options.findViewById(R.id.dlgcheck1);
        assertTrue(subtitles.isChecked());
        subtitles.performClick();
        // The two reads use opposite defaults, so each assertion passes only if the click really
        // stored the value.
        assertTrue(Settings.GetSetting(video, "DISABLESUBS", false));
        subtitles.performClick();
        assertFalse(Settings.GetSetting(video, "DISABLESUBS", true));

        // A renderer reports a 4:3 picture; the frame is sized to the aspect the settings pick.
        video.onNewVideoLayout(null, 640, 480, 640, 480, 1, 1);
        ViewGroup.LayoutParams frame = video.findViewById(R.id.videoSurfaceContainer).getLayoutParams();
        // With the default settings the 4:3 picture is framed at 320 by 240.
        assertEquals(Arrays.asList(320, 240), Arrays.asList(frame.width, frame.height));
        MainActivityTest.set("VIEWTYPE", "16:9");
        // onConfigurationChanged reapplies the settings. Choosing 16:9 alone leaves the frame at
        // 4:3.
        video.onConfigurationChanged(video.getResources().getConfiguration());
        assertEquals(Arrays.asList(320, 240), Arrays.asList(frame.width, frame.height));
        MainActivityTest.set("STRETCH", true);
        video.onConfigurationChanged(video.getResources().getConfiguration());
        // With STRETCH on, 16:9 applies: 320 wide gives 320 * 9 / 16 = 180 high.
        assertEquals(Arrays.asList(320, 180), Arrays.asList(frame.width, frame.height));
        MainActivityTest.set("VIEWTYPE", "FILL");
        video.onConfigurationChanged(video.getResources().getConfiguration());
        // FILL follows neither the picture's 4:3 nor 16:9, so the height no longer comes from the
        // width.
        assertEquals(Arrays.asList(320, 470), Arrays.asList(frame.width, frame.height));
    }

    @Test
    public void aFileLeftPartWayResumesAfterAPauseAndNextTime() throws Exception {
        File folder = dir("videos");
        mp4(new File(folder, "a.mp4"), 60000);
        mp4(new File(folder, "b.mp4"), 60000);
        Intent intent = tapLocal(folder, "a.mp4");
        ActivityController<VideoPlay> first = Robolectric.buildActivity(VideoPlay.class, intent).setup();
        waitFor(() -> first.get().getDuration() > 0);
        run(20000);
        // Another app comes in front, then the player is back: it goes on 2 s before where it was.
        first.pause().stop().restart().start().resume();
        waitFor(() -> first.get().getDuration() > 0);
        // The player had reached 20000 ms and goes on 2 s earlier, at 18000.
        assertEquals(18000, first.get().getCurrentPosition(), 300);
        // 18000 + 4000 puts the player near 22000 ms when Back is pressed.
        run(4000);
        key(first.get(), KeyEvent.KEYCODE_BACK);
        first.pause().stop().destroy();

        // The next start resumes 2 s before the 22000 ms where Back left it, at 20000. b.mp4 was
        // never played, so it starts at 0; saved positions are kept per file.
        assertEquals(20000, play(intent).getCurrentPosition(), 300);
        assertEquals(0, play(tapLocal(folder, "b.mp4")).getCurrentPosition(), 300);

        // Watched from there to its end, it starts from its beginning next time.
        ActivityController<VideoPlay> last = Robolectric.buildActivity(VideoPlay.class, intent).setup();
        waitFor(() -> last.get().getDuration() > 0);
        // Resumed at 20000, 40000 ms more reaches the 60000 ms end, which clears the saved point.
        run(40000);
        last.pause().stop().destroy();
        assertEquals(0, play(intent).getCurrentPosition(), 300);
    }

    /** Robolectric's SurfaceView has no Surface; copying a device's, where the stand-in draws nothing, gives no data. */
    @Implements(PixelCopy.class)
    public static class NoFrame {
        @Implementation
        protected static void request(Surface source, Bitmap dest, PixelCopy.OnPixelCopyFinishedListener listener, Handler handler) {
            handler.post(() -> listener.onPixelCopyFinished(PixelCopy.ERROR_SOURCE_NO_DATA));
        }
    }

    @Test
    @Config(shadows = NoFrame.class)
    public void anSmbFileStartsAtItsTimeAndAPauseKeepsItInTheRecentList() throws Exception {
        mp4(new File(MediaSelectorSmbTest.folder("i8video"), "Trip.mp4"), 60000);
        String url = "smb://127.0.0.2/share/i8video/Trip.mp4";
        // As the SMB browser resumes an entry of its recent list.
        VideoPlay video = play(new Intent().putExtra("VURI", url).putExtra("VTITLE", "Trip.mp4")
                .putExtra("VMODE", "SmbFiles").putExtra("VTIME", "15000"));
        // VTIME is passed as a string and is taken as the start in milliseconds.
        assertEquals(15000, video.getCurrentPosition(), 300);
        run(5000);
        video.pause();
        run(0);
        // recent.dat holds entries split by "SPLITTAG", each with fields split by "[t]". The first
        // entry's fields are the URL and then the time.
        String[] saved = Files.readFile(video.getCacheDir() + "/recent.dat").split("SPLITTAG")[0].split("\\[t]");
        assertEquals(url, saved[0]);
        // 15000 + 5000 played gives 20000, saved 2 s back as 18000.
        assertEquals(18000, Integer.parseInt(saved[1]), 300);
    }

    @Test
    public void theOlderPlayerPlaysWhatTheOlderSmbBrowserHandsIt() throws Exception {
        mp4(new File(MediaSelectorSmbTest.folder("i8video"), "Old.Film.mp4"), 20000);
        ActivityController<MediaSelector> browser = Robolectric.buildActivity(MediaSelector.class,
                new Intent().putExtra("DIR", "smb://127.0.0.2/share/i8video/")).setup();
        // tap waits until the browser's listing has entries before picking the file.
        Intent intent = tap(browser, () -> browser.get().listMax > 0, "Old.Film.mp4");
        MainActivityTest.set("ENABLEGEST", true);
        MediaPlay video = Robolectric.buildActivity(MediaPlay.class, intent).setup().get();
        ProgressDialog buffering = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Buffering...", shadowOf(buffering).getMessage().toString());
        waitFor(() -> !buffering.isShowing());
        run(3000);
        video.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        run(0);
        assertEquals(Arrays.asList("Old.Film", "00:03", "00:20"), texts(controller(video, R.id.videoSurfaceContainer)));
        swipeFades(video);
        // 3000 + 17000 reaches the 20000 ms length.
        run(17000);
        assertTrue(video.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(video).getResultCode());

        // Left part-way before, then played to its end, it starts from its beginning next time.
        MainActivityTest.set("LASTPLAY", "Old.Film.mp4");
        // LASTPLAY naming this file together with LASTTIME 15000 sets up a part-way resume.
        Tools.SaveSetting(video, "LASTTIME", 15000);
        ActivityController<MediaPlay> again = Robolectric.buildActivity(MediaPlay.class, intent).setup();
        waitFor(() -> again.get().getDuration() > 0);
        // 15000 + 5100 = 20100, just past the 20000 ms length, so playback reaches its end.
        run(5100);
        again.pause().stop().destroy();
        // The -1 default shows that 0 was actually written when the end was reached.
        assertEquals(0, Tools.GetSetting(video, "LASTTIME", -1));
    }

    @After
    public void deleteSmbFolder() {
        MediaSelectorSmbTest.delete(new File(MediaSelectorSmbTest.SHARE, "i8video"));
    }
}

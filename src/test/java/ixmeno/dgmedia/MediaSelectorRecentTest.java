package ixmeno.dgmedia;

import static ixmeno.dgmedia.MediaSelectorSmbTest.click;
import static ixmeno.dgmedia.MediaSelectorSmbTest.longClick;
import static ixmeno.dgmedia.MediaSelectorSmbTest.names;
import static ixmeno.dgmedia.MediaSelectorSmbTest.settle;
import static ixmeno.dgmedia.MediaSelectorSmbTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ixmeno.functions.Files;
import ixmeno.functions.Uncategorised;

/** "Continue watching", with the user dguser / dgpass of .ci/samba. */
@RunWith(RobolectricTestRunner.class)
public class MediaSelectorRecentTest {

    static final String ROOT = "smb://dguser:dgpass@127.0.0.2/";
    static final String DIR = ROOT + "share/smbrecent/";

    final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void makeFolder() throws Exception {
        MediaSelectorSmbTest.mp4(new File(MediaSelectorSmbTest.folder("smbrecent"), "movie.mp4"), 60000);
        MainActivityTest.set("SMBHOST", "127.0.0.2");
        MainActivityTest.set("SMBUSER", "dguser");
        MainActivityTest.set("SMBPASS", "dgpass");
    }

    @After
    public void destroyScreens() {
        for (ActivityController<?> c : opened) c.destroy();
    }

    ActivityController<? extends Activity> build(Intent intent) throws Exception {
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
        opened.add(c);
        settle();
        return c;
    }

    /** A screen that finished is destroyed, as the system does once the next one shows. */
    void close(ActivityController<?> c) {
        c.destroy();
        opened.remove(c);
    }

    /** Runs the player until the libVLC stand-in has opened the file, then for a few seconds more. */
    static void play() throws Exception {
        Dialog buffering = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 300 && buffering.isShowing(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        assertFalse("still buffering", buffering.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
    }

    static long time(VideoPlay video) {
        return ((org.videolan.libvlc.MediaPlayer) ReflectionHelpers.getField(video, "mMediaPlayer")).getTime();
    }

    @Test
    public void leftPartWayAVideoResumesFromTheShareRoot() throws Exception {
        ActivityController<? extends Activity> browser = build(MainActivityTest.click(MainActivityTest.home(), R.id.serverButton));
        MediaSelectorSmb smb = (MediaSelectorSmb) browser.get();
        click(smb.getListView(), "share");
        click(smb.getListView(), "smbrecent");
        click(smb.getListView(), "movie.mp4");
        Intent playing = started(smb).intent;
        ActivityController<? extends Activity> player = build(playing);
        VideoPlay video = (VideoPlay) player.get();
        play();
        // Robolectric's SurfaceView has no Surface: the player's thumbnail is taken from its window.
        final SurfaceHolder holder = ReflectionHelpers.getField(video, "holder");
        final Surface window = ReflectionHelpers.getField(video.getWindow().getDecorView().getViewRootImpl(), "mSurface");
        ReflectionHelpers.setField(video, "holder", Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{SurfaceHolder.class},
                (proxy, method, args) -> method.getName().equals("getSurface") ? window : method.invoke(holder, args)));
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(smb).receiveResult(playing, shadowOf(video).getResultCode(), null);
        close(player);
        String saved = Files.readFile(smb.getCacheDir() + "/recent.dat");
        assertTrue(saved, saved.startsWith(DIR + "movie.mp4[t]"));
        String ms = saved.split("\\[t]")[1].split("SPLITTAG")[0];

        smb.onBackPressed();
        settle();
        smb.onBackPressed();
        settle();
        assertEquals("Continue Watching", names(smb.getListView()).get(0));
        click(smb.getListView(), "Continue Watching");
        assertTrue(smb.isFinishing());
        ActivityController<? extends Activity> list = build(started(smb).intent);
        close(browser);
        MediaSelectorRecent recent = (MediaSelectorRecent) list.get();
        assertEquals("Continue watching", ((TextView) recent.findViewById(R.id.txtPath)).getText().toString());
        assertEquals(Arrays.asList("movie.mp4"), names(recent.getListView()));

        click(recent.getListView(), "movie.mp4");
        Intent folder = started(recent).intent;
        assertEquals(DIR, folder.getStringExtra("DIR"));
        smb = (MediaSelectorSmb) build(folder).get();
        close(list);
        Intent resume = started(smb).intent;
        assertEquals(DIR + "movie.mp4", resume.getStringExtra("VURI"));
        assertEquals(ms, resume.getStringExtra("VTIME"));
        assertFalse(new File(smb.getCacheDir(), "recent.dat").exists());
        video = (VideoPlay) build(resume).get();
        play();
        assertTrue(time(video) >= Long.parseLong(ms) + 5000);

        // Once played, the resume is over: going up and back in plays nothing by itself.
        shadowOf(smb).receiveResult(resume, Activity.RESULT_CANCELED, null);
        smb.onBackPressed();
        settle();
        click(smb.getListView(), "smbrecent");
        assertNull(started(smb));
    }

    @Test
    public void entriesAreRemovedAllFromTheRootOrOneByOne() throws Exception {
        Set<Thread> before = new HashSet<>(Thread.getAllStackTraces().keySet());
        Context app = RuntimeEnvironment.getApplication();
        Files.saveRecentList(app, DIR + "movie.mp4", "7000");
        MediaSelectorSmb smb = (MediaSelectorSmb) build(new Intent(app, MediaSelectorSmb.class).putExtra("DIR", ROOT)).get();
        longClick(smb.getListView(), "Continue Watching");
        Dialog clear = ShadowDialog.getLatestDialog();
        assertEquals("Clear all watch history?", ((TextView) clear.findViewById(R.id.txtName)).getText().toString());
        clear.findViewById(R.id.btndel).performClick();
        settle();
        assertFalse(names(smb.getListView()).contains("Continue Watching"));
        assertFalse(new File(smb.getCacheDir(), "recent.dat").exists());
        // The reload after Clear left no screen saver timer behind.
        destroyScreens();
        opened.clear();
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (before.contains(t) || !t.getName().startsWith("Timer-")) continue;
            t.join(2000);
            assertFalse(t.getName(), t.isAlive());
        }

        // A name with a multi-byte character, as VideoPlay saves it.
        Files.saveRecentList(app, DIR + "Caf\u00e9.mp4", "7000");
        Files.saveRecentList(app, DIR + "other.mp4", "9000");
        MediaSelectorRecent recent = (MediaSelectorRecent) build(new Intent(app, MediaSelectorRecent.class)).get();
        assertEquals(Arrays.asList("other.mp4", "Caf\u00e9.mp4"), names(recent.getListView()));
        // A row reused for other.mp4 while Caf\u00e9.mp4's cached frame still loads keeps other.mp4's icon.
        Files.saveBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888), app.getCacheDir() + "/" + Uncategorised.md5(DIR + "Caf\u00e9.mp4"));
        View row = recent.getListView().getChildAt(1);
        recent.getListView().getAdapter().getView(1, row, recent.getListView());
        recent.getListView().getAdapter().getView(0, row, recent.getListView());
        settle();
        assertSame(recent.listItems[0].icon, ((ImageView) row.findViewById(R.id.logo)).getDrawable());
        for (String name : new String[]{"Caf\u00e9.mp4", "other.mp4"}) {
            longClick(recent.getListView(), name);
            Dialog remove = ShadowDialog.getLatestDialog();
            assertEquals(name, ((TextView) remove.findViewById(R.id.txtName)).getText().toString());
            remove.findViewById(R.id.btndel).performClick();
        }
        assertEquals(Arrays.asList(), names(recent.getListView()));
        recent.onBackPressed();
        Intent root = started(recent).intent;
        assertEquals(ROOT, root.getStringExtra("DIR"));
        smb = (MediaSelectorSmb) build(root).get();
        assertFalse(names(smb.getListView()).contains("Continue Watching"));
    }
}

/*
 * Checks that the two media browsers open a screen saver when their idle timer task runs, and that
 * the saver redraws and then closes on a key. Each test builds a browser with Robolectric and runs
 * its timer task directly. It then reads the started intent and request code through the shadow
 * activity and builds the saver from that intent. Finally it feeds a cancelled result back to the
 * browser and checks that a new idle timer exists. The browsers are kept in fields so the @After
 * method can reach whichever one the test built.
 */
package ixmeno.dgmedia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.Timer;

import ixmeno.views.IdleView;

/**
 * A browser left idle opens the screen saver; a key closes it. The browsers' idle timer fires after
 * 2 minutes of real time, so the tests run its task themselves, as the timer would.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenSaverTest {
    /**
     * Set only by the test that builds this browser and left null otherwise, which stopTimers
     * checks.
     */
    private MediaSelectorLocal local;
    private MediaSelector old;

    @After
    public void stopTimers() {
        // Runs after every test; each null check skips the browser that the test did not build.
        if (local != null) local.stoptimertask1();
        if (old != null) old.stoptimertask1();
    }

    /**
     * Takes the next activity the browser started for a result and asserts that it targets the
     * given screen class with request code 5198. It returns the start so the caller can build the
     * saver from its intent and send a result back.
     */
    static ShadowActivity.IntentForResult started(Activity browser, Class<?> screen) {
        ShadowActivity.IntentForResult saver = shadowOf(browser).getNextStartedActivityForResult();
        assertEquals(screen.getName(), saver.intent.getComponent().getClassName());
        assertEquals(5198, saver.requestCode);
        return saver;
    }

    /** The screen redraws its IdleView every 5 s until a key closes it. */
    static void drawsUntilAKey(Activity saver, int action) throws InterruptedException {
        // The saver's IdleView is expected to be the first child of its ss_layout container.
        View idle = ((ViewGroup) saver.findViewById(R.id.ss_layout)).getChildAt(0);
        assertTrue(idle instanceof IdleView);
        // Clears the invalidate flag so that only a redraw after this point counts.
        shadowOf(idle).clearWasInvalidated();
        // Waits up to 8 s of real time, which is more than one 5 s redraw period. Main looper
        // tasks run every 100 ms so that posted redraws get handled.
        long deadline = System.currentTimeMillis() + 8000;
        while (!shadowOf(idle).wasInvalidated() && System.currentTimeMillis() < deadline) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(shadowOf(idle).wasInvalidated());
        // The new browser's saver is checked with ACTION_DOWN and the older screen with ACTION_UP,
        // so both key phases are covered.
        saver.dispatchKeyEvent(new KeyEvent(action, KeyEvent.KEYCODE_DPAD_CENTER));
        assertTrue(saver.isFinishing());
    }

    @Test
    public void idleBrowserOpensTheScreenSaverAndAKeyClosesIt() throws Exception {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "media");
        dir.mkdirs();
        new File(dir, "clip.mp4").createNewFile();
        // The folder holds one empty .mp4 file, and the browser gets the folder's path in the DIR
        // extra.
        local = Robolectric.buildActivity(MediaSelectorLocal.class, new Intent().putExtra("DIR", dir.getPath()))
                .setup().get();
        Timer timer = local.timer1;
        assertNotNull(timer);
        // A touch at (10, 10) on the list must replace timer1 with a new Timer object.
        local.getListView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertNotSame(timer, local.timer1); // a touch starts the 2 minutes again

        // The idle task is run directly, with no 2 minute wait. Afterwards the browser must have
        // cleared timer1 and started the saver.
        local.timerTask1.run();
        assertNull(local.timer1);
        ShadowActivity.IntentForResult saver = started(local, ScreenSaverActivity.class);
        drawsUntilAKey(Robolectric.buildActivity(ScreenSaverActivity.class, saver.intent).setup().get(),
                KeyEvent.ACTION_DOWN);
        // A cancelled result from the saver must make the browser create timer1 again.
        shadowOf(local).receiveResult(saver.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(local.timer1); // idle timing starts again
    }

    @Test
    public void olderSmbBrowserOpensTheIdleScreen() throws Exception {
        old = Robolectric.buildActivity(MediaSelector.class, new Intent().putExtra("DIR", "smb://127.0.0.2/share/"))
                .setup().get();
        assertNotNull(old.timer1);
        old.timerTask1.run();
        ShadowActivity.IntentForResult saver = started(old, IdleScreen.class);
        drawsUntilAKey(Robolectric.buildActivity(IdleScreen.class, saver.intent).setup().get(), KeyEvent.ACTION_UP);
        shadowOf(old).receiveResult(saver.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(old.timer1);
    }
}

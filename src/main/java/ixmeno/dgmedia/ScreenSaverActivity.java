/*
 * Shows an IdleView on the screen_saver layout and asks it to redraw every five seconds from a
 * Timer. Any key event ends the screen. onCreate starts the timer last, and both dispatchKeyEvent
 * and onDestroy cancel it.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import ixmeno.views.IdleView;

public class ScreenSaverActivity extends Activity {
    IdleView idleView;
    private Timer timer;
    private TimerTask timerTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Any failure while building the view is swallowed; if it happens before startTimer, no
        // redraws are scheduled.
        try {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.screen_saver);
            RelativeLayout relativeLayout = findViewById(R.id.ss_layout);
            idleView = new IdleView(this);
            relativeLayout.addView(idleView);
            startTimer();
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stoptimertask();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        stoptimertask();
        finish();
        return super.dispatchKeyEvent(event);
    }

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first redraw comes after 5000 ms, then one every 5000 ms.
        timer.schedule(timerTask, 5000, 5000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                try {
                    // The task runs on the Timer's own thread, so invalidate is posted to the UI
                    // thread, where view calls must happen.
                    ScreenSaverActivity.this.runOnUiThread(new Runnable() {
                        public void run() {
                            idleView.invalidate();
                        }
                    });
                } catch (Exception ignored) { }
            }
        };
    }

    public void stoptimertask() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }
}

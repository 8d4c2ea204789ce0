/*
 * Screen-saver activity that puts an IdleView into its layout and has a Timer redraw it every five
 * seconds. The timer thread cannot touch views, so each tick posts invalidate() onto the UI
 * thread. Any key event stops the timer and closes the screen.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.RelativeLayout;

import ixmeno.views.IdleView;

import java.util.Timer;
import java.util.TimerTask;

public class IdleScreen extends Activity {

    IdleView idleView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.screen_saver);


        RelativeLayout layout = findViewById(R.id.ss_layout);
        idleView = new IdleView(this);
        layout.addView(idleView);
        // Started after the view is added, because every timer tick uses idleView.
        startTimer();


    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling here stops ticks from posting redraws for a destroyed activity.
        stoptimertask();
        finish();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Every key closes the screen, and the event is still passed on to super.
        stoptimertask();
        finish();
        return super.dispatchKeyEvent(event);

    }


    private Timer timer;
    private TimerTask timerTask;

    public void startTimer() {
        timer = new Timer();
        initializeTimerTask();
        // The first redraw comes after 5000 ms, then one every 5000 ms, on the Timer's own
        // background thread.
        timer.schedule(timerTask, 5000, 5000);
    }

    public void initializeTimerTask() {
        timerTask = new TimerTask() {
            public void run() {


                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        idleView.invalidate();


                    }
                });
            }


        };
    }

    public void stoptimertask() {

        // The null check makes repeated calls harmless; a key press followed by onDestroy calls
        // this twice.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}

/*
 * Shows an about screen with no title bar from a layout resource. It closes when the secondary
 * mouse button is pressed, checked both while the touch is dispatched and in the activity's own
 * touch handler.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.os.Bundle;
import android.view.MotionEvent;

public class AboutActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView or Android throws, so this call
        // has to stay first.
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);    
        setContentView(R.layout.activity_about);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
       
    
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // A secondary (right) mouse button press closes the screen
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(event.getButtonState()==MotionEvent.BUTTON_SECONDARY){
                finish();
                return false;
            }
        }
        return super.onTouchEvent(event);
    }


    /**
     * Runs before child views see the event, so a right click closes the screen even over a view
     * that would consume it. The equality test fires only when the secondary button is the sole
     * button held.
     */
    @Override
    public boolean dispatchTouchEvent (MotionEvent event){
        if(event.getAction()==MotionEvent.ACTION_DOWN){
            if(event.getButtonState()==MotionEvent.BUTTON_SECONDARY){
                finish();
                return false;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}

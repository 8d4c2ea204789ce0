/*
 * Full-screen colour test. The layout background starts white, and each release of d-pad left or
 * right, or each finger lift, steps to the next solid colour. D-pad up and down change that
 * colour's alpha in fixed steps. The fields red, green, blue and brightness keep the current
 * colour between calls, and every draw method repaints the background from all four.
 */
package ixmeno.dgmedia;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;
import android.widget.RelativeLayout;

public class ScreenTestActivity extends Activity {
    
    /**
     * Starts at 2, so the first step after the initial white shows red.
     */
    int nextColor = 2;
    int red;
    int green;
    int blue;
    /**
     * Used as the alpha channel, one of 50, 100, 150, 200 or 255; lower values make the colour
     * more transparent rather than darker.
     */
    int brightness = 255;
    RelativeLayout relativeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.screen_saver);
        relativeLayout = findViewById(R.id.ss_layout);
        
        // red, green and blue are still 0 here. An up or down press before any colour step
        // therefore paints black; for example, down at 255 gives argb(200,0,0,0).
        relativeLayout.setBackgroundColor(Color.rgb(255,255,255));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    
    /**
     * Cycles through red, green, blue, black, yellow, white and back to red. Any nextColor outside
     * 1 to 5 shows yellow and resets nextColor to 1.
     */
    public void  drawScreen() {
        // Each case sets the colour and advances the counter. From 2 the cycle runs red, green,
        // blue, black, then 6 falls to the default for yellow and resets to 1, which shows white.
        switch(nextColor) {
            case 1:
                red = 255;
                green = 255;
                blue = 255;
                nextColor++;
                break;
            case 2:
                red = 255;
                green = 0;
                blue = 0;
                nextColor++;
                break;
            case 3:
                red = 0;
                green = 255;
                blue = 0;
                nextColor++;
                break;
            case 4:
                red = 0;
                green = 0;
                blue = 255;
                nextColor++;
                break;
            case 5:
                red = 0;
                green = 0;
                blue = 0;
                nextColor++;
                break;
            default:
                red = 255;
                green = 255;
                blue = 0;
                nextColor = 1;
                break;
        }
        relativeLayout.setBackgroundColor(Color.argb(brightness,red,green,blue));
    }
    
    public void drawBrightDown() {
        // Steps 255, 200, 150, 100, 50. At 50, or at any unlisted value, brightness stays the same
        // and the colour is only repainted.
        switch(brightness) {
            case 100:
                brightness = 50;
                break;
            case 150:
                brightness = 100;
                break;
            case 200:
                brightness = 150;
                break;
            case 255:
                brightness = 200;
                break;
            default:
                break;
        }
        relativeLayout.setBackgroundColor(Color.argb(brightness,red,green,blue));
    }
    
    public void drawBrightUp() {
        // Reverses drawBrightDown; at 255 a press only repaints.
        switch(brightness) {
            case 50:
                brightness = 100;
                break;
            case 100:
                brightness = 150;
                break;
            case 150:
                brightness = 200;
                break;
            case 200:
                brightness = 255;
                break;
            default:
                break;
        }
        relativeLayout.setBackgroundColor(Color.argb(brightness,red,green,blue));
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Acts on key release, so holding a key changes the screen once. Left and right both step
        // forward; there is no backward step.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                drawScreen();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                drawScreen();
                return true;
            case KeyEvent.KEYCODE_DPAD_UP:
                drawBrightUp();
                return true;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                drawBrightDown();
                return true;
            default:
                return super.onKeyUp(keyCode, event);
        }
    } 
    
    /**
     * Only the finger lift steps the colour, so one tap gives one step.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                drawScreen();
                break;
            default:
                break;
        }
        return false;
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}

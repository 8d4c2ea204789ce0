/*
 * Draws a screen-saver frame: a black background, the current time as HH:mm and the application
 * label under it, placed as one block at a random spot inside the view on each onDraw. The
 * constructor sets the two text sizes scaled by screen density and reads the label once. onDraw
 * measures both strings, works out the block's size and picks offsets that keep the block on
 * screen when it fits. The view never invalidates itself, so the block only moves when something
 * else asks for a redraw.
 */
package ixmeno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

/**
 * Screen-saver view: a black screen with the time and the app's name, drawn at a new random
 * place on every redraw so nothing stays lit in one spot.
 */
public class IdleView extends View {
    private final Paint clockPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint namePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final SimpleDateFormat clockFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    private final String appName;

    public IdleView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        clockPaint.setColor(Color.GRAY);
        // Sizes are in dp: on a density of 2.0 the clock is 80 px tall text and the name 32 px.
        clockPaint.setTextSize(40 * density);
        namePaint.setColor(Color.DKGRAY);
        namePaint.setTextSize(16 * density);
        appName = context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.BLACK);

        String clock = clockFormat.format(new Date());
        Rect clockBounds = new Rect();
        clockPaint.getTextBounds(clock, 0, clock.length(), clockBounds);
        Rect nameBounds = new Rect();
        namePaint.getTextBounds(appName, 0, appName.length(), nameBounds);

        int blockWidth = Math.max(clockBounds.width(), nameBounds.width());
        // The gap between the lines is half the name's height, so it grows with the text size.
        int gap = nameBounds.height() / 2;
        int blockHeight = clockBounds.height() + gap + nameBounds.height();

        // nextInt needs a bound above zero; if the block is as wide as the view or wider the bound
        // becomes 1 and x is always 0. With a 1080 px view and a 300 px block, x falls in 0..779.
        int x = random.nextInt(Math.max(1, getWidth() - blockWidth));
        int y = random.nextInt(Math.max(1, getHeight() - blockHeight));

        // getTextBounds measures from the baseline origin, so top is negative; subtracting left
        // and top puts the text's top-left corner exactly at (x, y).
        canvas.drawText(clock, x - clockBounds.left, y - clockBounds.top, clockPaint);
        // The name's top sits one clock height plus the gap below y, matching the blockHeight used
        // to choose y.
        canvas.drawText(appName, x - nameBounds.left, y + clockBounds.height() + gap - nameBounds.top, namePaint);
    }
}

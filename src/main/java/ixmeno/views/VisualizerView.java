/*
 * Keeps the latest sample array handed to updateVisualizer and, on each draw, joins its samples
 * into one polyline that spans the view from left to right edge. updateVisualizer only stores the
 * array reference and invalidates, so the array is read later in onDraw; changing its contents in
 * between changes what is drawn.
 */
package ixmeno.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Draws the last waveform capture of an audio Visualizer as a line across the view. The bytes
 * are unsigned 8-bit samples, 128 being silence (the middle line).
 */
public class VisualizerView extends View {
    private byte[] mBytes;
    private final Path mPath = new Path();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public VisualizerView(Context context) {
        super(context);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(2f * getResources().getDisplayMetrics().density);
        mPaint.setColor(Color.rgb(0, 128, 255));
    }

    public void updateVisualizer(byte[] bytes) {
        mBytes = bytes;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // A single sample cannot form a line and would make the x step below divide by zero.
        if (mBytes == null || mBytes.length < 2) return;
        float width = getWidth();
        float height = getHeight();
        mPath.reset();
        for (int i = 0; i < mBytes.length; i++) {
            // The first sample lands at x 0 and the last at the full width: 5 samples on 400 px
            // give x 0, 100, 200, 300, 400.
            float x = width * i / (mBytes.length - 1);
            // Masking reads the byte as 0..255; 255 maps to the top edge and 0 to the bottom. On a
            // 200 px view, 128 gives 200 - 200*128/255 ≈ 99.6, about the middle.
            float y = height - height * (mBytes[i] & 0xFF) / 255f;
            if (i == 0) {
                mPath.moveTo(x, y);
            } else {
                mPath.lineTo(x, y);
            }
        }
        canvas.drawPath(mPath, mPaint);
    }
}

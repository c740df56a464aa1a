// Stands in for io.gresse.hugo.vumeterlibrary.VuMeterView (no registry serves it): an equalizer of
// bouncing bars in the theme's accent colour, started by resume and stopped by stop.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import java.util.Random;

public class VuMeterView extends View {
    private static final int BLOCKS = 3;
    private static final float SPEED = 0.08f;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Random random = new Random();
    private final float[] heights = new float[BLOCKS];
    private final float[] targets = new float[BLOCKS];
    private boolean playing;

    public VuMeterView(Context context) {
        this(context, null);
    }

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(new int[] {android.R.attr.colorAccent});
        paint.setColor(a.getColor(0, 0xFF000000));
        a.recycle();
        for (int i = 0; i < BLOCKS; i++) heights[i] = targets[i] = 0.1f;
    }

    /** Starts the bars bouncing; without animation they jump to their first heights at once. */
    public void resume(boolean withAnimation) {
        playing = true;
        for (int i = 0; i < BLOCKS; i++) {
            targets[i] = 0.1f + 0.9f * random.nextFloat();
            if (!withAnimation) heights[i] = targets[i];
        }
        invalidate();
    }

    /** Lets the bars fall to rest, gradually with animation, at once without. */
    public void stop(boolean withAnimation) {
        playing = false;
        for (int i = 0; i < BLOCKS; i++) {
            targets[i] = 0.1f;
            if (!withAnimation) heights[i] = targets[i];
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth() - getPaddingLeft() - getPaddingRight();
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        float block = w / (BLOCKS * 2f - 1);
        boolean moving = false;
        for (int i = 0; i < BLOCKS; i++) {
            float diff = targets[i] - heights[i];
            if (Math.abs(diff) <= SPEED) {
                heights[i] = targets[i];
                if (playing) targets[i] = 0.1f + 0.9f * random.nextFloat();
            } else {
                heights[i] += Math.signum(diff) * SPEED;
            }
            moving |= heights[i] != targets[i];
            float left = getPaddingLeft() + i * 2 * block;
            float bottom = getPaddingTop() + h;
            canvas.drawRect(left, bottom - heights[i] * h, left + block, bottom, paint);
        }
        if (moving) postInvalidateOnAnimation();
    }
}

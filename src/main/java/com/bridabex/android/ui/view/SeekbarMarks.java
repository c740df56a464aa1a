/*
 * Seek bar that draws vertical marker lines at chosen values along its track. addMark stores each
 * value together with its x position, and setMax recomputes every position when the maximum
 * changes. onMeasure places the lines in the middle quarter of the view's height, and onDraw draws
 * them only while marks are visible.
 */
package com.bridabex.android.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.bridabex.android.R;
import com.bridabex.android.helper.ViewUtilsKt;
import com.bridabex.android.DensityUtilsKt;

import java.util.ArrayList;

public class SeekbarMarks extends AppCompatSeekBar {

    Paint paint = new Paint();
    long duration;
    boolean marksVisible;
    ArrayList<Long> markValues = new ArrayList<>();
    ArrayList<Float> markXPositions = new ArrayList<>();

    Float lineTop;
    Float lineBottom;

    public SeekbarMarks(Context context) {
        super(context);
        initPaint();
    }

    public SeekbarMarks(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    private void initPaint() {
        // Makes sure onDraw is invoked, so the marks get painted over the bar.
        setWillNotDraw(false);
        paint.setColor(ViewUtilsKt.getColorResource(getContext(), R.color.blue));
        paint.setStrokeWidth(DensityUtilsKt.dpToPx(3));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (marksVisible) {
            for (Float markPosition : markXPositions) {
                // lineTop and lineBottom come from onMeasure, so drawing relies on a measure pass
                // having run first.
                canvas.drawLine(markPosition, lineTop, markPosition, lineBottom, paint);
            }
        }
    }

    @Override
    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = resolveSizeAndState(getPaddingLeft() + getPaddingRight() + getSuggestedMinimumWidth(), widthMeasureSpec, 1);
        int h = resolveSizeAndState(getPaddingTop() + getPaddingBottom() + getSuggestedMinimumHeight(), heightMeasureSpec, 1);
        // Centres the lines on the middle quarter of the height: for h = 80, lineTop is 30 and
        // lineBottom is 50.
        lineTop = h * 0.375f;
        lineBottom = lineTop + (h * 0.25f);
        setMeasuredDimension(w, h);
    }

    @Override
    public synchronized void setMax(int max) {
        // The comparison must happen before super.setMax, because after it getMax already returns
        // the new value.
        boolean isDifferentMax = max != getMax();
        super.setMax(max);
        // setMax can run from the superclass constructor before these field initializers have
        // assigned the lists, so they may still be null.
        if (isDifferentMax && markXPositions != null && markValues != null) {
            markXPositions.clear();
            // recompute new positions
            for (Long value : markValues) {
                markXPositions.add(getMarkPosition(value));
            }
            invalidate();
        }
    }

    @Override
    public void setWillNotDraw(boolean willNotDraw) {
        super.setWillNotDraw(willNotDraw);
    }

    public float getMarkPosition(Long markValue) {
        // Maps a value onto the padded track: max 100, value 25, width 300, paddings 10 and 10
        // give 10 + 0.25 × 280 = 80. Before layout getWidth is 0, so such a mark sits at the left
        // padding.
        float coefficient = ((float)markValue) / ((float) getMax());
        float letterPadding = getWidth() - getPaddingLeft() - getPaddingRight();
        return getPaddingLeft() + coefficient * letterPadding;
    }

    public void addMark(long value) {
        // Values are dropped while duration is below 1 or when the value is negative.
        if (duration < 1 || value < 0) return;
        markValues.add(value);
        markXPositions.add(getMarkPosition(value));
        invalidate();
    }

    public void setMarksVisible(boolean markVisible) {
        // Nothing is invalidated here, so the change appears at the next redraw.
        this.marksVisible = markVisible;
    }
}

/*
 * Image button that makes its height equal to its measured width, so it stays square at whatever
 * width the layout gives it.
 */
package com.bridabex.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

public class SquareImageButton extends ImageButton {
    public SquareImageButton(Context context) {
        super(context);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The normal measure runs first and its height is then discarded: a 120 px wide result
        // becomes 120 × 120 whatever heightMeasureSpec asked for.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth());
    }

    public SquareImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareImageButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SquareImageButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyle) {
        super(context, attrs, defStyleAttr, defStyle);
    }
}

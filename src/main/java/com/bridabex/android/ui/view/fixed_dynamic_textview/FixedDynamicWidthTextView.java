/*
 * TextView whose width is locked once a sizing text has been measured. After the first global
 * layout, a one-shot listener swaps in the sizing text, measures it without constraints, stores
 * the width and puts the real text back. From then on onMeasure forces exactly that width, so
 * later text changes do not resize the view.
 */
package com.bridabex.android.ui.view.fixed_dynamic_textview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import androidx.appcompat.widget.AppCompatTextView;

import com.bridabex.android.StyleableAttrs;

/**
 * TextView whose width is fixed to the measured width of a sizing text.
 * The sizing text is read from the first attribute of the FixedDynamicWidthTextView styleable.
 */
public class FixedDynamicWidthTextView extends AppCompatTextView {
    /**
     * originalText only holds the displayed text while the sizing text is swapped in.
     */
    private String sizingText = null, originalText;
    private int fixedWidth = -1; // -1 means not yet computed

    public FixedDynamicWidthTextView(Context context) {
        // No attributes are read and no measurement is scheduled, so fixedWidth stays -1 and the
        // view measures like a plain TextView.
        super(context);
    }

    public FixedDynamicWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.FixedDynamicWidthTextView, 0, 0);

        try {
            // The TypedArray is recycled in finally, so it is released even if reading fails.
            sizingText = a.getString(0);
        } finally {
            a.recycle();
        }

        computeFixedWidth();
    }

    public FixedDynamicWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, StyleableAttrs.FixedDynamicWidthTextView, 0, 0);

        try {
            sizingText = a.getString(0);
        } finally {
            a.recycle();
        }

        computeFixedWidth();
    }

    private void computeFixedWidth() {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removing the listener first makes the computation run once; the setText calls
                // below would otherwise trigger further layouts and re-run it.
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
                originalText = getText().toString();
                setText(sizingText);
                // UNSPECIFIED lets the sizing text take its natural width without the parent's
                // limits.
                measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                fixedWidth = getMeasuredWidth();

                // Restoring the text requests a new layout, in which onMeasure applies the stored
                // width.
                setText(originalText);
            }
        });
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A width of 0 or the initial -1 falls back to the parent's spec.
        if (fixedWidth > 0) {
            super.onMeasure(MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY), heightMeasureSpec);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

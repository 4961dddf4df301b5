package com.mibedor.wallpapers.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SquareFrameLayout extends FrameLayout {
    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        final int width = MeasureSpec.getSize(widthMeasureSpec);
        final int height = MeasureSpec.getSize(heightMeasureSpec);

        if (width == 0 && height == 0) {
            // No size constraint: measure normally, then square to the smaller side
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            final int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
            setMeasuredDimension(size, size);
        } else {
            // If either the width or height were set, we're going to try
            // to set both to be the same value. Either the minimum or the
            // maximum, depending of the measure spec of both parameters
            final int size = (width == 0 || height == 0) ? Math.max(width, height) : Math.min
                    (width, height);
            final int measureSpec = MeasureSpec.makeMeasureSpec(size, MeasureSpec.EXACTLY);
            super.onMeasure(measureSpec, measureSpec);
        }
    }
}

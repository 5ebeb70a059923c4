/*
 * A RelativeLayout whose own height is forced to its measured width divided by 1.5 (a 3:2 box),
 * applied after RelativeLayout has done its normal measurement.
 */
package com.cylevel.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RatioHeaderLayout extends RelativeLayout {
    public RatioHeaderLayout(Context context) {
        super(context);
    }

    public RatioHeaderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioHeaderLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here against the original heightMeasureSpec, not against the ratio
        // height set below.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // Truncating division: 900 wide yields 600 tall, 1001 wide yields 667.
        int height = (int)(width / 1.5);
        setMeasuredDimension(width, height);
    }
}

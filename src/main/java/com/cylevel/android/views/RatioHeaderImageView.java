/*
 * An ImageView whose height always follows its measured width at a fixed 3:2 ratio, ignoring the
 * height the parent offers; the ratio is applied once the normal ImageView measurement has run.
 */
package com.cylevel.android.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class RatioHeaderImageView extends ImageView {
    public RatioHeaderImageView(Context context) {
        super(context);
    }

    public RatioHeaderImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RatioHeaderImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Super must run first: getMeasuredWidth() reads the width it just settled on.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int width = getMeasuredWidth();
        // The int cast truncates, e.g. width 1080 gives 720, width 1000 gives 666.
        int height = (int)(width / 1.5);
        setMeasuredDimension(width, height);
    }
}

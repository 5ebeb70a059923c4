/*
 * An ImageButton with its background removed that dims its own image while pressed. Each
 * constructor runs init() to clear the background, and onTouchEvent switches a color filter on at
 * finger-down and off at release or cancel, then always passes the event on so normal click
 * handling continues.
 */
package com.cylevel.android.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageButton;

public class TintedBadgeButton extends ImageButton {

	public TintedBadgeButton(final Context context)
	{
		super(context);
		init();
	}

	public TintedBadgeButton(final Context context, final AttributeSet attrs)
	{
		super(context, attrs);
		init();
	}

	public TintedBadgeButton(final Context context, final AttributeSet attrs, final int defStyle)
	{
		super(context, attrs, defStyle);
		init();
	}

	private void init()
	{
		// setBackground exists from JELLY_BEAN (API 16) on; because the test is strict, API 16
		// itself still takes the older setBackgroundDrawable path, and both clear the background.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.JELLY_BEAN)
		{
			setBackground(null);
		}
		else
		{
			setBackgroundDrawable(null);
		}
	}

	@SuppressWarnings ("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(final @NonNull MotionEvent event)
	{
		switch (event.getActionMasked())
		{
		case MotionEvent.ACTION_DOWN:
			// DST_IN keeps the image's pixels and multiplies their alpha by the filter's alpha, so
			// the grey RGB values have no effect and the image shows at about 150/255, roughly
			// 59%, opacity.
			setColorFilter(Color.argb(150, 155, 155, 155), PorterDuff.Mode.DST_IN);
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			setColorFilter(null);
			break;
		}
		// The filter change never consumes the event; ACTION_MOVE leaves the filter as is, so
		// dimming lasts until UP or CANCEL arrives.
		return super.onTouchEvent(event);
	}
}

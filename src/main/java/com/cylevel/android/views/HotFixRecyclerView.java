/*
 * Wraps RecyclerView so that a NullPointerException raised while stopping a scroll is dropped, not
 * passed to the caller; otherwise it behaves exactly like RecyclerView.
 */
package com.cylevel.android.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class HotFixRecyclerView extends RecyclerView {

	public HotFixRecyclerView(Context context)
	{
		super(context);
	}

	/**
	 * Swallows a NullPointerException that super.stopScroll() can throw.
	 */
	@Override
	public void stopScroll()
	{

		// Only NullPointerException is caught, so any other exception from super.stopScroll()
		// still reaches the caller, and after a caught one the scroll state is whatever super left
		// it in.
		try
		{
			super.stopScroll();
		}
		catch (final NullPointerException npe)
		{
			// no action
		}
	}

	public HotFixRecyclerView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public HotFixRecyclerView(Context context, AttributeSet attrs, int defStyleAttr)
	{
		super(context, attrs, defStyleAttr);
	}

}

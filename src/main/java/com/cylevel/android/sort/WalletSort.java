/*
 * Keeps the Wallet screen's sort mode in the default shared preferences and uses it in two ways.
 * getSortModeValue turns the category and retailer modes into column order strings, and
 * DistanceSorter orders Coupon objects by their nearest location. Unlike the other screens'
 * setters, setSortOrderMode only stores the value and triggers no refresh.
 */
package com.cylevel.android.sort;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cylevel.android.api.data.Coupon;

import java.util.Comparator;

/**
 * Sorting utility for the list in the Wallet screen.
 */
public class WalletSort {

	public static final int MODE_DISTANCE = 0;
	public static final int MODE_CATEGORY = 1;
	public static final int MODE_RETAILER = 2;
	
	private static final String SORT_MODE = "wallet_sort_mode";
	
	public static int getSortOrderMode(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_MODE, MODE_DISTANCE);
	}

	public static String getSortModeValue(Context context) {
		String result = null;
		// Returns null for MODE_DISTANCE and for any unknown value, so only the category and
		// retailer modes produce an ordering string.
		switch (getSortOrderMode(context)) {
			case MODE_CATEGORY: {
				result = "category ASC";
			}
			break;
			case MODE_RETAILER: {
				result = "business ASC";
			}
			break;		
		}
		return result;
	}
	
	public static void setSortOrderMode(Context context, int sort) {
		PreferenceManager.getDefaultSharedPreferences(context)
			.edit().putInt(SORT_MODE, sort).commit();
	}
	
    public static class DistanceSorter implements Comparator<Coupon> {

    	private final Location mCurrentLocation;
    	
        public DistanceSorter(Location currentLocation) {
            mCurrentLocation = currentLocation;
        }

        @Override
        public int compare(Coupon leftCoupon, Coupon rightCoupon) {
            int result = 0;
            com.cylevel.android.api.data.Location leftLoc = leftCoupon.getNearestLocation(mCurrentLocation);
            com.cylevel.android.api.data.Location rightLoc = rightCoupon.getNearestLocation(mCurrentLocation);
            // The else branch is reached only when both locations are non-null: the outer test
            // rules out both being null, and the inner tests handle exactly one being null.
            if (leftLoc != null || rightLoc != null) {
	            if (leftLoc != null && rightLoc == null) {
	            	result = -1;
	            } else if (leftLoc == null && rightLoc != null) {
	            	result = 1;
	            } else {
		            float leftDistance = leftLoc.convert().distanceTo(mCurrentLocation);
		            float rightDistance = rightLoc.convert().distanceTo(mCurrentLocation);
		            if (leftDistance != rightDistance) {
		                result = leftDistance < rightDistance ? -1 : 1;
		            }
	            }
            }
            return result;
        }
        
    }
	
}

/*
 * Orders the Expiring Soon list of BusinessLocation entries in place by a mode persisted in the
 * default shared preferences. sort reads the stored mode on each call and hands the list to one of
 * four comparators. setSortOrderMode stores a new mode, then invalidates the activity's options
 * menu and calls the fragment's performRefresh(true).
 */
package com.cylevel.android.sort;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.fragments.pages.ExpiringSoonFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting utility for the list in the Expiring Soon screen.
 */
public class ExpiringSoonSort {

	public static final int MODE_EXPIRATION = 0;
	public static final int MODE_DISTANCE = 1;
	public static final int MODE_CATEGORY = 2;
	public static final int MODE_RETAILER = 3;	
	
	/**
	 * Preference key for the stored mode; it differs from the Favorites and Wallet keys, so each
	 * screen keeps its own choice.
	 */
	private static final String SORT_MODE = "expiringsoon_sort_mode";
	
	public static int getSortOrderMode(Context context) {
		// Returns MODE_EXPIRATION when nothing has been stored yet.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_MODE, MODE_EXPIRATION);
	}

	public static void setSortOrderMode(ExpiringSoonFragment frag, int sort) {
		// commit() writes synchronously, so the refresh triggered below already reads the new mode
		// through getSortOrderMode.
		PreferenceManager.getDefaultSharedPreferences(frag.getActivity())
			.edit().putInt(SORT_MODE, sort).commit();
		frag.getActivity().invalidateOptionsMenu();
		frag.performRefresh(true);
	}

	public static void sort(Context context, List<BusinessLocation> array, Location position) {
		switch (getSortOrderMode(context)) {
        	// The default branch covers MODE_EXPIRATION and also any stored value outside the four
        	// constants, so an unknown mode falls back to expiry order.
        	default: {
        		Collections.sort(array, new ExpirationSorter());
        	}
        	break;
       		case MODE_DISTANCE: {
        		Collections.sort(array, new DistanceSorter(position));
        	}
        	break;
        	case MODE_CATEGORY: {
        		Collections.sort(array, new CategorySorter());
        	}
        	break;
        	case MODE_RETAILER: {
        		Collections.sort(array, new RetailerSorter());
        	}
        	break;        	
    	}
	}
	
    static class DistanceSorter implements Comparator<BusinessLocation> {

    	private final Location mCurrentLocation;
    	
        public DistanceSorter(Location currentLocation) {
            mCurrentLocation = currentLocation;
        }

        /**
         * Entries with a location come before those without, and two entries without one compare
         * equal. When both have one, the nearer to mCurrentLocation comes first: distances of 80
         * and 120.5 give -1 for left. Equal distances give 0, and because Collections.sort is
         * stable, tied entries keep their input order.
         */
        public int compare(BusinessLocation left, BusinessLocation right) {
            int result = 0;
            com.cylevel.android.api.data.Location leftLoc = left.getLocation();
            com.cylevel.android.api.data.Location rightLoc = right.getLocation();
            if (leftLoc != null || rightLoc != null) {
            	if (leftLoc != null && rightLoc == null) {
            		result = -1;
            	} else if (leftLoc == null) {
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

    static class CategorySorter implements Comparator<BusinessLocation> {

        public int compare(BusinessLocation l1, BusinessLocation l2) {
            // The left entry's category must not be null, since compareTo is called on it.
            return l1.getCategory().compareTo(l2.getCategory());
        }
        
    }
    
    static class RetailerSorter implements Comparator<BusinessLocation> {

        public int compare(BusinessLocation l1, BusinessLocation l2) {
            return l1.getBusiness().compareTo(l2.getBusiness());
        }
        
    }
    
    static class ExpirationSorter implements Comparator<BusinessLocation> {

        public int compare(BusinessLocation l1, BusinessLocation l2) {
        	// Earlier next-expiry values sort first: 1000 against 2000 returns -1. Signs are
        	// returned directly rather than taken from a subtraction, so long values far apart
        	// cannot overflow an int result.
        	long l1exp = l1.getExpiresNextDate(), l2exp = l2.getExpiresNextDate();
        	if (l1exp > l2exp) {
        		return 1;
        	} else if (l1exp == l2exp) {
        		return 0;
        	} else {
        		return -1;
        	}
        }
        
    }
	
}

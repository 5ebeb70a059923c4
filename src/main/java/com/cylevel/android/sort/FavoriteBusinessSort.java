/*
 * Orders the Favorites list of Business objects in place by a mode kept in the default shared
 * preferences: distance to a given position, or name ascending or descending. sort reads the mode
 * on each call. setSortOrderMode commits a new mode, invalidates the options menu and calls the
 * fragment's performRefresh(true).
 */
package com.cylevel.android.sort;

import android.content.Context;
import android.location.Location;
import android.preference.PreferenceManager;

import com.cylevel.android.api.data.Business;
import com.cylevel.android.fragments.pages.FavoritesFragment;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorting utility for the list in the Favorites screen.
 */
public class FavoriteBusinessSort {

	public static final int MODE_DISTANCE = 0;
	public static final int MODE_NAME_AZ = 1;
	public static final int MODE_NAME_ZA = 2;
	
	private static final String SORT_MODE = "favoritebusinesses_sort_mode";
	
	public static int getSortOrderMode(Context context) {
		// Distance is the mode used until another one is stored.
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(SORT_MODE, MODE_DISTANCE);
	}

	public static void setSortOrderMode(FavoritesFragment frag, int sort) {
		PreferenceManager.getDefaultSharedPreferences(frag.getActivity())
			.edit().putInt(SORT_MODE, sort).commit();
		frag.getActivity().invalidateOptionsMenu();
		frag.performRefresh(true);
	}

	public static void sort(Context context, List<Business> array, Location position) {
		switch (getSortOrderMode(context)) {
        	// Handles MODE_DISTANCE and any unrecognised stored value.
        	default: {
        		Collections.sort(array, new DistanceSorter(position));
        	}
        	break;
        	case MODE_NAME_AZ: {
        		Collections.sort(array, new NameAZSorter());
        	}
        	break;
        	case MODE_NAME_ZA: {
        		Collections.sort(array, new NameZASorter());
        	}
        	break;        	
    	}
	}

	static class NameZASorter implements Comparator<Business> {

        public int compare(Business b1, Business b2) {
            // The arguments are swapped relative to NameAZSorter, so each pair gets the opposite
            // sign and the list comes out in descending name order.
            return b2.getName().compareTo(b1.getName());
        }
        
    }

	static class NameAZSorter implements Comparator<Business> {

        public int compare(Business b1, Business b2) {
            return b1.getName().compareTo(b2.getName());
        }
        
    }
	
    static class DistanceSorter implements Comparator<Business> {

    	private final Location mCurrentLocation;
    	
        public DistanceSorter(Location currentLocation) {
            mCurrentLocation = currentLocation;
        }

        public int compare(Business b1, Business b2) {
            int result = 0;
            // Each business is measured by its location nearest to mCurrentLocation, so a business
            // with several branches is ranked by its closest one. getNearestLocation must return a
            // non-null value, since getLocation is called on its result.
            com.cylevel.android.api.data.Location leftLoc = b1.getNearestLocation(mCurrentLocation).getLocation();
            com.cylevel.android.api.data.Location rightLoc = b2.getNearestLocation(mCurrentLocation).getLocation();
            // Same ranking as the other distance sorters: located entries come before unlocated
            // ones, unlocated pairs are equal, and otherwise the smaller distance comes first.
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
	
}

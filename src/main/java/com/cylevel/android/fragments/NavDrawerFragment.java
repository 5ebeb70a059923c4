/*
 * Shows the navigation drawer as a list in a recycler-view fragment and turns the adapter's
 * callbacks into page changes on MainActivity. Tapping an entry closes the drawer when the
 * activity has one, then asks the activity to switch pages. The redemptions entry also marks index
 * 7 as selected, both in the adapter and in the activity's mPage. Settings starts a separate
 * activity for a result.
 */
package com.cylevel.android.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;

import com.cylevel.android.R;
import com.cylevel.android.adapters.NavigationDrawerAdapter;
import com.cylevel.android.fragments.base.RecyclerViewFragment;
import com.cylevel.android.fragments.pages.RedeemedFragment;
import com.cylevel.android.ui.MainActivity;
import com.cylevel.android.ui.SettingsActivity;

public class NavDrawerFragment extends RecyclerViewFragment implements NavigationDrawerAdapter.Callback {

    @Override
    public NavigationDrawerAdapter getAdapter() {
        // The cast holds because initializeAdapter below creates a NavigationDrawerAdapter.
        return (NavigationDrawerAdapter) super.getAdapter();
    }

    @Override
    protected int getEmptyText() {
        // Returning 0 makes the base class leave the empty text and the activity title untouched.
        return 0;
    }

    @Override
    protected int getTitle() {
        return 0;
    }

    @Override
    protected RecyclerView.Adapter initializeAdapter() {
        return new NavigationDrawerAdapter(getActivity(), this);
    }

    @Override
    public void onClickRedemptions() {
        MainActivity mainActivity = (MainActivity) getActivity();
        if(mainActivity != null) {
            // getDrawerLayout() can return null, so the drawer is closed only when one exists.
            if(mainActivity.getDrawerLayout() != null)
                mainActivity.getDrawerLayout().closeDrawers();
            mainActivity.switchPage(new RedeemedFragment(), getString(R.string.nav_redemptions));
            // Keeps the highlighted row and the activity's current page number in step, both set
            // to 7.
            setSelectedIndex(7);
            mainActivity.mPage = 7;
        }
    }

    @Override
    public void onClickSettings() {
        // The request code lets MainActivity recognise the result when settings returns.
        if(getActivity() != null)
            getActivity().startActivityForResult(new Intent(getActivity(), SettingsActivity.class), MainActivity.SETTINGS_REQUEST);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so the adapter already built
        // in the base class is reused.
        setRetainInstance(true);
    }

    @Override
    public void onSelection(int position) {
        // Closes the drawer from its start edge, then switches to the page at the tapped position.
        if (((MainActivity) getActivity()).getDrawerLayout() != null)
            ((MainActivity) getActivity()).getDrawerLayout().closeDrawer(Gravity.START);
        ((MainActivity) getActivity()).switchPage(position);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(getResources().getColor(R.color.silver));
        // 8dp is converted to pixels; at a density of 2.0 this gives 16px.
        int bottomPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        // The top padding is the same 8dp when ish_drawer is true, otherwise 32dp.
        view.setPadding(0, getResources().getBoolean(R.bool.ish_drawer) ? bottomPadding : (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, getResources().getDisplayMetrics()), 0, bottomPadding);
    }

    public void setSelectedIndex(int index) {
        getAdapter().setSelectedIndex(index);
    }
}

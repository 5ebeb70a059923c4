/*
 * Places the list feed's view inside a swipe-to-refresh layout and ends the spinner when the list
 * is shown. The layout is created in onCreateView, so setOnRefreshListener and setListShown only
 * work after that call.
 */
package com.cylevel.android.fragments.parent;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.android.R;
import com.cylevel.android.fragments.base.CommonFeedFragment;

public abstract class SwipeRefreshListFragment extends CommonFeedFragment {

    /**
     * The swipe is allowed only when the recycler view is visible and scrolled to the top.
     * canScrollVertically(-1) is true while rows sit above, so scrolling wins. An invisible list
     * never blocks the pull.
     */
    static class RVFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        final SwipeRefreshListFragment fragment;

        public RVFragmentSwipeRefreshLayout(SwipeRefreshListFragment fragment, Context context) {
            super(context);
            this.fragment = fragment;
        }

        @Override
        public boolean canChildScrollUp() {
            final RecyclerView rv = fragment.getRecyclerView();
            return rv.getVisibility() == View.VISIBLE && rv.canScrollVertically(-1);
        }
    }

    private SwipeRefreshLayout mSwipeRefreshLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The container's context builds the layout, so a null container is not supported here.
        mSwipeRefreshLayout = new RVFragmentSwipeRefreshLayout(this, container.getContext());

        assert root != null;
        // The base view fills the swipe layout as its only child, and the wrapper is returned
        // instead.
        mSwipeRefreshLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // The spinner cycles through two theme colours, each listed twice.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorAccent);
        return mSwipeRefreshLayout;
    }

    @Override
    public void setListShown(boolean shown) {
        super.setListShown(shown);

        // Showing the list stops any refresh animation still running.
        if (shown && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }
}

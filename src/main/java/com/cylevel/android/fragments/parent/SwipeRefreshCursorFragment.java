/*
 * Wraps the cursor feed's view in a swipe-to-refresh layout and stops the spinner once the list is
 * shown. onCreateView nests the base view inside a custom SwipeRefreshLayout, and
 * setOnRefreshListener and setListShown rely on that layout, so both must run after it.
 */
package com.cylevel.android.fragments.parent;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.android.R;
import com.cylevel.android.fragments.base.CommonCursorFeedFragment;

public abstract class SwipeRefreshCursorFragment extends CommonCursorFeedFragment {

    /**
     * The pull gesture starts only when the recycler view is at its top. canScrollVertically(-1)
     * stays true while rows remain above, so the child keeps the gesture. A hidden list never
     * blocks the pull.
     */
    static class RVFragmentSwipeRefreshLayout extends SwipeRefreshLayout {

        final SwipeRefreshCursorFragment fragment;

        public RVFragmentSwipeRefreshLayout(SwipeRefreshCursorFragment fragment, Context context) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The layout uses the container's context, so a null container fails here.
        mSwipeRefreshLayout = new RVFragmentSwipeRefreshLayout(this, container.getContext());

        assert root != null;
        // The base view becomes the only full-size child, and the swipe layout is returned in its
        // place.
        mSwipeRefreshLayout.addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mSwipeRefreshLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Four entries alternate two theme colours in the spinner animation.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimaryDark, R.color.colorAccent, R.color.colorPrimaryDark, R.color.colorAccent);
        return mSwipeRefreshLayout;
    }

    @Override
    public void setListShown(boolean shown) {
        super.setListShown(shown);

        // Whatever shows the list also ends a running refresh animation. Hiding the list leaves
        // the spinner as it is.
        if (shown && mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    void setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener listener) {
        mSwipeRefreshLayout.setOnRefreshListener(listener);
    }
}

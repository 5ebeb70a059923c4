/*
 * Base fragment that hosts a RecyclerView, a progress view and an empty-text view from one layout,
 * and switches which of them is visible. Subclasses supply the adapter, which is built on the
 * first getAdapter call, plus optional empty-text and title resource ids, where 0 means none.
 * onViewCreated looks up the views, attaches the layout manager and adapter, then calls
 * setListShown(true). That call refreshes the adapter and shows either the list or the empty text.
 * setListShown(false) shows only the progress view.
 */
package com.cylevel.android.fragments.base;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.android.R;

public abstract class RecyclerViewFragment extends Fragment {

    private View mProgressView;
    TextView mEmptyView;

    private boolean mListShown;

    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView.Adapter mAdapter;
    private RecyclerView mRecyclerView;

    /**
     * Hides the progress view and shows the list only when the adapter has at least one item; with
     * zero items or no adapter, only the empty view shows.
     */
    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The view fields are assigned in onViewCreated, so visibility is only touched once a view
        // exists.
        if (getView() != null) {
            getRecyclerView().setVisibility(mAdapter != null && mAdapter.getItemCount() != 0 ? View.VISIBLE : View.GONE);
            mProgressView.setVisibility(View.GONE);
            mEmptyView.setVisibility(mAdapter == null || mAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Built lazily on the first call; later calls return the same instance.
     */
    public RecyclerView.Adapter getAdapter() {
        if (mAdapter == null)
            mAdapter = initializeAdapter();
        return mAdapter;
    }

    /**
     * String resource id for the empty view; 0 leaves the layout's text.
     */
    protected abstract int getEmptyText();

    protected TextView getEmptyView() {
        return mEmptyView;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        if (mLayoutManager == null)
            mLayoutManager = new LinearLayoutManager(getActivity());
        return new LinearLayoutManager(getActivity());
    }

    public final RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * 0 means the activity title is not changed.
     */
    protected int getTitle() {
        return 0;
    }

    protected abstract RecyclerView.Adapter initializeAdapter();

    boolean isListShown() {
        return mListShown;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.recycler_view_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getEmptyText() != 0)
            ((TextView) view.findViewById(R.id.empty)).setText(getEmptyText());
        if (getTitle() != 0 && getActivity() != null)
            getActivity().setTitle(getTitle());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        mProgressView = view.findViewById(R.id.progress);
        mEmptyView = (TextView) view.findViewById(R.id.empty);
        mRecyclerView.setLayoutManager(getLayoutManager());
        mRecyclerView.setAdapter(getAdapter());
        setListShown(true);
    }

    /**
     * When the fragment is detached there is no activity, and the runnable is dropped without
     * running.
     */
    protected final void runOnUiThread(Runnable runnable) {
        if (getActivity() != null)
            getActivity().runOnUiThread(runnable);
    }

    /**
     * Callable from any thread; the text is posted to the UI thread.
     */
    public final void setEmptyText(final CharSequence text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The isAdded check skips the update if the fragment was removed before the
                // runnable ran.
                if (isAdded())
                    mEmptyView.setText(text);
            }
        });
    }

    protected void setListShown(boolean shown) {
        View view = getView();
        if (view != null) {
            // mListShown is only updated when a view exists.
            mListShown = shown;
            if (shown)
                notifyDataSetChanged();
            else {
                getRecyclerView().setVisibility(View.GONE);
                view.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                view.findViewById(R.id.empty).setVisibility(View.GONE);
            }
        }
    }
}

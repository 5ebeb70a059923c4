package com.cylevel.android.fragments.base;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cylevel.android.adapters.base.CommonAdapter;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;

import java.text.ParseException;
import java.util.List;

import org.json.JSONException;

/**
 * A list feed loaded by refresh(), which runs on a worker thread. onPreLoad, onPostLoad and
 * onError run on the UI thread, and the list is shown again after every load, failed or not.
 * The first load starts once the view exists.
 */
public abstract class CommonFeedFragment extends RecyclerViewFragment {

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mLoading;
    private boolean mRefreshPending;

    @Override
    public CommonAdapter getAdapter() {
        return (CommonAdapter) super.getAdapter();
    }

    @Override
    protected abstract CommonAdapter initializeAdapter();

    /**
     * Loads the items to show. Runs off the UI thread.
     *
     * @param paginating True for the next page, false for the whole feed.
     * @return The items, or null to show the empty view.
     */
    protected abstract List refresh(boolean paginating) throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException;

    protected abstract void onError(Exception e);

    /**
     * Runs once the view exists. The adapter outlives the view, so the progress view shows only
     * when nothing is loaded yet.
     */
    protected void onInitialRefresh() {
        performRefresh(getAdapter().getItemCount() == 0);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onInitialRefresh();
    }

    /**
     * Reloads the whole feed. A refresh asked for while a load runs follows when that load ends.
     *
     * @param showProgress Hides the list behind the progress view until the load ends.
     */
    public void performRefresh(boolean showProgress) {
        if (showProgress)
            setListShown(false);
        if (mLoading)
            mRefreshPending = true;
        else
            load(false);
    }

    /**
     * Loads the next page and adds it after the rows already shown.
     */
    protected void performPaginate() {
        load(true);
    }

    protected void onPreLoad(boolean paginating) {
    }

    /**
     * Replaces the rows with the result, or adds it when paginating. A null result leaves no rows
     * (or, when paginating, adds none).
     */
    protected void onPostLoad(List result, boolean paginating) {
        if (paginating)
            getAdapter().add(result);
        else
            getAdapter().set(result, null);
    }

    private void load(final boolean paginating) {
        mLoading = true;
        onPreLoad(paginating);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List result = null;
                Exception error = null;
                try {
                    result = refresh(paginating);
                } catch (Exception e) {
                    error = e;
                }
                final List loaded = result;
                final Exception failure = error;
                mUiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mLoading = false;
                        boolean refreshPending = mRefreshPending;
                        mRefreshPending = false;
                        // A detached fragment has no activity, so its callbacks are skipped.
                        if (!isAdded())
                            return;
                        if (failure != null)
                            onError(failure);
                        else
                            onPostLoad(loaded, paginating);
                        if (refreshPending)
                            load(false);
                        else
                            setListShown(true);
                    }
                });
            }
        }).start();
    }
}

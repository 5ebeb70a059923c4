package com.cylevel.android.fragments.base;

import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.adapters.items.CommonCursorItem;
import com.cylevel.android.silklegacy.http.SilkHttpResponse;

import java.text.ParseException;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * A feed shown from a content provider. refresh() fetches the items on a worker thread and
 * onPostLoad stores them under getLoaderUri(); a CursorLoader with the page's projection,
 * selection and sort shows the stored rows and follows every change to them.
 */
public abstract class CommonCursorFeedFragment extends RecyclerViewFragment {

    /**
     * Moves through the rows of a cursor in a given order.
     */
    private static class OrderedCursor extends CursorWrapper {

        private final Integer[] mRows;
        private int mPosition = -1;

        OrderedCursor(Cursor cursor, Integer[] rows) {
            super(cursor);
            mRows = rows;
        }

        @Override
        public boolean moveToPosition(int position) {
            mPosition = Math.max(-1, Math.min(position, mRows.length));
            return mPosition == position && position >= 0 && position < mRows.length
                    && super.moveToPosition(mRows[position]);
        }

        @Override
        public int getPosition() {
            return mPosition;
        }

        @Override
        public boolean move(int offset) {
            return moveToPosition(mPosition + offset);
        }

        @Override
        public boolean moveToFirst() {
            return moveToPosition(0);
        }

        @Override
        public boolean moveToLast() {
            return moveToPosition(mRows.length - 1);
        }

        @Override
        public boolean moveToNext() {
            return moveToPosition(mPosition + 1);
        }

        @Override
        public boolean moveToPrevious() {
            return moveToPosition(mPosition - 1);
        }
    }

    private static final int LOADER_ID = 0;

    private final Handler mUiHandler = new Handler(Looper.getMainLooper());
    private boolean mLoading;
    private boolean mRefreshPending;
    /**
     * The _id of each item of the last load, mapped to its place in that load.
     */
    private Map<Long, Integer> mLoadOrder;

    private final LoaderManager.LoaderCallbacks<Cursor> mLoaderCallbacks = new LoaderManager.LoaderCallbacks<Cursor>() {
        @Override
        public Loader<Cursor> onCreateLoader(int id, Bundle args) {
            return new CursorLoader(getActivity(), getLoaderUri(), getLoaderProjection(), getLoaderSelection(), null, getLoaderSort());
        }

        @Override
        public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
            // Without an SQL sort, the rows keep the order the page gave them in onPostLoad.
            if (getLoaderSort() == null && mLoadOrder != null)
                cursor = inLoadOrder(cursor);
            ((CommonCursorAdapter) getAdapter()).swapCursor(cursor);
            if (!mLoading)
                setListShown(true);
        }

        @Override
        public void onLoaderReset(Loader<Cursor> loader) {
            ((CommonCursorAdapter) getAdapter()).swapCursor(null);
        }
    };

    @Override
    protected abstract CommonCursorAdapter initializeAdapter();

    protected abstract Uri getLoaderUri();

    protected abstract String[] getLoaderProjection();

    protected abstract String getLoaderSelection();

    protected abstract String getLoaderSort();

    /**
     * Fetches the items to store. Runs off the UI thread.
     *
     * @return The items, or null to store nothing.
     */
    protected abstract List refresh() throws SilkHttpResponse.InvalidJSONException, InterruptedException, ParseException, JSONException;

    protected abstract void onError(Exception e);

    /**
     * Runs once the view exists and must end in performRefresh, which starts the loader. The
     * progress view shows only when nothing is shown yet.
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
     * Queries the stored rows again, with the current sort, and fetches the items anew. A fetch
     * asked for while one runs follows when that one ends.
     *
     * @param showProgress Hides the list behind the progress view until the fetch ends.
     */
    public void performRefresh(boolean showProgress) {
        if (showProgress)
            setListShown(false);
        getLoaderManager().restartLoader(LOADER_ID, null, mLoaderCallbacks);
        if (mLoading)
            mRefreshPending = true;
        else
            load();
    }

    /**
     * Stores the items under getLoaderUri(), replacing rows with the same key; the loader then
     * shows them. Never called with null.
     */
    protected void onPostLoad(List items) {
        ContentResolver resolver = getActivity().getContentResolver();
        mLoadOrder = new HashMap<>();
        for (Object item : items) {
            ContentValues values = ((CommonCursorItem) item).getContentValues();
            Long id = values.getAsLong("_id");
            if (id != null && !mLoadOrder.containsKey(id))
                mLoadOrder.put(id, mLoadOrder.size());
            resolver.insert(getLoaderUri(), values);
        }
    }

    private Cursor inLoadOrder(Cursor cursor) {
        int idColumn = cursor.getColumnIndex("_id");
        if (idColumn < 0)
            return cursor;
        Integer[] rows = new Integer[cursor.getCount()];
        final int[] places = new int[rows.length];
        for (int i = 0; i < rows.length; i++) {
            cursor.moveToPosition(i);
            Integer place = mLoadOrder.get(cursor.getLong(idColumn));
            rows[i] = i;
            // Rows the last load did not return go last, in their stored order.
            places[i] = place == null ? Integer.MAX_VALUE : place;
        }
        Arrays.sort(rows, new Comparator<Integer>() {
            @Override
            public int compare(Integer a, Integer b) {
                return Integer.compare(places[a], places[b]);
            }
        });
        return new OrderedCursor(cursor, rows);
    }

    private void load() {
        mLoading = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                List result = null;
                Exception error = null;
                try {
                    result = refresh();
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
                        else if (loaded != null && !refreshPending)
                            onPostLoad(loaded);
                        if (refreshPending)
                            load();
                        else
                            setListShown(true);
                    }
                });
            }
        }).start();
    }
}

/*
 * Shows a quick-filter spinner plus business-location rows, and stores the filter in default
 * SharedPreferences as "section:index" under a key chosen by the expire flag. Section 0 means a
 * plain spinner index. Section 1 means an index into the CategoryProvider names, shown as an extra
 * entry inserted just before the last spinner entry. Choosing the last entry always notifies the
 * listener, while other picks notify only when they differ from the stored index.
 * lastOtherRefreshIndex stops repeated callbacks for the inserted entry.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cylevel.android.R;
import com.cylevel.android.adapters.base.CommonCursorAdapter;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.api.data.Category;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.providers.CategoryProvider;

import java.util.ArrayList;
import java.util.List;

public class QuickFilterBusinessAdapter extends CategoryBusinessAdapter {

    public interface OnCategorySelectedListener {
        public void onCategorySelected(int section);
    }

    /**
     * -1 means no category refresh has been recorded yet.
     */
    int lastOtherRefreshIndex = -1;
    final OnCategorySelectedListener mCategoryListener;
    private final boolean displayExpires;

    public QuickFilterBusinessAdapter(Activity context, ClickListener callback, ItemButtonCallback menuCallback, OnCategorySelectedListener listener, boolean expire) {
        super(context, callback, menuCallback);
        mCategoryListener = listener;
        displayExpires = expire;
    }

    /**
     * Collects category names in cursor order; the stored section-1 index is a position in this
     * list. An empty table yields an empty list, and the cursor is closed before returning.
     */
    private static List getCategories(Context context) {
        final Cursor cursor = context.getContentResolver().query(CategoryProvider.CATEGORIES_URI, null, null, null, null);
        List<String> names = new ArrayList<>();
        if (cursor.getCount() > 0)
            while (cursor.moveToNext()) {
                Category category = CommonCursorAdapter.performConvert(cursor, Category.class);
                if (category != null)
                    names.add(category.getName());
            }
        cursor.close();
        return names;
    }

    private String getPersistenceKey() {
        // Separate keys keep the expiring-soon and nearby filters independent.
        return displayExpires ? "expiringsoon_quickfilter" : "nearby_quickfilter";
    }

    private void setupSpinner(final ListSpinner items, Spinner view) {
        final QuickFilterSpinnerAdapter adapter = new QuickFilterSpinnerAdapter(getContext(), getPersistenceKey());
        adapter.addAll(items.getItems());
        // Example: static items [A, B, C, Last] with stored "1:2" insert the formatted name of
        // category 2 at index 3, giving five entries: the inserted one at count-2 and Last at
        // count-1.
        if (getLastSelectedFilterSection(getContext()) == 1 && items.getItems().size() > 0)
            adapter.insert(getContext().getString(R.string.quickfilter_dynamic_format, getCategories(getContext()).get(getLastSelectedFilter(getContext()))), items.getItems().size() - 1);
        view.setAdapter(adapter);
        view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // The final entry always forwards to the listener and leaves the stored filter
                // untouched.
                if (position == adapter.getCount() - 1) {
                    if (mCategoryListener != null) mCategoryListener.onCategorySelected(position);
                } else {
                    final int previousPosition = getLastSelectedFilter(getContext());
                    if (getLastSelectedFilterSection(getContext()) == 1) {
                        // In section 1, positions below count-2 are static entries; choosing one
                        // switches the stored value to section 0.
                        if (position < adapter.getCount() - 2) {
                            setLastSelectedFilter(getContext(), 0, position);
                            lastOtherRefreshIndex = -1;
                        } else if (lastOtherRefreshIndex == previousPosition)
                            return;
                        // Records the category index read before any write, so a second selection
                        // of the inserted entry with the same stored index returns early without a
                        // callback.
                        lastOtherRefreshIndex = previousPosition;
                    } else setLastSelectedFilter(getContext(), 0, position);
                    // The callback fires only when the chosen position differs from the index
                    // stored before this selection.
                    if (mCategoryListener != null && position != previousPosition)
                        mCategoryListener.onCategorySelected(position);
                }
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        // Restoring only while the spinner sits on item 0 avoids overriding an existing choice;
        // section 1 restores the inserted entry, while section 0 restores the stored index.
        if (items.getItems().size() > 0 && view.getSelectedItemPosition() == 0) {
            if (getLastSelectedFilterSection(getContext()) == 1) {
                if (view.getSelectedItemPosition() != adapter.getCount() - 2)
                    view.setSelection(adapter.getCount() - 2);
            } else {
                int lastSelectedFilter = getLastSelectedFilter(getContext());
                if (lastSelectedFilter != view.getSelectedItemPosition())
                    view.setSelection(lastSelectedFilter);
            }
        }
    }

    public int getLastSelectedFilter(Context context) {
        // Parses the part after the colon; for example, "1:7" gives 7, and a missing key falls
        // back to "0:0", giving 0.
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(getPersistenceKey(), "0:0").split(":")[1]);
    }

    /**
     * Parses the part before the colon, which is 0 or 1 as written by setLastSelectedFilter.
     */
    public int getLastSelectedFilterSection(Context context) {
        return Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString(getPersistenceKey(), "0:0").split(":")[0]);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        CommonItem item = getItem(position);
        if (item instanceof ListSpinner)
            setupSpinner((ListSpinner) item, holder.spinner);
        else if (item instanceof BusinessLocation) {
            AdapterUtils.setupBusinessLocationViews(getContext(), position, holder, (BusinessLocation) item, displayExpires);
            // The row index comes from the button's tag at click time, as in the other adapters.
            holder.button1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer tag = (Integer) v.getTag();
                    if (getMenuListener() != null)
                        getMenuListener().onButtonClick(tag, getItem(tag));
                }
            });
            // Item clicks go to this adapter's own listener, and the early return skips the base
            // bind for these rows.
            holder.item.setOnClickListener(this);
            return;
        }
        super.onBindViewHolder(holder, position);
    }

    public void setLastSelectedFilter(Context context, int section, int index) {
        // commit() writes synchronously, so the getters above read the new value right away.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(getPersistenceKey(), section + ":" + index).commit();
    }
}

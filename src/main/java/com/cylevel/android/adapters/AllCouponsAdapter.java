/*
 * Adds spinner rows to the category and business list and uses them to choose coupon categories.
 * The spinners at positions 1 and 2 set the top-level and sub-level choices kept by
 * AllCouponsFragment's static getters and setters. A change of top level resets the sub-level to
 * 0, and the listener is called only when one of the two stored values actually changes.
 * LocationBox rows get their title, and every row still goes through the superclass binding for
 * business and coupon content.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cylevel.android.R;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.fragments.pages.AllCouponsFragment;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LocationBox;
import com.cylevel.android.silklegacy.adapters.SilkSpinnerAdapter;

public class AllCouponsAdapter extends CategoryBusinessAdapter {

    /**
     * Kept apart from 7, 8 and 9, the view types used by the superclasses.
     */
    private static final int VIEW_TYPE_SPINNER = 10;

    /**
     * position is the index chosen inside the spinner; topLevel is true for the first-tier
     * spinner.
     */
    public interface OnCategorySelectedListener {
        void onCategorySelected(int position, boolean topLevel);
    }

    final OnCategorySelectedListener mCategoryListener;

    public AllCouponsAdapter(Activity context, ClickListener listener, ItemButtonCallback menuListener,
                             OnCategorySelectedListener categoryListener) {
        super(context, listener, menuListener);
        mCategoryListener = categoryListener;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = getItem(position);
        // Any ListSpinner item gets the spinner layout, whatever its position.
        if (item instanceof ListSpinner) {
            return VIEW_TYPE_SPINNER;
        }
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int viewType) {
        if (viewType == VIEW_TYPE_SPINNER) {
            return R.layout.spinner_list_item;
        }
        return super.getLayout(viewType);
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        Object item = getItem(position);
        if (item instanceof ListSpinner) {
            // Only spinners in the first three positions get an adapter; one further down would
            // stay empty.
            if (position < 3) {
                setupSpinner(position, (ListSpinner) item, holder.spinner);
            }
        } else if (item instanceof LocationBox) {
            // A null or empty text leaves the layout's existing title in place.
            String text = ((LocationBox) item).getText();
            if (text != null && !text.isEmpty()) {
                holder.title.setText(text);
            }
        }
        super.onBindViewHolder(holder, position);
    }

    private void setupSpinner(final int position, ListSpinner spinner, Spinner uiSpinner) {
        SilkSpinnerAdapter adapter= new SilkSpinnerAdapter(getContext());
        adapter.addAll(spinner.getItems());
        uiSpinner.setAdapter(adapter);
        // The spinner at position 0 gets its items but no selection listener.
        if (position == 1 || position == 2) {
            uiSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                    // Trace: stored top 2 and sub 3, user picks top 5 → new top 5 differs from old
                    // 2, sub is reset to 0 and the listener gets (5, true). Picking the already
                    // stored index changes nothing and raises no callback.
                    int oldTopLevel = AllCouponsFragment.getLastSelectedTopLevel(getContext());
                    int oldSubLevel = AllCouponsFragment.getLastSelectedSubLevel(getContext());
                    if (position == 1) {
                        AllCouponsFragment.setLastSelectedTopLevel(getContext(), i);
                    } else {
                        AllCouponsFragment.setLastSelectedSubLevel(getContext(), i);
                    }
                    // Read before the reset below, so the comparison uses the value the user
                    // chose.
                    int newSubLevel = AllCouponsFragment.getLastSelectedSubLevel(getContext());
                    int newTopLevel = AllCouponsFragment.getLastSelectedTopLevel(getContext());

                    // If we changed a top category, reset the second-tier category
                    if (newTopLevel != oldTopLevel) {
                        // A new top-level category starts its second tier from the first entry.
                        AllCouponsFragment.setLastSelectedSubLevel(getContext(), 0);
                    }
                    if (mCategoryListener != null) {
                        if (newTopLevel != oldTopLevel || oldSubLevel != newSubLevel) {
                            // Reports the spinner's own index i; for a sub-level change topLevel
                            // is false.
                            mCategoryListener.onCategorySelected(i, position == 1);
                        }
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {}
            });
        }

        // The stored choice is restored only while the widget still shows entry 0, as it does
        // after a fresh adapter; since the stored index is what gets selected, the listener sees
        // no change and does not call back.
        if (spinner.getItems().size() > 0 && uiSpinner.getSelectedItemPosition() == 0) {
            if (position == 1) {
                uiSpinner.setSelection(AllCouponsFragment.getLastSelectedTopLevel(getContext()));
            } else if (position == 2) {
                uiSpinner.setSelection(AllCouponsFragment.getLastSelectedSubLevel(getContext()));
            }
        }
    }
}

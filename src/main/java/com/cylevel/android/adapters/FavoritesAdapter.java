/*
 * Extends the category-business list by drawing ListSpinner items as spinner cards and putting
 * LocationBox text into titles. The spinners at positions 1 and 2 act as top-level and sub-level
 * pickers whose choices are stored through FavoritesFragment's static getters and setters.
 * Changing the top level resets the stored sub level to 0. The listener hears only about
 * selections that change the stored pair, so programmatic re-selection of the saved value stays
 * silent.
 */
package com.cylevel.android.adapters;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.cylevel.android.R;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.fragments.pages.FavoritesFragment;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LocationBox;
import com.cylevel.android.silklegacy.adapters.SilkSpinnerAdapter;

public class FavoritesAdapter extends CategoryBusinessAdapter {

    public interface OnCategorySelectedListener {
        public void onCategorySelected(int section, boolean inTopLevel);
    }

    /**
     * May be null; both uses check it before calling.
     */
    final OnCategorySelectedListener mCategoryListener;

    private void setupSpinner(final int index, final ListSpinner spinner, Spinner view) {
        SilkSpinnerAdapter adapter = new SilkSpinnerAdapter(getContext());
        adapter.addAll(spinner.getItems());
        view.setAdapter(adapter);
        // Only the spinners at positions 1 and 2 get a selection listener; the spinner at position
        // 0 just shows its items.
        if (index == 1 || index == 2) {
            view.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView parent, View view, int position, long id) {
                    // The previous pair is read before writing so it can be compared. Example:
                    // stored top 2, sub 3, user picks top 4: top becomes 4, differs from 2, so sub
                    // is reset to 0 and the listener gets (4, true).
                    int prevTop = FavoritesFragment.getLastSelectedTopLevel(getContext());
                    int prevSub = FavoritesFragment.getLastSelectedSubLevel(getContext());
                    if (index == 1) FavoritesFragment.setLastSelectedTopLevel(getContext(), position);
                    else FavoritesFragment.setLastSelectedSubLevel(getContext(), position);
                    int currSub = FavoritesFragment.getLastSelectedSubLevel(getContext());
                    int currTop = FavoritesFragment.getLastSelectedTopLevel(getContext());
                    if (currTop != prevTop)
                        FavoritesFragment.setLastSelectedSubLevel(getContext(), 0);
                    if (mCategoryListener != null && (currTop != prevTop || prevSub != currSub))
                        mCategoryListener.onCategorySelected(position, index == 1);
                }

                @Override
                public void onNothingSelected(AdapterView parent) {
                }
            });
        }
        // The saved choice is restored only while the spinner still sits on item 0, so a selection
        // already made is not overridden on rebind. The resulting onItemSelected writes the same
        // value back and therefore fires no callback.
        if (spinner.getItems().size() > 0 && view.getSelectedItemPosition() == 0) {
            if (index == 1) view.setSelection(FavoritesFragment.getLastSelectedTopLevel(getContext()));
            else if (index == 2) view.setSelection(FavoritesFragment.getLastSelectedSubLevel(getContext()));
        }
    }

    @Override
    public int getItemViewType(int position) {
        CommonItem item = getItem(position);
        // Type 10 must match the card_spinner branch in getLayout.
        if (item instanceof ListSpinner) return 10;
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int type) {
        if (type == 10) return R.layout.card_spinner;
        return super.getLayout(type);
    }

    public FavoritesAdapter(Activity context, ClickListener callback, ItemButtonCallback menuCallback, OnCategorySelectedListener listener) {
        super(context, callback, menuCallback);
        mCategoryListener = listener;
    }

    @Override
    public void onBindViewHolder(CommonViewHolder holder, int position) {
        CommonItem item = getItem(position);
        if (item instanceof ListSpinner) {
            // Spinners past position 2 are never set up.
            if (position < 3) setupSpinner(position, (ListSpinner) item, holder.spinner);
        } else if (item instanceof LocationBox) {
            String text = ((LocationBox) item).getText();
            // Null or empty text leaves the title unchanged; the base bind still runs afterwards.
            if (text != null && !text.isEmpty()) holder.title.setText(text);
        }
        super.onBindViewHolder(holder, position);
    }
}

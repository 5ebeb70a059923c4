/*
 * Spinner adapter whose row text depends on a section index read once from default shared
 * preferences at construction: section 0 wraps each item in the start_title string, and any other
 * section shows the item as is.
 */
package com.cylevel.android.adapters;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.silklegacy.adapters.SilkSpinnerAdapter;

class QuickFilterSpinnerAdapter extends SilkSpinnerAdapter {

    private final int mSection;

    public QuickFilterSpinnerAdapter(Context ctx, String categorySettingsKey) {
        super(ctx);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
        // The stored value is split on colons and only the part before the first colon is used; a
        // missing key falls back to "0:0", which gives section 0.
        String[] savedVal = prefs.getString(categorySettingsKey, "0:0").split(":");
        this.mSection = Integer.parseInt(savedVal[0]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        if (retval == null)
            retval = super.getView(position, convertView, parent);
        if (this.mSection == 0)
            ((TextView) retval).setText(getContext().getString(R.string.start_title,
                    getItem(position)));
        else ((TextView) retval).setText(getItem(position));
        return retval;
    }
}

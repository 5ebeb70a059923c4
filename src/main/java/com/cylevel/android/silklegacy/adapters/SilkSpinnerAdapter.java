package com.cylevel.android.silklegacy.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.cylevel.android.R;

/**
 * A spinner adapter of strings. The row layout's root must be a TextView, since subclasses cast
 * the views this adapter makes.
 */
public class SilkSpinnerAdapter extends ArrayAdapter<String> {

    public SilkSpinnerAdapter(Context context) {
        this(context, R.layout.spinner_item);
    }

    public SilkSpinnerAdapter(Context context, int layoutRes) {
        super(context, layoutRes);
        setDropDownViewResource(R.layout.spinner_item_dropdown);
    }
}

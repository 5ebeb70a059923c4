/*
 * Spinner adapter that inflates item_server rows through its base class and labels each one with
 * the server string formatted around the item at that position.
 */
package com.cylevel.android.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cylevel.android.R;
import com.cylevel.android.silklegacy.adapters.SilkSpinnerAdapter;

public class ServerSpinnerAdapter extends SilkSpinnerAdapter {

    public ServerSpinnerAdapter(Context ctx) {
        super(ctx, R.layout.item_server);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View retval = convertView;
        if (retval == null)
            retval = super.getView(position, null, parent);
        ((TextView) retval).setText(getContext().getString(R.string.server,
                getItem(position)));
        return retval;
    }
}

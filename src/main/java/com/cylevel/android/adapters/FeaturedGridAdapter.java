/*
 * Shows Business and BusinessLocation items as compressed cards and CardCompressed items as
 * category cards, leaving every other item to CategoryBusinessAdapter. The view types returned by
 * getItemViewType must match the branches in getLayout for each item to get its layout.
 */
package com.cylevel.android.adapters;

import android.app.Activity;

import com.cylevel.android.R;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.callbacks.ItemButtonCallback;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.api.data.Business;
import com.cylevel.android.api.data.BusinessLocation;
import com.cylevel.android.misc.CardCompressed;

public class FeaturedGridAdapter extends CategoryBusinessAdapter {

    public FeaturedGridAdapter(Activity context, ClickListener callback, ItemButtonCallback menuCallback) {
        super(context, callback, menuCallback);
    }

    @Override
    public int getItemViewType(int position) {
        CommonItem item = getItem(position);
        // Both business kinds share type 10 and so the same compressed layout.
        if (item instanceof Business || item instanceof BusinessLocation) return 10;
        if (item instanceof CardCompressed) return 11;
        return super.getItemViewType(position);
    }

    @Override
    protected int getLayout(int type) {
        if (type == 10) return R.layout.card_compressed;
        if (type == 11) return R.layout.card_category;
        return super.getLayout(type);
    }
}

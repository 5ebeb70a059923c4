/*
 * A card header item with a title, an optional action label and a divider flag, plus a listener
 * that callers attach afterwards through a chainable setter.
 */
package com.cylevel.android.misc;

import android.content.Context;

import com.cylevel.android.adapters.items.CommonItem;

public class CardHeader implements CommonItem {

    private final String mTitle;
    private String mAction;

    private boolean hideDivider;

    private ActionListener mListener;

    private CardHeader(Context context, int titleResId, int actionResId) {
        mTitle  = context.getString(titleResId);

        // A zero resource id means no action, leaving mAction null.
        if (actionResId != 0)
            mAction = context.getString(actionResId);
    }

    public CardHeader(Context context, int titleResId, int actionResId, boolean hideDivider) {
        this(context, titleResId, actionResId);
        this.hideDivider = hideDivider;
    }

    public CardHeader(Context context, String title, int actionResId, boolean hideDivider) {
        this.mTitle = title;
        if (actionResId != 0)
            mAction = context.getString(actionResId);
        this.hideDivider = hideDivider;
    }


    /**
     * Only the title is set here: the action and listener stay null, and the divider is shown
     * because hideDivider defaults to false.
     */
    public CardHeader(String title) {
        this.mTitle  = title;
    }

    @Override
    public Object commonId() {
        // With no action the null becomes text when joined, so the title "Deals" gives
        // "Deals:null".
        return getTitle() + ":" + getAction();
    }

    public String getAction() {
        return mAction;
    }

    public ActionListener getActionListener() {
        return mListener;
    }

    public String getTitle() {
        return mTitle;
    }

    public boolean isHideDivider() {
        return hideDivider;
    }

    public CardHeader setActionListener(ActionListener actionListener) {
        mListener = actionListener;
        return this;
    }

    public static interface ActionListener {

        public void onHeaderActionClick(CardHeader cardHeader);

    }

}

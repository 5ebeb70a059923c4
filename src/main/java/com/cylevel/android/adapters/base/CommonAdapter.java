/*
 * RecyclerView adapter over a list of CommonItem models. getItemViewType maps each card class to a
 * number from 0 to 6, getLayout turns that number into the layout to inflate, and onBindViewHolder
 * fills the shared CommonViewHolder fields for that card. The add, remove, set and update methods
 * change the list under one lock and send the matching notify call. Row clicks come back to
 * onClick, which sends header actions to the header's own listener and all other rows to the
 * ClickListener.
 */
package com.cylevel.android.adapters.base;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cylevel.android.R;
import com.cylevel.android.adapters.callbacks.ClickListener;
import com.cylevel.android.adapters.items.CommonItem;
import com.cylevel.android.adapters.viewholders.CommonViewHolder;
import com.cylevel.android.misc.CardCenteredHeader;
import com.cylevel.android.misc.CardCompressed;
import com.cylevel.android.misc.CardHeader;
import com.cylevel.android.misc.ListSpinner;
import com.cylevel.android.misc.LoadMoreCard;
import com.cylevel.android.misc.LocationBox;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class CommonAdapter extends RecyclerView.Adapter implements View.OnClickListener {

    /**
     * Guards list changes, and each notify call is made while it is still held. clear takes no
     * lock itself, but set calls it while holding this lock.
     */
    private final Object LOCK = new Object();
    private final List mItems;
    private final ClickListener mClickListener;

    protected CommonAdapter(ClickListener clickListener) {
        this.mClickListener = clickListener;
        mItems = new ArrayList();
    }

    /**
     * Compressed cards and both header kinds get no row listener here; a CardHeader with an action
     * listener gets one later in onBindViewHolder.
     */
    private boolean isEnabled(CommonItem commonItem) {
        return !(commonItem instanceof CardCompressed
                || commonItem instanceof CardHeader
                || commonItem instanceof CardCenteredHeader);
    }

    private void set(int position, CommonItem commonItem) {
        synchronized (this.LOCK) {
            this.mItems.set(position, commonItem);
            this.notifyItemChanged(position);
        }
    }

    public final void add(CommonItem item) {
        synchronized (this.LOCK) {
            this.mItems.add(item);
            this.notifyItemInserted(this.mItems.size() - 1);
        }
    }

    /**
     * A null list is ignored. New items are announced as a range starting at the old size, so 3
     * existing items plus 2 new ones give notifyItemRangeInserted(3, 2).
     */
    public final void add(List items) {
        synchronized (this.LOCK) {
            if (items != null) {
                int position = this.mItems.size();
                this.mItems.addAll(items);
                this.notifyItemRangeInserted(position, items.size());
            }
        }
    }

    final void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public CommonItem getItem(int position) {
        return (CommonItem) this.mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    /**
     * Any other item class gets -1, which getLayout rejects with an exception when a holder is
     * created.
     */
    @Override
    public int getItemViewType(int position) {
        CommonItem commonItem = getItem(position);
        if (commonItem instanceof CardHeader)
            return 0;
        if (commonItem instanceof CardCenteredHeader)
            return 1;
        if (commonItem instanceof CardCompressed)
            return 2;
        if (commonItem instanceof LoadMoreCard)
            return 3;
        if (commonItem instanceof ListSpinner) {
            return ((ListSpinner) commonItem).isQuickFilter() ? 4 : 5;
        }
        if (commonItem instanceof LocationBox) {
            return 6;
        }
        return -1;
    }

    /**
     * Returns the live backing list, so changes made through it skip both the lock and the notify
     * calls.
     */
    public List getItems() {
        return this.mItems;
    }

    protected int getLayout(int viewType) {
        if (viewType == 0)
            return R.layout.item_header;
        if (viewType == 1)
            return R.layout.item_header_centered;
        if (viewType == 2)
            return R.layout.item_compressed;
        if (viewType == 3)
            return R.layout.item_more;
        if (viewType == 4) {
            return R.layout.item_quick_filter_spinner;
        }
        if (viewType == 5) {
            return R.layout.item_list_spinner;
        }
        if (viewType == 6) {
            return R.layout.item_locations;
        }
        throw new RuntimeException("Unregistered view type: " + viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((CommonViewHolder) holder, position);
    }

    /**
     * Rows such as ListSpinner and LocationBox are only inflated, not filled, here; this method is
     * public and not final, so a subclass can override it.
     */
    public void onBindViewHolder(CommonViewHolder viewHolder, int position) {
        CommonItem commonItem = getItem(position);
        if (isEnabled(commonItem))
            viewHolder.item.setOnClickListener(this);
        if (commonItem instanceof CardHeader) {
            CardHeader cardHeader = (CardHeader) commonItem;
            viewHolder.divider.setVisibility(cardHeader.isHideDivider() ? View.GONE : View.VISIBLE);
            viewHolder.title.setText(cardHeader.getTitle());
            if (cardHeader.getAction() == null) viewHolder.button1Text.setVisibility(View.GONE);
            else {
                viewHolder.button1Text.setVisibility(View.VISIBLE);
                viewHolder.button1Text.setText(cardHeader.getAction());
            }
            // With an action listener, the row's tag becomes the header itself, and onClick hands
            // that header to its own listener instead of the adapter's ClickListener.
            if (cardHeader.getActionListener() != null) {
                viewHolder.item.setTag(commonItem);
                viewHolder.item.setOnClickListener(this);
            } else {
                // A recycled row may still carry another header's tag and listener.
                viewHolder.item.setTag(viewHolder);
                viewHolder.item.setOnClickListener(null);
            }
        } else if (commonItem instanceof CardCenteredHeader) {
            viewHolder.title.setText(((CardCenteredHeader) commonItem).getTitle());
        } else if (commonItem instanceof CardCompressed) {
            CardCompressed cardListItem = (CardCompressed) commonItem;
            viewHolder.title.setText(cardListItem.getTitle());
            viewHolder.content.setText(cardListItem.getContent());
        } else if (commonItem instanceof LoadMoreCard) {
            LoadMoreCard loadMoreCard = (LoadMoreCard) commonItem;
            viewHolder.title.setText(loadMoreCard.getTitle());
        }
    }

    @Override
    public void onClick(View view) {
        // Without a ClickListener nothing happens, even for a header that has its own action
        // listener.
        if (view.getTag() != null && this.mClickListener != null) {
            if (view.getTag() instanceof CardHeader) {
                CardHeader cardHeader = (CardHeader) view.getTag();
                cardHeader.getActionListener().onHeaderActionClick(cardHeader);
                return;
            }
            // Any tag that is not a CardHeader is read as the holder set in CommonViewHolder's
            // constructor, and the item is looked up again at the holder's current position.
            CommonViewHolder viewHolder = (CommonViewHolder) view.getTag();
            this.mClickListener.onClick(viewHolder.getPosition(), viewHolder, this.getItem(viewHolder.getPosition()));
        }
    }

    @Override
    public CommonViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View itemView = inflater.inflate(this.getLayout(viewType), parent, false);
        return new CommonViewHolder(itemView);
    }

    public final void remove(int position) {
        synchronized (this.LOCK) {
            this.mItems.remove(position);
            this.notifyItemRemoved(position);
        }
    }

    /**
     * Matches by commonId, not object identity, and removes only the first match. Calling
     * remove(int) while holding the lock works because Java monitors are reentrant.
     */
    public final void remove(CommonItem item) {
        synchronized (this.LOCK) {
            for (int i = 0; i < this.mItems.size(); i++) {
                if (((CommonItem) this.mItems.get(i)).commonId().equals(item.commonId())) {
                    this.remove(i);
                    break;
                }
            }

        }
    }

    /**
     * Clears, optionally sorts the caller's list in place, then appends it. Holding one lock means
     * no other mutator runs between the clear and the add.
     */
    public final void set(List items, Comparator comparator) {
        synchronized (this.LOCK) {
            this.clear();
            if (comparator != null)
                Collections.sort(items, comparator);
            this.add(items);
        }
    }

    /**
     * Replaces the first item with the same commonId; an item with no match is not added.
     */
    public final void update(CommonItem commonItem) {
        synchronized (this.LOCK) {
            for (int i = 0; i < this.mItems.size(); i++) {
                if (((CommonItem) this.mItems.get(i)).commonId().equals(commonItem.commonId())) {
                    this.set(i, commonItem);
                    break;
                }
            }

        }
    }
}

/*
 * Base for swipeable lists of Acknowledgeable items, where an item's acknowledged flag records
 * whether its row is swiped open. The constructor builds three shared click listeners that
 * subclasses attach to row views. Each one forwards to the SwipeAdapterListener with the row's
 * item view and does nothing when no listener is set. The swipe library asks
 * onGetSwipeReactionType whether a touch may start a swipe. It then asks onSwipeItem for an action
 * that sets or clears the flag and redraws the row. Stable ids come from the subclass key parsed
 * as an integer.
 */
package br.com.renvelia.revendas.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Acknowledgeable;
import br.com.renvelia.revendas.util.ViewUtils;
import br.com.renvelia.revendas.views.holder.ProgressViewHolder;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.List;

/**
 * Adapter that is used to configure the current view behavior.
 */
public abstract class BaseSwipeAdapter<T extends Acknowledgeable> extends RecyclerView.Adapter<RecyclerView.ViewHolder>
        implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * Stored by reference from the constructor, so the removals and appends made here and in
     * subclasses change the caller's list.
     */
    List<T> items;
    android.support.v7.app.AppCompatActivity activity;

    View.OnClickListener itemClickListener;
    View.OnClickListener actionClickListener;
    View.OnLongClickListener itemLongClickListener;

    /**
     * Receives the forwarded clicks. It is null after release, which turns all three forwarding
     * listeners into no-ops.
     */
    private SwipeAdapterListener listener;

    /**
     * Subclasses map an adapter position to the item's key, or return null where the row has no
     * item. getItemId parses the key.
     */
    abstract String getItemKey(int position);

    BaseSwipeAdapter(final android.support.v7.app.AppCompatActivity activity, final List<T> items) {
        this.items = items;
        this.activity = activity;

        itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSwipeAdapter.this.onItemClick(v);
            }
        };

        actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseSwipeAdapter.this.onActionClick(v);
            }
        };

        itemLongClickListener = new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                BaseSwipeAdapter.this.onItemLongClick(v);
                // Returns false, so the long click is not reported as consumed.
                return false;
            }

        };

        // Stable ids let RecyclerView match rows across data changes. Each id comes from getItemId
        // below.
        setHasStableIds(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Default holder is a progress row. Subclasses fall back to it for view types they do not
        // handle.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_progress, parent, false);
        return new ProgressViewHolder(view);
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder holder, int position) {
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 1 for a present item, -1 for a null entry.
        return items.get(position) != null ? 1 : -1;
    }

    @Override
    public long getItemId(int position) {
        // Keys are expected to be numeric strings. For example, key "42" gives id 42, and a null
        // or non-numeric key gives -1.
        String key = getItemKey(position);
        if (key == null) return -1;
        try {
            return Integer.parseInt(key);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder holder, int position, int side) {
        // Every swipe side shows the same neutral background.
        holder.itemView.setBackgroundResource(R.drawable.bg_swipe_item_neutral);
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position,
                 int x, int y) {
        // Holders that do not extend the swipeable base class get 0 flags.
        if (!(holder instanceof com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder)) return 0;

        int swipeFlags = 0;
        View view = ((com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder) holder).getSwipeableContainerView();

        // Only a touch inside the holder's swipeable container allows a swipe, and then in either
        // horizontal direction.
        if (ViewUtils.isTouchInsideView(view, x, y)) {
            swipeFlags = SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
        }

        return swipeFlags;
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int side) {
        // A left swipe opens the row; any other closes it unless the position is -1, which gets no
        // action.
        if (side == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            return new SwipeOpenAction(this, position);
        } else if (position != -1) {
            return new SwipeCloseAction(this, position);
        }
        return null;
    }

    public List<T> getItems() {
        return items;
    }

    /**
     * Drops the listener and activity of an adapter that is being replaced.
     */
    public void release() {
        listener = null;
        // Clearing the listener makes every forwarding click listener return without doing
        // anything.
        activity = null;
    }

    public void setListener(SwipeAdapterListener listener) {
        this.listener = listener;
    }

    public void removeItem(int position) {
        // Positions here are list indexes. The whole list is redrawn instead of animating a single
        // removal.
        items.remove(position);
        notifyDataSetChanged();
    }

    public void closeSwipe(int position) {
        // Clearing the flag makes the next bind in a subclass draw the row closed.
        items.get(position).setAcknowledged(false);
        notifyItemChanged(position);
    }

    private void onItemClick(View view) {
        if (listener == null) return;

        // The clicked view may be a child of the row, so the listener gets the enclosing row's
        // item view.
        listener.onItemClick(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
    }

    private void onActionClick(View view) {
        if (listener == null) return;

        // Passes both the tapped action view and the row's item view, so the listener can tell
        // which action was used.
        listener.onActionClick(view, com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
    }

    private void onItemLongClick(View view) {
        if (listener == null) return;
        listener.onItemLongClick(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
    }

    /**
     * Result of a left swipe. The library keeps the row moved toward the swiped side, and the item
     * is marked acknowledged so a rebind keeps it open.
     */
    static class SwipeOpenAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {

        private BaseSwipeAdapter adapter;

        private final int position;

        SwipeOpenAction(BaseSwipeAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            // position is a list index; StockAdapter subtracts its header offset before building
            // the action.
            Acknowledgeable item = (Acknowledgeable) adapter.items.get(position);

            // Notifies only when the flag actually changes, which avoids a redundant rebind.
            if (!item.getAcknowledged()) {
                item.setAcknowledged(true);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();

            // Drops the adapter reference once the action finishes; a later call to onPerformAction() would
            // throw.
            adapter = null;
        }

    }

    /**
     * Result of any other swipe. The library's default result applies, and the item's flag is
     * cleared so the row rebinds closed.
     */
    static class SwipeCloseAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {

        private BaseSwipeAdapter adapter;

        private final int position;

        SwipeCloseAction(BaseSwipeAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();

            Acknowledgeable item = (Acknowledgeable) adapter.items.get(position);

            // As with opening, the row is redrawn only if the flag changes.
            if (item.getAcknowledged()) {
                item.setAcknowledged(false);
                adapter.notifyItemChanged(position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();

            adapter = null;
        }

    }

    /**
     * Callbacks fed by the forwarding listeners. Each receives the row's item view, and
     * onActionClick also receives the tapped action view.
     */
    public interface SwipeAdapterListener {

        void onItemClick(View view);

        void onActionClick(View view, View item);

        void onItemLongClick(View item);

    }

}

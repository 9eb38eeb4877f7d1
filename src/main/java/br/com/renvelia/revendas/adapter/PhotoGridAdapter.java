/*
 * Shows an ItemList as a grid of photo tiles plus an add tile, which is the item of type 0, with
 * drag reordering through the advrecyclerview library. Item types drive both the tile content and
 * the drag rules: the add tile shows an add-photo icon and a count derived from 17, and it can be
 * neither dragged nor dropped onto. When selection is enabled, a tile's delete icon marks the item
 * deleted, records it in deletedItemList, then either removes it or calls notifyItemSelected,
 * depending on recoveryMode. Tile clicks go to the listener; once the list holds 17 or more items,
 * clicks on the add tile are ignored.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.list.ItemBase;
import br.com.renvelia.revendas.list.ItemList;
import br.com.renvelia.revendas.util.DrawableUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.util.ListUtils;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemConstants;

import java.text.MessageFormat;

public class PhotoGridAdapter extends RecyclerView.Adapter implements com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter {

    /**
     * Source for every count, id, type and image shown; it can be swapped through setItems.
     */
    private ItemList itemList;
    /**
     * Items marked deleted accumulate here. It starts empty and can be replaced by
     * setDeletedItems.
     */
    private ItemList deletedItemList;
    private Context context;

    /**
     * Chooses how onMoveItem applies a drag: 0 moves the item and shifts the ones in between, 1
     * swaps the two. It starts at 0.
     */
    private int mode = 0;

    private ItemClickCallback<ItemBase.ItemInfo> listener;

    private boolean selectionEnabled = false;
    private boolean pending = false;
    private boolean recoveryMode = false;

    public PhotoGridAdapter(Context context, ItemList itemList) {
        deletedItemList = new ItemList();

        this.itemList = itemList;
        this.context = context;

        // Stable ids let RecyclerView and the drag library track items across moves, which relies
        // on getItemId giving distinct ids.
        setHasStableIds(true);
    }

    public void setListener(ItemClickCallback<ItemBase.ItemInfo> listener) {
        this.listener = listener;
    }

    public void markDeleted(int position) {
        try {
            // Negative positions and a null or empty list are ignored. Any other exception, such
            // as a position past the end, is logged and swallowed.
            if (position >= 0) {
                if (itemList != null && ListUtils.isNotEmpty(itemList.getItems())) {
                    ((ItemList.Item) itemList.getItems().get(position)).setDeleted(true);

                    deletedItemList.addItem((ItemList.Item) itemList.getItem(position));
                }
            }
        } catch (Exception x) {
            Log.e("Exception", "setItemDelete(int position)");
        }
    }

    public void setDeletedItems(ItemList deletedItemList) {
        this.deletedItemList = deletedItemList;
    }

    public ItemList getItems() {
        return itemList;
    }

    public void setItems(ItemList itemList) {
        this.itemList = itemList;
    }

    @Override
    public long getItemId(int position) {
        return itemList.getItem(position).getId();
    }

    @Override
    public int getItemViewType(int position) {
        // The item type becomes the view type, though createHolder inflates the same layout for
        // every type.
        return itemList.getItem(position).getType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((PhotoViewHolder) holder, position);
    }

    @Override
    public boolean onCheckCanStartDrag(RecyclerView.ViewHolder holder, int position, int x, int y) {
        return canStartDrag((PhotoViewHolder) holder, position, x, y);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange onGetItemDraggableRange(RecyclerView.ViewHolder holder, int position) {
        return getDraggableRange((PhotoViewHolder) holder, position);
    }

    public PhotoViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_grid_item, parent, false);
        return new PhotoViewHolder(view);
    }

    public void bindHolder(final PhotoViewHolder holder, int position) {
        ItemBase.ItemInfo item = itemList.getItem(position);

        // A photo in the first position is labelled as the main one; the add tile is recognised by
        // type wherever it sits.
        if (item.getType() != 0 && position == 0) {
            holder.label.setText("PRINCIPAL");
            holder.label.setTextColor(context.getResources().getColor(R.color.white));
            holder.label.setBackgroundColor(context.getResources().getColor(R.color.light_black_transparent));
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else if (item.getType() == 0) {
            String photos_plurals_resource = context.getResources().getString(R.string.photos_plurals_resource);
            // The placeholder receives 17 minus the total item count, with the add tile included;
            // for example, 5 items give 12.
            holder.label.setText(MessageFormat.format(photos_plurals_resource, 17 - itemList.getItemCount()));
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            holder.label.setTextColor(context.getResources().getColor(R.color.dark_gray));
            holder.deleteIcon.setVisibility(View.GONE);
        } else {
            holder.label.setText("");
            holder.label.setBackgroundColor(Color.TRANSPARENT);
            holder.deleteIcon.setVisibility(View.VISIBLE);
        }

        if (itemList.getItem(position).getType() == 0) {
            android.support.graphics.drawable.VectorDrawableCompat icon = android.support.graphics.drawable.VectorDrawableCompat.create(context.getResources(), R.drawable.ic_add_a_photo_black_24dp, context.getTheme());
            icon.setColorFilter(context.getResources().getColor(R.color.dark_gray), PorterDuff.Mode.SRC_ATOP);
            holder.photo.setImageDrawable(icon);
            // The padding shrinks the add icon inside the tile. Photo tiles reset it to 0 because
            // holders are recycled.
            holder.photo.setPadding(36, 24, 36, 48);
        } else {
            // The photo loads only while the holder has a valid adapter position, and it uses the
            // item at that current position.
            if (holder.getAdapterPosition() >= 0) {
                holder.photo.setPadding(0, 0, 0, 0);
                ImageLoader.loadImage(context, itemList.getItem(holder.getAdapterPosition()).getUri().toString(), holder.photo);
            }
        }

        if (selectionEnabled) {
            holder.deleteIcon.setEnabled(true);
            holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = holder.getAdapterPosition();
                    // The icon is disabled after a successful tap so repeated taps on the same
                    // holder do nothing; the next bind enables it again.
                    if (position >= 0 && position <= getItemCount() && holder.deleteIcon.isEnabled()) {

                        // The item is recorded in deletedItemList before either branch, so it is
                        // recorded in both modes.
                        markDeleted(position);

                        if (recoveryMode) {
                            removeAt(position);
                        } else {
                            restoreAt(position);
                        }

                        holder.deleteIcon.setEnabled(false);
                    }
                    // After a delete tap the listener receives a null item with the tapped
                    // position, but only while the list holds fewer than 17 items.
                    if (listener != null && itemList.getItemCount() < 17) {
                        listener.onResult(null, position);
                    }
                }
            });
        } else {
            // Hides the icon after the label branches above may have shown it, so with selection
            // off no tile shows a delete icon.
            holder.deleteIcon.setVisibility(View.GONE);
        }

        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (holder.getAdapterPosition() >= 0) {
                    // Below 17 items every tile is reported; at 17 or more, only non-add tiles
                    // are.
                    if (listener != null && itemList.getItemCount() < 17) listener.onResult(itemList.getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                    else if (listener != null && itemList.getItem(holder.getAdapterPosition()).getType() != 0) listener.onResult(itemList.getItem(holder.getAdapterPosition()), holder.getAdapterPosition());
                }
            }
        });

        // obtem o status para exibir o estado correto
        int state = holder.getDragStateFlags();
        // Acts only when the drag library flags the state as updated. An active drag resets the
        // foreground drawable's state, and either way the container gets the normal background.
        if ((state & DraggableItemConstants.STATE_FLAG_IS_UPDATED) != 0) {
            if ((state & DraggableItemConstants.STATE_FLAG_IS_ACTIVE) != 0) {
                DrawableUtils.resetState(holder.container.getForeground());
            } else if ((state & DraggableItemConstants.STATE_FLAG_DRAGGING) != 0) {
                // nada a alterar neste estado
            }
            holder.container.setBackgroundResource(R.drawable.bg_item_normal_state);
        }
    }

    public void addItem(ItemList.Item item) {
        // A position of -1 makes insertItem append the item.
        insertItem(-1, item);
    }

    public void insertItem(int pos, ItemList.Item item) {
        // Negative positions append; any other position is handed to setItem. Either way the whole
        // grid is refreshed.
        if (pos < 0) {
            itemList.addItem(item);
        } else {
            itemList.setItem(pos, item);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
        // Nothing can be dropped onto the add tile, so it keeps its place.
        return itemList.getItem(dropPosition).getType() != 0;
    }

    public void setRecoveryMode(boolean enabled) {
        recoveryMode = enabled;
    }

    public void removeAt(int pos) {
        // Negative positions and a null or empty list are ignored.
        if (pos >= 0 && itemList != null && ListUtils.isNotEmpty(itemList.getItems())) {
            itemList.removeItem(pos);
            notifyDataSetChanged();
        }
    }

    public void restoreAt(int pos) {
        if (pos >= 0 && itemList != null && ListUtils.isNotEmpty(itemList.getItems())) {
            itemList.notifyItemSelected(pos);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        return itemList.getItemCount();
    }

    @Override
    public void onMoveItem(int fromPosition, int toPosition) {
        // A move onto the same position is a no-op. Mode 0 notifies just the single move, while a
        // swap changes two positions and so refreshes everything.
        if (fromPosition == toPosition) return;
        if (mode == 0) {
            itemList.moveItem(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        } else if (mode == 1) {
            itemList.swapItems(fromPosition, toPosition);
            notifyDataSetChanged();
        }
    }

    @Override
    public void onItemDragFinished(int position, int itemViewType, boolean pinned) {

    }

    @Override
    public void onItemDragStarted(int position) {

    }

    public boolean getSelectionEnabled() {
        return selectionEnabled;
    }

    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        // Rebinds every tile so the delete icons appear or disappear at once.
        notifyDataSetChanged();
    }

    /**
     * Only photos can be dragged; the add tile stays put.
     */
    public boolean canStartDrag(PhotoViewHolder holder, int position, int x, int y) {
        return itemList.getItem(position).getType() != 0;
    }

    /**
     * No range is given, so a photo may be dragged over the whole grid.
     */
    public com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange getDraggableRange(PhotoViewHolder vh, int position) {
        return null;
    }

    /**
     * Draggable holder whose views are public so the adapter can bind them directly;
     * getDragStateFlags comes from the library base class.
     */
    public static class PhotoViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder {

        public FrameLayout container;
        public TextView label;
        public ImageView photo;
        public ImageView deleteIcon;

        public PhotoViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.frame_container);
            label = v.findViewById(android.R.id.text1);
            photo = v.findViewById(R.id.image);
            deleteIcon = v.findViewById(R.id.ic_delete);
            // Both the holder's itemView and the root view are made clickable.
            itemView.setClickable(true);
            v.setClickable(true);
        }
    }

}

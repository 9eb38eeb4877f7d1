/*
 * Keeps an ordered list of Item entries and lets callers add, replace, move, swap and remove
 * entries by index. Moves and swaps reset the selection index to -1, while a removal records the
 * removed entry and its former index. Two optional listeners are held: the move listener fires
 * after moveItem changes the order, and the select listener gets an entry's title and index from
 * notifyItemSelected. Item carries an id, a type, an image Uri and a label that is fixed at
 * construction.
 */
package br.com.renvelia.revendas.list;

import android.net.Uri;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

public class ItemList extends ItemBase {
    /**
     * A value of -1 means no index is held. moveItem and swapItems reset it to -1, and removeItem
     * sets it to the removed position.
     */
    private int selectedIndex = -1;
    private Item selectedItem;
    private List<Item> items = new LinkedList<>();
    private OnItemMovedListener moveListener;
    private OnItemSelectedListener selectListener;

    public void addItem(Item item) {
        // Always append at end.
        if (item.getType() != 0) items.add(items.size(), item);
        else items.add(items.size(), item);
    }

    public void setItem(int position, Item item) {
        // Replaces the item at position; items of type 0 are appended instead.
        if (item.getType() != 0){
            // For a non-zero type, position must already exist, or remove throws
            // IndexOutOfBoundsException before anything is added.
            this.items.remove(position);
            this.items.add(position, item);
        }
        else items.add(items.size(), item);
    }

    /**
     * Gets item count in this list.
     */
    public int getItemCount() {
        return items.size();
    }

    /**
     * Gets item entry at given index.
     */
    public ItemInfo getItem(int index) {
        if (index < 0 || index >= getItemCount()) {
            throw new IndexOutOfBoundsException("index = " + index);
        }
        return items.get(index);
    }

    /**
     * Moves the given item to new position.
     */
    public void moveItem(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return;
        // toIndex counts positions after the removal. For [A, B, C], moveItem(0, 2) removes A to
        // leave [B, C], then inserts it at 2, giving [B, C, A].
        Item value = items.remove(fromIndex);
        items.add(toIndex, value);
        selectedIndex = -1;

        if (moveListener != null) moveListener.onItemMoved();
    }

    /**
     * Swaps two items.
     */
    public void swapItems(int position1, int position2) {
        if (position1 == position2) return;
        // Unlike moveItem, a swap notifies no listener.
        Collections.swap(items, position2, position1);
        selectedIndex = -1;
    }

    public void notifyItemSelected(int position) {
        Item selected = items.get(position);
        // The title passed on is null unless setTitle was called, because the Item constructor
        // does not set it.
        if (selectListener != null) this.selectListener.onItemSelected(selected.getTitle(), position);
    }

    public void setMoveListener(OnItemMovedListener moveListener) {
        this.moveListener = moveListener;
    }

    public void setSelectListener(OnItemSelectedListener selectListener) {
        this.selectListener = selectListener;
    }

    public List<Item> getItems() {
        // This is the live backing list, so changes made through it skip the listeners and leave
        // selectedIndex as it was.
        return this.items;
    }

    public void removeItem(int position) {
        this.selectedItem = items.remove(position);
        selectedIndex = position;
    }

    /**
     * List entry with id, type, label and optional image uri.
     */
    public static class Item extends ItemInfo {
        private final int type;
        private final long id;
        private Uri imageUri;
        private boolean selected, checked, deleted;
        private final String displayLabel;
        private String title;

        public Item(long id, int type, int position) {
            this.id = id;
            this.type = type;

            // The label is the id, a dash, then the id again, so id 42 gives "42 - 42". It never
            // changes after construction, and toString returns it.
            this.displayLabel = formatLabel(id, String.valueOf(id), position);
        }

        public void setSelected(boolean enabled) {
            this.selected = enabled;
        }

        public void setChecked(boolean checked) {
            this.checked = checked;
        }

        public void setDeleted(boolean deleted) {
            this.deleted = deleted;
        }

        public String getSubtitle() {
            return this.title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setImageUri(Uri uri) {
            this.imageUri = uri;
        }

        private String formatLabel(long id, String value, int index) {
            return String.format(Locale.getDefault(), "%s - %s", id, value);
        }

        @Override
        public int getType() {
            return type;
        }

        @Override
        public long getId() {
            return id;
        }

        @Override
        public String toString() {
            return displayLabel;
        }

        public String getTitle() {
            return title;
        }

        @Override
        public Uri getUri() {
            return imageUri;
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(String item, int position);
    }

    public interface OnItemMovedListener {
        void onItemMoved();
    }
}

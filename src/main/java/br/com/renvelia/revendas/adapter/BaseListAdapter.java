package br.com.renvelia.revendas.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base para listas de itens do tipo <code>T</code>.
 */
public abstract class BaseListAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Package-private so subclasses in this package can read and mutate the list directly,
     * bypassing notifications.
     */
    final List<T> items = new ArrayList<T>();
    final private Class<T> itemClass;
    ItemSelectedListener<T> listener;

    BaseListAdapter(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    BaseListAdapter(Class<T> itemClass, ItemSelectedListener<T> listener) {
        this.itemClass = itemClass;
        this.listener = listener;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return createViewHolder(viewGroup, LayoutInflater.from(viewGroup.getContext()));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        bindItem(viewHolder,position);
    }

    public void setItems(List<T> newItems) {
        // An empty list gets a single full refresh; otherwise each item is appended with its own
        // insert notification. Duplicates are kept.
        if (items.size() == 0) {
            items.addAll(newItems);
            notifyDataSetChanged();
        } else {
            for (T item : newItems) {
                addItem(item);
            }
        }
    }

    abstract RecyclerView.ViewHolder createViewHolder(ViewGroup viewGroup, LayoutInflater layoutInflater);

    abstract void bindItem(RecyclerView.ViewHolder viewHolder, int position);

    /**
     * Remove todos os items da lista e notifica o recyclerView sobre a mudança.
     */
    public void clear() {
        // Removes from the front one at a time so each removal sends its own notification; items
        // equal by equals() are removed by first match, which is still index 0.
        while(this.items.size()>0)
            removeItem(getItem(0));
    }

    /**
     * Adiciona o item passado na lista.
     *
     * @param item item a ser adicionado na lista.
     */
    private void addItem(T item) {
        items.add(item);
        notifyItemInserted(items.size()-1);
    }

    /**
     * Remove um item da lista.
     *
     * @param item Item a ser removido.
     */
    private void removeItem(T item) {
        int index = this.items.indexOf(item);
        // indexOf returns -1 when the item is absent, so that case is a no-op with no
        // notification.
        if (index > -1) {
            this.items.remove(item);
            // The index is taken before removal because notifyItemRemoved needs the position the
            // item had.
            notifyItemRemoved(index);
        }
    }

    /**
     * Retorna o objeto do tipo <code>T</code> na posicao informada da lista.
     *
     * @param position Posicao.
     * @return Objeto da lista.
     */
    private T getItem(int position) {
        return items.get(position);
    }

    public interface ItemSelectedListener<T> {
        void onItemSelected(T item);
    }
}

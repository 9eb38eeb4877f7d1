/*
 * Shows one text row for each display name, each bound with the shared section title, and tracks a
 * single selected position whose row view is marked selected. A row tap, when an item-click
 * callback is set, moves the selection and reports the tapped item. The selection can also be set
 * or cleared directly, and each of these forces a full refresh.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.views.holder.AccessoryViewHolder;

public class SingleSelectAdapter<T> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {

    Context 		context;
    ItemClickCallback <T> itemClickListener;


    /**
     * -1 means no selection; any other value is an adapter position.
     */
    private int selectedPosition = -1;

    public SingleSelectAdapter( Context context ) {
       this.context = context;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        bindSimpleText( (AccessoryViewHolder) holder, position );
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createSimpleViewHolder( parent, viewType );
    }

    public void setItemClickListener( ItemClickCallback<T> itemClickListener ) {
        this.itemClickListener = itemClickListener;
    }

    protected AccessoryViewHolder createSimpleViewHolder( ViewGroup parent, int viewType ) {
        return new AccessoryViewHolder( LayoutInflater.from( context ).inflate( R.layout.item_simple_text, parent, false ) );
    }

    public void clearSelection(){
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    public void setSelectedPosition( int selectedPosition ) {
        this.selectedPosition = selectedPosition;
        notifyDataSetChanged();
    }

    public void bindSimpleText( final AccessoryViewHolder holder, final int position) {
        // The name is looked up by the holder's adapter position, and the title is the same for
        // every row.
        holder.bind(  displayNames.get( holder.getAdapterPosition() ), sectionTitle );

        // With no selection every row is drawn unselected, so a cleared selection shows.
        if(selectedPosition >= 0){
            holder.itemView.setSelected(  selectedPosition == position );
        } else {
            holder.itemView.setSelected( false );
        }


        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {

                // Without a callback, a tap leaves the selection unchanged.
                if( itemClickListener != null ){
                    // The previous and the new position are both refreshed, before and after the
                    // change.
                    notifyItemChanged( selectedPosition );
                    selectedPosition = holder.getAdapterPosition();
                    notifyItemChanged( selectedPosition );
                    // Reports the tapped item and its position; tapping the third row passes
                    // items.get(2) and 2.
                    itemClickListener.onResult( items.get( holder.getAdapterPosition() ), holder.getAdapterPosition() );
                }
            }
        } );

    }

}

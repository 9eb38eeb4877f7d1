/*
 * Shows a checkbox row for each display name and keeps each item's enabled flag in step with its
 * box, so getCheckedItems can collect the flagged items. Tapping a row toggles its box, which
 * fires the checked-change listener that writes the flag and reports to checkListener. The row tap
 * also reports to itemClickListener when one is set. checkListener is called without a null check,
 * so it must be set before any box changes.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.callbacks.ItemClickCallback;
import br.com.renvelia.revendas.list.ToggleState;
import br.com.renvelia.revendas.views.holder.CheckboxViewHolder;

import com.google.android.gms.common.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class CheckableListAdapter <T extends ToggleState> extends BaseRecyclerAdapter<T, RecyclerView.ViewHolder> {

    Context                         context;
    CheckListener <T>               checkListener;
    ItemClickCallback<T>                    itemClickListener;


    public CheckableListAdapter( Context context ) {
        this.context = context;
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position ) {
        bindCheckbox ( (CheckboxViewHolder) holder, position );
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder( ViewGroup parent, int viewType ) {
        return createCheckViewHolder( parent, viewType );
    }

    public void setCheckListener( CheckListener< T> checkListener ) {
        this.checkListener = checkListener;
    }

    /**
     * Walks every item, not only the displayed rows, and returns a new list of those whose enabled
     * flag is true, in list order.
     */
    public List<T> getCheckedItems(){
        List <T>list = new ArrayList <>();
        for( T item:items ){

            if(item.isEnabled()){
                list.add( item );
            }
        }

        return list;
    }

    protected CheckboxViewHolder createCheckViewHolder( ViewGroup parent, int viewType ) {
        return new CheckboxViewHolder( LayoutInflater.from( context ).inflate( R.layout.item_text_checkbox, parent, false ) );
    }

    public void bindCheckbox( final CheckboxViewHolder holder, int position) {

        // The holder is made non-recyclable, so its checkbox state is not carried over to another
        // position.
        holder.setIsRecyclable(false);

//       set string names
        if( CollectionUtils.isEmpty( secondaryNames)){
            // CollectionUtils.isEmpty also treats null as empty, so only the display name at this
            // position is bound.
            holder.bind(  displayNames.get( position ) );
        }else {
            // With secondary names, the whole secondary list is passed along with the row's name.
            holder.bind( displayNames.get( holder.getAdapterPosition() ),  secondaryNames );
        }

//         ensure that checked cars stay checked
        if( holder.checkBox.isChecked() ){

            // A box that is already checked from an earlier bind of this holder forces the model
            // flag on, so checks are not lost on rebind.
            items.get( holder.getAdapterPosition() ).setEnabled( true );
        }else {

            // Otherwise the box takes the model's flag; this runs before the new listener below is
            // attached.
            holder.checkBox.setChecked( items.get( position ).isEnabled() );
        }

        holder.itemView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Toggling fires the checked-change listener, so a row tap also updates the model
                // and notifies checkListener.
                holder.checkBox.toggle();
                if( itemClickListener != null ){
                    itemClickListener.onResult( items.get( holder.getAdapterPosition() ), holder.getAdapterPosition() );
                }
            }
        } );


//        save changes to model object at adapter position
        holder.checkBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                // Uses the holder's current adapter position, not the bound one, so the flag goes
                // to the right item even if rows moved after binding.
                items.get( holder.getAdapterPosition() ).setEnabled( isChecked );
                checkListener.onItemChecked( items.get( holder.getAdapterPosition() ), isChecked );
            }
        } );


    }

    /**
     * Gets each checkbox change with its item and the new state.
     */
    public interface CheckListener<T>{
        void onItemChecked( T item, boolean checked );
    }

}

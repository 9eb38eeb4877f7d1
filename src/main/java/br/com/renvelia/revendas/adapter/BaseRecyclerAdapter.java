/*
 * Base for the RecyclerView adapters here: it holds the model items, a parallel list of display
 * strings, optional secondary strings and a section title. Subclasses build their rows through
 * createItemViewHolder, which the final onCreateViewHolder forwards to. Each setter replaces the
 * lists by reference and asks for a full refresh.
 */
package br.com.renvelia.revendas.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter <T, V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V>{

    protected List<T>       items            = new ArrayList <> ();
    protected List<String>  displayNames     = new ArrayList <> ();
    protected List<String>  secondaryNames;
    protected String        sectionTitle;


    @Override
    public int getItemCount() {
        // When display names exist they alone set the row count, so items and names should be the
        // same length; for example, 3 items with 2 names show 2 rows.
        if( displayNames.size() >0 ){
            return displayNames.size();
        }
        return items.size();
    }

    @Override
    public final V onCreateViewHolder( ViewGroup parent, int viewType ) {
        return  createItemViewHolder( parent, viewType );
    }

    public void setItems( List< T > items ) {
        // Keeps the caller's list itself, so later changes the caller makes to it show up here,
        // and clearItems empties the caller's list too.
        this.items = items;
        notifyDataSetChanged();
    }

    public void setItemsWithNames( List< T > items, List< String > displayNames ) {
        this.items = items;
        this.displayNames = displayNames;
        notifyDataSetChanged();
    }

    public void setItemsWithTitle( List< T > items, List< String > displayNames, String title ) {
        this.items = items;
        this.displayNames = displayNames;
        this.sectionTitle = title;
        notifyDataSetChanged();
    }

    /**
     * Secondary names are only set here and are not cleared by clearItems.
     */
    public void setItemsWithExtras( List< T > items, List< String > displayNames, List< String > secondaryNames ) {
        this.items = items;
        this.displayNames = displayNames;
        this.secondaryNames = secondaryNames;
        notifyDataSetChanged();
    }

    /**
     * Called for every new row view through onCreateViewHolder.
     */
    protected abstract V createItemViewHolder( ViewGroup parent, int viewType );

    public void clearItems(){
        items.clear();
        displayNames.clear();
        notifyDataSetChanged();
    }

    public List <T> getItems(){ return items;}

}

/*
 * Lists dealer users for a picker, each with a name and a circular logo, and filters them by name.
 * A copy of the starting list is kept in allItems, so each filter runs against the full set while
 * the adapter's own contents are replaced with the result. A first row whose user id is "0" shows
 * a fixed master icon instead of a loaded logo.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.dealer.DealerUser;
import br.com.renvelia.revendas.util.ImageLoader;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class ResaleAdapter extends ArrayAdapter <DealerUser> {

    ArrayList <DealerUser> allItems;
    public ResaleAdapter (Context context, ArrayList<DealerUser> users) {
        super(context, R.layout.item_resales_select, users);
        // The copy is needed because ArrayAdapter works on the passed list, which clear() and
        // add() change during filtering; without it, later filters would search a shrunken set.
        allItems = new ArrayList<> (users);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new view is inflated on every call, and convertView is not reused.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_resales_select, null);

        DealerUser item = getItem(position);
        TextView tvName  = view.findViewById(R.id.tvName);
        CircleImageView logoView = view.findViewById(R.id.civLogo);
        tvName.setText(item.getUserName());

//        if master dealer
        if(position == 0 && item.getUserId().equals("0")){
                // The master icon needs both row 0 and id "0"; an entry with id "0" at any other
                // position has its logo URL loaded.
                logoView.setImageResource(R.drawable.resale_master_icon);
        }else {
            ImageLoader.loadCircleImage(getContext(), item.getLogoUrl(), logoView);
        }


        return view;
    }



    @Override
    public Filter getFilter(){

        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
            // Matching is a case-insensitive substring test, so "car" matches both "Auto Car" and
            // "Cars Local".
            String filterString = constraint.toString();

            ArrayList <DealerUser> suggestion;

            if( filterString.isEmpty()){

                // Empty text brings back every dealer.
                suggestion = new ArrayList <>(allItems);
            }else {

                suggestion = new ArrayList <>();
                 for( DealerUser dealerUser: allItems){

                    if( dealerUser.getUserName().toLowerCase().contains( filterString.toLowerCase())){

                        suggestion.add( dealerUser );
                    }

                }

            }

            FilterResults filterResults = new FilterResults();
            filterResults.count = suggestion.size();
            filterResults.values = suggestion;
            return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {

                // Clearing and then re-adding replaces the shown rows with the result, kept in
                // allItems' order.
                clear();

                ArrayList <DealerUser> items = (ArrayList <DealerUser>)results.values;
                for( DealerUser record: items ){

                    add( record);
                }



                notifyDataSetChanged();

            }
        };
    }
}

/*
 * Renders home menu entries as cards, each with a white-tinted icon, a title, a subtitle and a
 * count badge, through BaseListAdapter's createViewHolder and bindItem hooks. Each bind copies an
 * entry's fields into a HomeViewHolder and, when a listener exists, makes the card report that
 * entry on click. setBadgeNumber changes only the first entry's count and rebinds only that row.
 * Whether any row shows a badge depends on the first entry's enabled flag, not the row's own.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.list.MenuEntry;

public final class HomeAdapter extends BaseListAdapter<MenuEntry> {

    public HomeAdapter(Class<MenuEntry> cls, ItemSelectedListener<MenuEntry> listener) {
        super(cls, listener);
    }

    @Override
    RecyclerView.ViewHolder createViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.item_home, parent, false);
        return new HomeViewHolder(v);
    }

    @Override
    void bindItem(RecyclerView.ViewHolder holder, int position) {
        MenuEntry entry = items.get(position);
        HomeViewHolder hvh = (HomeViewHolder) holder;
        hvh.setIcon(entry.getIconRes());
        hvh.setTitle(entry.getTitle());
        hvh.setDescription(entry.getSubtitle());
        hvh.setBadge(entry.getBadgeCount());

        // Builds a new click listener on each bind that captures the current entry, so a recycled
        // card reports the entry it now shows.
        hvh.bindItem(entry);
    }

    /**
     * Metodo maroto para atualizar um unico item
     */
    public void setBadgeNumber(int number) {
        // Does nothing on an empty list. The count is stored on the entry itself, so later full
        // rebinds keep it.
        if (items.size() > 0) {
            MenuEntry me = items.get(0);
            me.setBadgeCount(number);
            // Rebinds only row 0 instead of refreshing the whole list.
            notifyItemChanged(0);
        }
    }

    /**
     * Holds the card's views; arrow, icon background and badge colours are applied once at
     * construction because they do not depend on the entry.
     */
    private class HomeViewHolder extends RecyclerView.ViewHolder {

        private Context context;

        private CardView card;
        private RelativeLayout iconBackground; // icon background
        private TextView titleView;
        private TextView descriptionView;
        private ImageView icon;
        private ImageView arrow;
        private RelativeLayout badgeContainer;
        private TextView badgeText;

        private HomeViewHolder(View v) {
            super(v);
            context = v.getContext();

            card = v.findViewById(R.id.card_view);
            iconBackground = v.findViewById(R.id.rl_icon);
            icon = v.findViewById(R.id.img_icon);
            titleView = v.findViewById(R.id.txt_title);
            descriptionView = v.findViewById(R.id.txt_description);
            arrow = v.findViewById(R.id.img_arrow);
            badgeContainer = v.findViewById(R.id.rl_badge);
            badgeText = v.findViewById(R.id.txt_badge_number);
            styleViews();
        }

        void bindItem(final MenuEntry entry) {
            // With no listener the card gets no click handler at all.
            if (listener != null) {
                card.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemSelected(entry);
                    }
                });
            }
        }

        void setIcon(int iconId) {
            // mutate() gives this drawable its own state, so the white tint does not reach other
            // drawables loaded from the same resource.
            Drawable drawable = ContextCompat.getDrawable(context, iconId).mutate();
            drawable.setColorFilter(ContextCompat.getColor(context, R.color.white), PorterDuff.Mode.SRC_ATOP);
            icon.setImageDrawable(drawable);
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        void setDescription(String description) {
            descriptionView.setText(description);
        }

        void setBadge(int number) {
            // Checks the first entry's enabled flag for every row, so a disabled first entry hides
            // badges on all cards.
            if (items.get(0).isEnabled()) {
                if (number > 0) {
                    // Counts above 99 are capped, for example 150 shows "99+" and 5 shows "5";
                    // zero or a negative count hides the badge.
                    String n = number > 99 ? "99+" : String.valueOf(number);
                    badgeText.setText(n);
                    badgeContainer.setVisibility(View.VISIBLE);
                } else {
                    badgeContainer.setVisibility(View.GONE);
                }
            } else {
                badgeContainer.setVisibility(View.GONE);
            }
        }

        private void styleViews() {
            Drawable arrowDrawable = ContextCompat.getDrawable(context, R.drawable.ic_arrow_black_7dp).mutate();
            arrowDrawable.setColorFilter(ContextCompat.getColor(context, R.color.light_gray), PorterDuff.Mode.SRC_ATOP);
            arrow.setImageDrawable(arrowDrawable);

            iconBackground.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.colorAccent), PorterDuff.Mode.SRC_ATOP);

            badgeContainer.getBackground().setColorFilter(ContextCompat.getColor(context, R.color.new_pink), PorterDuff.Mode.SRC_ATOP);
        }

    }

}

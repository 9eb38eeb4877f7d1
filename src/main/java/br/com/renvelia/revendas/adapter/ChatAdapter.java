/*
 * Lists conversations as swipeable rows. Each row shows the vehicle's first photo, brand and
 * parent model, model, plate, the relative time of the last message and the unanswered count.
 * Positive view types get the chat row layout; other view types go to BaseSwipeAdapter. The base
 * class's click, long-click and action listeners are attached on every bind. The deleteMode flag
 * is fixed at construction and decides whether rows offer the delete button or the recovery
 * button, and both are wired to the same action listener.
 */
package br.com.renvelia.revendas.adapter;

import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Conversation;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.util.ViewUtils;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public final class ChatAdapter extends BaseSwipeAdapter<Conversation> {

    private boolean deleteMode;

    public ChatAdapter(android.support.v7.app.AppCompatActivity activity, List<Conversation> items, boolean deleteMode) {
        super(activity, items);
        this.deleteMode = deleteMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only positive view types are chat rows; zero and negative types are built by the base
        // adapter.
        if (viewType > 0) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.item_chat_adapter, parent, false);
            return new ChatViewHolder(v);
        } else {
            return super.onCreateViewHolder(parent, viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ChatViewHolder) {
            ChatViewHolder cvh = (ChatViewHolder) holder;
            cvh.layoutContainer.setOnClickListener(itemClickListener);
            cvh.layoutContainer.setOnLongClickListener(itemLongClickListener);

            Conversation conversation = items.get(position);

            // A blank Vehicle is used when the conversation has none, so the field lookups below
            // run against it instead of a null reference.
            Vehicle vehicle = new Vehicle();
            if (items.get(position).getVehicle() != null) {
                vehicle = conversation.getVehicle();
            }

            if (vehicle.getPhotos().size() > 0){
                // The image address is the vehicle's photo URL prefix joined directly to the name
                // of its first photo.
                ImageLoader.loadCircleImage(activity, vehicle.getPhotoUrl() + vehicle.getPhotos().get(0), cvh.avatar);
            } else {
                cvh.avatar.setImageDrawable(ViewUtils.getNoPhotoDrawable(activity));
            }

            // Each text field is set inside its own try, so a failure in one shows a dash only in
            // that field.
            try {
                cvh.nameView.setText(vehicle.getBrand() + " " + vehicle.getModelParent());
            } catch (NullPointerException ignored) {
                cvh.nameView.setText("-");
            }

            try {
                cvh.versionView.setText(vehicle.getModel());
            } catch (NullPointerException ignored) {
                cvh.versionView.setText("-");
            }

            try {
                cvh.plateView.setText(vehicle.getPlate());
            } catch (NullPointerException ignored) {
                cvh.plateView.setText("-");
            }

            try {
                // Any exception from formatting the last date, not just a null pointer, falls back
                // to a dash.
                cvh.dateView.setText(DateUtils.formatRelativeTime(conversation.getLastDate()));
            } catch (Exception ignored) {
                cvh.dateView.setText("-");
            }

            // Rows are recycled, so the else branch resets every property this branch changes;
            // otherwise bold text, the red date colour and the count badge would carry over to a
            // reused row.
            if (conversation.getUnansweredCount() > 0) {
                cvh.nameView.setTypeface(null, Typeface.BOLD);
                cvh.versionView.setTypeface(null, Typeface.BOLD);
                cvh.plateView.setTypeface(null, Typeface.BOLD);
                cvh.countView.setVisibility(View.VISIBLE);
                cvh.dateView.setTextColor(ContextCompat.getColor(activity, R.color.icon_status_sad));
                try {
                    cvh.countView.setText(String.valueOf(conversation.getUnansweredCount()));
                } catch (NullPointerException e){
                    cvh.countView.setText(String.valueOf(conversation.getUnansweredCount()));
                }
            } else {
                cvh.nameView.setTypeface(null, Typeface.NORMAL);
                cvh.versionView.setTypeface(null, Typeface.NORMAL);
                cvh.plateView.setTypeface(null, Typeface.NORMAL);
                cvh.dateView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
                cvh.countView.setVisibility(View.GONE);
            }

            // The branch taken depends only on deleteMode, which never changes for this adapter,
            // so a button hidden on one bind stays correct when the holder is reused.
            if (deleteMode) {
                cvh.recoveryButton.setVisibility(View.GONE);
                cvh.deleteButton.setOnClickListener(actionClickListener);
            } else {
                cvh.deleteButton.setVisibility(View.GONE);
                cvh.recoveryButton.setOnClickListener(actionClickListener);
            }

            // Swiping is limited to 40 percent of the row width to the left; right swipes are
            // disabled.
            cvh.setMaxLeftSwipeAmount(-0.4f);
            cvh.setMaxRightSwipeAmount(0);
            // Unacknowledged conversations rest closed at 0; acknowledged ones rest slid 40
            // percent to the left.
            cvh.setSwipeItemHorizontalSlideAmount(
                    items.get(position).getAcknowledged() == false ? 0f : -0.4f
            );
        }
    }

    /**
     * Uses the conversation's service id as the row key, or null when the entry itself is null.
     */
    @Override
    String getItemKey(int pos) {
        if (items.get(pos) == null) return null;
        return items.get(pos).getServiceId();
    }

    /**
     * The frame_container is the part the swipe library slides; the RelativeLayout inside it takes
     * the clicks.
     */
    private class ChatViewHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private FrameLayout container;

        private RelativeLayout layoutContainer;
        private CircleImageView avatar;
        private TextView nameView;
        private TextView versionView;
        private TextView plateView;
        private TextView dateView;
        private TextView countView;
        private ImageButton deleteButton;
        private ImageButton recoveryButton;

        private ChatViewHolder(View v) {
            super(v);
            container = v.findViewById(R.id.frame_container);
            layoutContainer = v.findViewById(R.id.layout_container);
            avatar = v.findViewById(R.id.civ);
            nameView = v.findViewById(R.id.tv_nome);
            versionView = v.findViewById(R.id.tv_versao);
            plateView = v.findViewById(R.id.tv_placa);
            dateView = v.findViewById(R.id.txt_date);
            countView = v.findViewById(R.id.tv_qtd);
            deleteButton = v.findViewById(R.id.delete);
            recoveryButton = v.findViewById(R.id.recovery);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }
}

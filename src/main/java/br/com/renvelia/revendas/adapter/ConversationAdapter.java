/*
 * RecyclerView adapter for the chat conversation list, built on BaseSwipeAdapter so that rows can
 * be swiped left. Rows with a positive view type are inflated as ConversationHolder and filled
 * from the Conversation at that position, and getItemKey gives the base class each row's service
 * id. The deleteMode flag, fixed at construction, decides whether rows offer the call icon and
 * delete button or only the recovery button. The call icon reports the row's current position to
 * ConversationListener.
 */
package br.com.renvelia.revendas.adapter;

import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Conversation;
import br.com.renvelia.revendas.util.DateUtils;

import java.util.List;

public final class ConversationAdapter extends BaseSwipeAdapter<Conversation> {

    private ConversationListener conversationListener;
    private boolean deleteMode;

    public ConversationAdapter(android.support.v7.app.AppCompatActivity activity, List<Conversation> dataList, boolean deleteMode, ConversationListener listener) {
        super(activity, dataList);
        this.conversationListener = listener;
        this.deleteMode = deleteMode;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type that is not positive is left to BaseSwipeAdapter to create.
        if (viewType > 0) {
            View view =
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_conversa_adapter,
                            parent, false);
            return new ConversationHolder(view);
        }

        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        // Holders created by the base class are left untouched here.
        if (viewHolder instanceof ConversationHolder) {

            final ConversationHolder holder = (ConversationHolder) viewHolder;

            holder.container.setOnClickListener(itemClickListener);
            holder.container.setOnLongClickListener(itemLongClickListener);

            Conversation conversation = items.get(position);

            // Each text field falls back to "-" when reading it throws a NullPointerException, for
            // example when the conversation at this position is null.
            try {
                holder.nameView.setText(conversation.getUserName());
            } catch (NullPointerException e) {
                holder.nameView.setText("-");
            }

            try {
                holder.messageView.setText(conversation.getMessage());
            } catch (NullPointerException e) {
                holder.messageView.setText("-");
            }

            try {
                holder.phoneView.setText(conversation.getUserPhone());
            } catch (NullPointerException e) {
                holder.phoneView.setText("-");
            }

            // Any exception from reading or formatting the last date, not only a null, shows "-".
            try {
                holder.dateView.setText(DateUtils.formatRelativeTime(conversation.getLastDate()));
            } catch (Exception e) {
                holder.dateView.setText("-");
            }

            // Both branches set the typeface, date colour and badge visibility, so a recycled
            // holder never keeps the unread styling of the row it showed before.
            if (conversation.getUnansweredCount() > 0) {
                holder.nameView.setTypeface(null, Typeface.BOLD);
                holder.phoneView.setTypeface(null, Typeface.BOLD);
                holder.countView.setVisibility(View.VISIBLE);
                holder.dateView.setTextColor(ContextCompat.getColor(activity, R.color.icon_status_sad));

                try {
                    holder.countView.setText(String.valueOf(conversation.getUnansweredCount()));
                } catch (NullPointerException e) {
                    holder.countView.setText(String.valueOf(conversation.getUnansweredCount()));
                }

            } else {
                holder.nameView.setTypeface(null, Typeface.NORMAL);
                holder.phoneView.setTypeface(null, Typeface.NORMAL);
                holder.dateView.setTextColor(ContextCompat.getColor(activity, R.color.dark_gray));
                holder.countView.setVisibility(View.GONE);
            }

            // Each mode hides the controls of the other; the delete button gets a listener only in
            // delete mode, and the recovery button only outside it.
            if (this.deleteMode) {
                holder.callIcon.setVisibility(View.VISIBLE);
                holder.recoveryButton.setVisibility(View.GONE);
                holder.deleteButton.setOnClickListener(actionClickListener);
            } else {
                holder.callIcon.setVisibility(View.GONE);
                holder.deleteButton.setVisibility(View.GONE);
                holder.recoveryButton.setOnClickListener(actionClickListener);
            }

            // A new listener is made on each bind; it asks the holder for its adapter position at
            // click time, so the reported index follows the row if rows move.
            holder.callIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (conversationListener != null) {
                        conversationListener.onConversationAction(holder.getAdapterPosition());
                    }
                }
            });

            // Swiping is limited to the left, up to a proportion of 0.4, and is not allowed to the
            // right (0.0).
            holder.setMaxLeftSwipeAmount(-0.4F);
            holder.setMaxRightSwipeAmount(0.0F);
            // Acknowledged conversations are bound already slid to that -0.4 limit; unacknowledged
            // ones are bound at rest (0.0).
            holder.setSwipeItemHorizontalSlideAmount(!this.items.get(position).getAcknowledged() ? 0.0F : -0.4F);
        }
    }

    @Override
    String getItemKey(int position) {
        // The service id serves as the stable key for each row; the loading row (null) has none.
        if (this.items.get(position) == null) return null;
        return this.items.get(position).getServiceId();
    }

    /**
     * Receives the adapter position of the row whose call icon was tapped.
     */
    public interface ConversationListener {
        void onConversationAction(final int position);
    }

    /**
     * ViewHolder de um item de conversa.
     */
    private class ConversationHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        /**
         * Row content view; it is both the click target and the view that the swipe library
         * slides.
         */
        private LinearLayout container;
        private TextView nameView;
        private TextView dateView;
        private TextView messageView;
        private TextView countView;
        private TextView phoneView;
        private ImageView callIcon;
        private ImageButton deleteButton;
        private ImageButton recoveryButton;

        private ConversationHolder(View view) {
            super(view);
            this.container = view.findViewById(R.id.frame_container);
            this.nameView = view.findViewById(R.id.tv_nome);
            this.dateView = view.findViewById(R.id.txt_date);
            this.messageView = view.findViewById(R.id.txt_message);
            this.countView = view.findViewById(R.id.tv_qtd);
            this.phoneView = view.findViewById(R.id.tv_telefone);
            this.callIcon = view.findViewById(R.id.iv_call);
            this.deleteButton = view.findViewById(R.id.delete);
            this.recoveryButton = view.findViewById(R.id.recovery);

            // The icon and its green tint are set once per holder, because they do not depend on
            // the item.
            this.callIcon.setImageDrawable(
                    ContextCompat.getDrawable(activity, R.drawable.ic_call_black_24dp));
            this.callIcon.setColorFilter(ContextCompat
                    .getColor(activity, R.color.button_default_green_pressed), PorterDuff.Mode.SRC_ATOP);
        }

        @Override
        public View getSwipeableContainerView() {
            return container;
        }
    }
}

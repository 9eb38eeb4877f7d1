/*
 * Shows a chat thread in a RecyclerView, choosing a seller or a client bubble for each message and
 * a progress row for each null entry. Every bubble shows a relative day header, hidden when the
 * next message falls on the same day, and a time label that depends on the send status code (sent,
 * sending or error). Seller bubbles also show a read receipt. Only bubbles with the error status
 * are clickable, and their taps reach OnItemClickListener as the row's root view.
 * removeLoadingItem drops a trailing null entry once loading ends.
 */
package br.com.renvelia.revendas.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.Conversation;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.views.holder.ProgressViewHolder;

import java.text.ParseException;
import java.util.List;

import org.json.JSONObject;

public class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Live list handed in by the caller and returned by getMessages; null entries are loading
     * placeholders.
     */
    private List<Conversation> messages;
    private OnItemClickListener listener;
    /**
     * One shared listener, attached only to error bubbles and detached for every other status.
     */
    private View.OnClickListener itemClickHandler;

    public MessageAdapter(List<Conversation> messages) {
        this.messages = messages;
        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view);
            }
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 is a seller message and 2 a client message (see getItemViewType); any other type,
        // such as the -1 for null entries, gets the progress row.
        if (viewType == 1) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_vendedor_adapter, parent, false);
            return new VendorMessageHolder(v);
        } else if (viewType == 2) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_cliente_adapter, parent, false);
            return new ClientMessageHolder(v);
        }else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Null for a progress row; neither holder branch below runs then, so it is never
        // dereferenced.
        final Conversation message = messages.get(position);

        if (holder instanceof VendorMessageHolder) {
            final VendorMessageHolder vendorHolder = (VendorMessageHolder) holder;

            try {
                // The header is hidden when the next message is on the same day, so a run of
                // same-day messages shows it only on its last entry in list order; if the next
                // entry is the null loading row, reading its date throws and the header shows "-".
                String date = DateUtils.formatRelativeDate(message.getLastDate());
                vendorHolder.dateText.setText(date);
                if (position < (getItemCount() - 1)) {
                    if (DateUtils.isSameDay(message.getLastDate(), messages.get(position + 1).getLastDate())) {
                        vendorHolder.dateText.setVisibility(View.GONE);
                    } else {
                        vendorHolder.dateText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                vendorHolder.dateText.setText("-");
            }

            // The receipt line is hidden only for the UNKNOWN read status.
            if(message.getReadStatus() == Conversation.MessageStatus.UNKNOWN) {
                vendorHolder.receiptText.setVisibility(View.GONE);
            }
            else {
                vendorHolder.receiptText.setVisibility(View.VISIBLE);
            }

            // Status codes come from MessageStatus: 0 sent, 1 sending, 2 error. Each branch sets
            // the frame's click listener, clearing it unless the message failed, so a recycled
            // holder keeps no listener from an earlier error bubble.
            if(message.getStatus() == MessageStatus.ENVIADA.getCode()) {
                try {
                    vendorHolder.frame.setOnClickListener(null);
                    String tsLabel = null;
                    if(message.getSubUser() != null) {
                        tsLabel =  message.getSubUser().getName();
                    }
                    String startDate = DateUtils.formatDate(message.getLastDate(), "HH:mm");
                    // With a sub user the label is the time, " - " and the name, e.g. "14:05 - "
                    // followed by the name; without one it is just the time.
                    String label = tsLabel != null ? startDate + " - " + tsLabel : startDate;
                    vendorHolder.timeText.setText(label);
                }
                catch(Exception e) {
                    e.printStackTrace();
                    vendorHolder.timeText.setText("-");
                }

                String txtMessageStatus = null;
                // READ and ANSWERED both show "Lido"; any other read status leaves the text null,
                // which shows as empty.
                switch (message.getReadStatus()) {
                    case SENT:
                        txtMessageStatus = "Enviado";
                        break;
                    case DELIVERED:
                        txtMessageStatus = "Entregue";
                        break;
                    case READ:
                    case ANSWERED:
                        txtMessageStatus = "Lido";
                        break;
                }

                vendorHolder.receiptText.setText(txtMessageStatus);
            }
            else if(message.getStatus() == MessageStatus.ENVIANDO.getCode()) {
                vendorHolder.timeText.setText("Enviando...");
                vendorHolder.frame.setOnClickListener(null);
            }
            else if(message.getStatus() == MessageStatus.ERRO.getCode()) {
                String tsLabel = null;
                if(message.getSubUser() != null) {
                    tsLabel =  message.getSubUser().getName();
                }
                String tsDate = null;
                try {
                    tsDate = DateUtils.formatDate(message.getLastDate(), "HH:mm");
                }
                catch(ParseException e) {
                    e.printStackTrace();
                }
                String label = tsLabel != null ? tsDate + " - " + tsLabel : tsDate;
                vendorHolder.timeText.setText(label);
                // Only error bubbles pass their taps, through onItemClick, to the listener.
                vendorHolder.frame.setOnClickListener(itemClickHandler);
            }

            try {
                // Parsed as JSON to resolve escape sequences in the message text; a text that is no
                // valid JSON string (a line break, a closing backslash) is shown as it is
                String json = "{ 'msg': '"+ String.valueOf(message.getMessage()).replace("'", "\\'") +"' } ";
                String formatted = new JSONObject(json).getString("msg");
                vendorHolder.messageText.setText(formatted);
            }
            catch(Exception e) {
                e.printStackTrace();
                vendorHolder.messageText.setText(message.getMessage());
            }
        }

        if (holder instanceof ClientMessageHolder) {
            final ClientMessageHolder clientHolder = (ClientMessageHolder) holder;

            try {
                String date = DateUtils.formatRelativeDate(message.getLastDate());
                clientHolder.dateText.setText(date);
                if (position < (getItemCount() - 1)) {
                    if (DateUtils.isSameDay(message.getLastDate(), messages.get(position + 1).getLastDate())) {
                        clientHolder.dateText.setVisibility(View.GONE);
                    } else {
                        clientHolder.dateText.setVisibility(View.VISIBLE);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                clientHolder.dateText.setText("-");
            }

            try {
                // Client text is shown as is, without the JSON unescaping done for seller
                // messages.
                clientHolder.messageText.setText(message.getMessage());
            }
            catch(Exception e) {
                e.printStackTrace();
                clientHolder.messageText.setText("-");
            }

            if(message.getStatus() == MessageStatus.ENVIADA.getCode()) {
                try {
                    clientHolder.frame.setOnClickListener(null);
                    clientHolder.timeText.setText(DateUtils.formatDate(message.getLastDate(), "HH:mm"));
                }
                catch(Exception e) {
                    e.printStackTrace();
                    clientHolder.timeText.setText("-");
                }
            }
            else if(message.getStatus() == MessageStatus.ENVIANDO.getCode()) {
                clientHolder.timeText.setText("Enviando...");
                clientHolder.frame.setOnClickListener(null);
            }
            else if(message.getStatus() == MessageStatus.ERRO.getCode()) {
                try {
                    clientHolder.frame.setOnClickListener(null);
                    clientHolder.timeText.setText(DateUtils.formatDate(message.getLastDate(), "HH:mm"));
                }
                catch(Exception e) {
                    e.printStackTrace();
                    clientHolder.timeText.setText("-");
                }
                // The listener is attached after the try, so the bubble stays clickable even when
                // the time fails to format.
                clientHolder.frame.setOnClickListener(itemClickHandler);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        // null entries act as the loading placeholder, see removeLoadingItem.
        if(messages.get(position) == null) {
            return -1;
        }
        // Messages from the user become client bubbles (2), and all others become seller bubbles
        // (1).
        return messages.get(position).getFromUser() ? 2 : 1;
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public interface OnItemClickListener {
        void onItemClick(View view);
    }

    public List<Conversation> getMessages() {
        return messages;
    }

    /**
     * Removes the last entry only when it is the null loading row; an empty list, or one ending in
     * a real message, is left as it is. After removal messages.size() equals the removed entry's
     * index, so that is the position notified.
     */
    public void removeLoadingItem() {
        int lastIndex = messages.size() - 1;
        if(lastIndex < 0) return;
        int viewType = getItemViewType(lastIndex);
        if(viewType == -1) {
            messages.remove(lastIndex);
            notifyItemChanged(messages.size());
        }
    }

    /**
     * Forwards the view passed through RecyclerViewAdapterUtils.getParentViewHolderItemView to the listener; clicks are ignored
     * while no listener is set.
     */
    private void onItemClick(View view) {
        if (listener != null) {
            listener.onItemClick(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
        }
    }

    private class ClientMessageHolder extends RecyclerView.ViewHolder {

        RelativeLayout frame;
        TextView messageText;
        TextView dateText;
        TextView timeText;

        private ClientMessageHolder(View itemView) {
            super(itemView);

            frame = itemView.findViewById(R.id.frame_container);
            dateText = itemView.findViewById(R.id.txt_date);
            timeText = itemView.findViewById(R.id.txt_time);
            messageText = itemView.findViewById(R.id.txt_message);
        }
    }

    private class VendorMessageHolder extends RecyclerView.ViewHolder {

        RelativeLayout frame;
        TextView messageText;
        TextView receiptText;
        TextView dateText;
        TextView timeText;

        private VendorMessageHolder(View itemView) {
            super(itemView);

            frame = itemView.findViewById(R.id.frame_container);
            dateText = itemView.findViewById(R.id.txt_date);
            timeText = itemView.findViewById(R.id.txt_time);
            messageText = itemView.findViewById(R.id.txt_message);
            receiptText = itemView.findViewById(R.id.txt_receipt);
        }
    }

    /**
     * The codes returned by getCode are compared against Conversation.getStatus() in
     * onBindViewHolder.
     */
    public enum MessageStatus {

        ENVIADA(0),
        ENVIANDO(1),
        ERRO(2);

        private int code;

        MessageStatus(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }
}

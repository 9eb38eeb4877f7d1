/*
 * Shows one row per vehicle in a RecyclerView, each row listing the people who have conversations
 * about that vehicle, with null list entries shown as progress rows. Binding builds each person
 * block by hand from TextViews and layouts inside the row's people layout. A tap on the vehicle
 * image, name or plate opens vehicle details, a tap on a person opens the message screen, and the
 * more-messages text opens the vehicle's conversation list. Item clicks, delete clicks and
 * confirmed left swipes go to ChatSearchListener when one is set. The swipe callbacks pick row
 * backgrounds and turn a left swipe into a removal action and other results into a default action.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.model.ConversationList;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.util.ViewUtils;
import br.com.renvelia.revendas.views.activity.ChatConversasActivity;
import br.com.renvelia.revendas.views.activity.ChatMensagensActivity;
import br.com.renvelia.revendas.views.activity.VehicleDetailsActivity;
import br.com.renvelia.revendas.views.holder.ProgressViewHolder;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import java.util.List;

/**
 * Lists vehicles, each with the conversations about it; null entries are loading rows. It also
 * supplies the swipe callbacks for the SwipeableItemAdapter interface.
 */
public class ChatSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter<RecyclerView.ViewHolder> {

    /**
     * Backing list stored as passed in and returned as is by getConversations(); each non-null
     * entry pairs a vehicle with its conversations, and a null entry is a loading row.
     */
    private List<ConversationList> conversations;
    private AppCompatActivity activity;
    private SharedPreferences preferences;
    private SharedPreferences.Editor preferencesEditor;
    /**
     * Receives forwarded clicks and removal requests; every forwarding path checks it for null
     * first, so nothing is sent while it is unset.
     */
    private ChatSearchListener listener;

    private View.OnClickListener itemClickHandler;
    private View.OnClickListener deleteClickHandler;


    /**
     * Returns the live list, so a caller that changes it must also notify the adapter to keep rows
     * in step.
     */
    public List<ConversationList> getConversations() {
        return conversations;
    }


    public ChatSearchAdapter(AppCompatActivity activity, List<ConversationList> conversations) {
        this.conversations = conversations;
        this.activity = activity;


        // The preferences and the editor both come from the private "MyPrefsResale" file; changes
        // made through an editor are written only once apply or commit is called on it.
        this.preferences = activity.getSharedPreferences("MyPrefsResale", Context.MODE_PRIVATE);
        this.preferencesEditor = activity.getSharedPreferences("MyPrefsResale", Context.MODE_PRIVATE).edit();

        itemClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onItemClick(view);
            }
        };
        deleteClickHandler = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDeleteClick(view);
            }
        };

        // Row ids come from getItemId, so RecyclerView can match rows to vehicles across data
        // changes; setHasStableIds throws once observers are registered, so this must run before
        // the adapter is attached.
        this.setHasStableIds(true);
    }

    /**
     * Resolves the clicked child to the root view of its row with getParentViewHolderItemView and
     * passes that to the listener; with no listener the click is dropped.
     */
    private void onItemClick(View view) {
        if(listener != null) {
            listener.onItemClick(com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
        }
    }

    /**
     * Works like onItemClick but passes both the clicked view and the root view of its row.
     */
    private void onDeleteClick(View view) {
        if(listener != null) {
            listener.onDeleteClick(view, com.h6ah4i.android.widget.advrecyclerview.utils.RecyclerViewAdapterUtils.getParentViewHolderItemView(view));
        }
    }

    @Override
    public long getItemId(int position) {
        // The vehicle id string is parsed as the stable id, e.g. "42" gives 42; a non-numeric id
        // makes Integer.parseInt throw NumberFormatException, and a null loading entry gets -1.
        if(conversations.get(position) != null) {
            return Integer.parseInt(conversations.get(position).getVehicle().getId());
        }
        return -1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType returns 1 for a vehicle entry and -1 for a null entry, so a positive
        // type gets the vehicle layout and anything else the progress row.
        if(viewType > 0) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_search_adapter, parent, false);
            return new ChatSearchHolder(v);
        } else {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_progress, parent, false);
            return new ProgressViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        // Progress holders need no binding, so only vehicle rows are filled in.
        if (viewHolder instanceof ChatSearchHolder) {
            final ChatSearchHolder holder = (ChatSearchHolder) viewHolder;
            // Every bind fills the holder again, the people rows of a recycled holder cleared first.
            holder.peopleLayout.removeAllViews();

                // The image, name and plate each open VehicleDetailsActivity with the row's
                // Vehicle stored under an extra key equal to Vehicle's simple class name.
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VehicleDetailsActivity.class);
                        // holder.getAdapterPosition() is read at click time so the click still follows the item if
                        // it has moved since binding.
                        intent.putExtra(Vehicle.class.getSimpleName(), conversations.get(holder.getAdapterPosition()).getVehicle());
                        activity.startActivity(intent);
                    }
                });

                holder.nameText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VehicleDetailsActivity.class);
                        intent.putExtra(Vehicle.class.getSimpleName(), conversations.get(holder.getAdapterPosition()).getVehicle());
                        activity.startActivity(intent);
                    }
                });

                holder.plateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, VehicleDetailsActivity.class);
                        intent.putExtra(Vehicle.class.getSimpleName(), conversations.get(holder.getAdapterPosition()).getVehicle());
                        activity.startActivity(intent);
                    }
                });

                // The image URL is the vehicle's photo URL with the first photo name appended; an
                // empty photo list, or a null vehicle or photo list that raises
                // NullPointerException, shows the no-photo drawable instead.
                try {
                    if (this.conversations.get(position).getVehicle().getPhotos().size() > 0) {
                        ImageLoader.loadImage(
                                activity,
                                this.conversations.get(position).getVehicle().getPhotoUrl() + this.conversations.get(position).getVehicle().getPhotos().get(0),
                                holder.image);
                    }
                    else {
                        holder.image.setImageDrawable(ViewUtils.getNoPhotoDrawable(this.activity));
                    }
                }
                catch(NullPointerException e) {
                    holder.image.setImageDrawable(ViewUtils.getNoPhotoDrawable(this.activity));
                }

                // A null vehicle makes getVehicle() throw here and the row shows "-"; the plate
                // below is handled the same way.
                try { holder.nameText.setText(this.conversations.get(position).getVehicle().getName()); }
                catch(NullPointerException e) { holder.nameText.setText("-"); }

                try { holder.plateText.setText(this.conversations.get(position).getVehicle().getPlate()); }
                catch(NullPointerException e) { holder.plateText.setText("-"); }

                // One block is built per conversation: a vertical LinearLayout holding the user
                // name, a RelativeLayout for the unanswered badge, phone and optional delete icon,
                // and the last message.
                for(int i=0; i<this.conversations.get(position).getConversations().size(); i++) {

                    TextView textViewName = new TextView(activity);
                    TextView textViewPhone = new TextView(activity);
                    final TextView textViewAmount = new TextView(activity);
                    TextView textViewMessage = new TextView(activity);
                    LinearLayout linearLayout = new LinearLayout(activity);
                    RelativeLayout relativeLayout = new RelativeLayout(activity);


                    linearLayout.setOrientation(LinearLayout.VERTICAL);

                    //Adicionar um circulo com a quantidade de mensagens não respondidas
                    if (!this.conversations.get(position).getConversations().get(i).getUnansweredCount().equals("0")) {

                        // The count is compared as text with "0", so any other string shows the
                        // badge.
                        relativeLayout.addView(textViewAmount);

                        // Adding the view first gives it default RelativeLayout.LayoutParams from
                        // its parent; before addView getLayoutParams returns null and this cast
                        // and addRule would fail.
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textViewAmount.getLayoutParams();
                        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                        params.setMargins(0, 0, 50, 0);

                        // The badge is a fixed 50 by 50 pixels with a 50 pixel right margin, not
                        // scaled by screen density.
                        textViewAmount.getLayoutParams().height = 50;
                        textViewAmount.getLayoutParams().width = 50;

                        textViewAmount.setLayoutParams(params);


                        textViewAmount.setText(this.conversations.get(position).getConversations().get(i).getUnansweredCount());
                        textViewAmount.setTextSize(18);
                        textViewAmount.setTextColor(Color.WHITE);
                        textViewAmount.setBackground(activity.getResources().getDrawable(R.drawable.chat_amount_circle));
                        textViewAmount.setGravity(Gravity.CENTER_HORIZONTAL);
                        textViewAmount.setGravity(Gravity.CENTER_VERTICAL);

                        // setTextAlignment exists only from API 17, so older devices center the
                        // badge text through gravity alone.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            textViewAmount.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        }
                    }

                    // The phone line is added only for a non-empty phone string and shares the
                    // RelativeLayout with the badge.
                    if (!this.conversations.get(position).getConversations().get(i).getUserPhone().equals("")) {
                        relativeLayout.addView(textViewPhone);
                        textViewPhone.setText(this.conversations.get(position).getConversations().get(i).getUserPhone());
                        textViewPhone.setPadding(16, 0, 10, 4);

                        textViewPhone.setTextSize(14);
                    }

                    // Children are added in display order: name on top, then the badge and phone
                    // row, then the message.
                    linearLayout.addView(textViewName);
                    linearLayout.addView(relativeLayout);
                    linearLayout.addView(textViewMessage);

                    holder.peopleLayout.addView(linearLayout);

                    textViewName.setText(this.conversations.get(position).getConversations().get(i).getUserName());


                    textViewMessage.setText(this.conversations.get(position).getConversations().get(i).getMessage());

                    textViewName.setPadding(16, 0, 10, 4);
                    textViewMessage.setPadding(16, 0, 38, 30);
                    textViewName.setTextSize(18);
                    textViewMessage.setTextSize(14);
                    textViewName.setTypeface(Typeface.DEFAULT_BOLD);
                    textViewMessage.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
                    // The last message is cut to a single line that ends in an ellipsis.
                    textViewMessage.setMaxLines(1);
                    textViewMessage.setEllipsize(TextUtils.TruncateAt.END);

                    // Only conversations whose chat status is 1 get a delete icon, pinned to the
                    // bottom right of the RelativeLayout.
                    if((this.conversations.get(position).getConversations().get(i).getChatStatus() == 1)) {
                        ImageView imgDelete = new ImageView(activity);

                        // Converts 15 dp to pixels and rounds: at density 2.0 this is 15 * 2.0 +
                        // 0.5 = 30.5, cast down to 30.
                        final int size = (int) (15 * activity.getResources().getDisplayMetrics().density + 0.5f);

                        // The icon is added before its layout params are read, for the same reason
                        // as the badge.
                        relativeLayout.addView(imgDelete);

                        imgDelete.setImageResource(R.drawable.ic_delete_black_24dp);
                        
                        RelativeLayout.LayoutParams imgParams = (RelativeLayout.LayoutParams) imgDelete.getLayoutParams();
                        imgParams.height = size;
                        imgParams.width = size;
                        imgParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                        imgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                        imgParams.setMargins(0, 0, 40, 10);

                        imgDelete.setLayoutParams(imgParams);
                    }

                    // Copied to a final local because the anonymous listener can only capture
                    // effectively final values; each block thus keeps its own conversation index.
                    final int index = i;

                    linearLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                            // A tap hides this block's badge at once when it showed a count; the
                            // count held in the list is left unchanged.
                            if (!conversations.get(holder.getAdapterPosition()).getConversations().get(index).getUnansweredCount().equals("0")) {
                                textViewAmount.setVisibility(View.GONE);
                            }

                            // Opens the message screen for this user and vehicle, with chat_busca
                            // set to true and the user name passed along.
                            Intent intent = new Intent(activity, ChatMensagensActivity.class);
                            intent.putExtra("chat_busca", true);
                            intent.putExtra("usuario_id", conversations.get(holder.getAdapterPosition()).getConversations().get(index).getUserId());
                            intent.putExtra("veiculo_id", conversations.get(holder.getAdapterPosition()).getConversations().get(index).getVehicleId());
                            intent.putExtra("usuario_nome", conversations.get(holder.getAdapterPosition()).getConversations().get(index).getUserName());
                            activity.startActivity(intent);
                        }
                    });


                }

                // Opens the vehicle's conversation list with request code 1, so any result comes
                // back to the hosting activity's onActivityResult.
                holder.moreMessagesText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(activity, ChatConversasActivity.class);
                        intent.putExtra("veiculo_id", conversations.get(holder.getAdapterPosition()).getVehicle().getId());
                        activity.startActivityForResult(intent, 1);
                    }
                });

        }
    }

    @Override
    public int getItemCount() {
        // Null loading entries are counted as rows too.
        return conversations.size();
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder viewHolder, int position, int x, int y) {
        if (viewHolder instanceof ChatSearchHolder) {
            ChatSearchHolder itemViewHolder = (ChatSearchHolder) viewHolder;
        }
        return 0;
    }

    @Override
    public void onSwipeItemStarted(RecyclerView.ViewHolder viewHolder, int position) {

    }

    /**
     * The background type picks the row background: neutral, left or right. Any other type
     * passes 0, which clears the background.
     */
    @Override
    public void onSetSwipeBackground(RecyclerView.ViewHolder viewHolder, int position, int type) {
        int bgRes = 0;
        switch (type) {
            case SwipeableItemConstants.DRAWABLE_SWIPE_NEUTRAL_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_neutral;
                break;
            case SwipeableItemConstants.DRAWABLE_SWIPE_LEFT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_left;
                break;
            case SwipeableItemConstants.DRAWABLE_SWIPE_RIGHT_BACKGROUND:
                bgRes = R.drawable.bg_swipe_item_right;
                break;
        }
        viewHolder.itemView.setBackgroundResource(bgRes);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder viewHolder, int position, int swipeResult) {
        // A left swipe yields ChatSearchRemoveAction; any other result yields the default action,
        // or null when the position is -1 (RecyclerView.NO_POSITION).
        switch (swipeResult) {
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
                return new ChatSearchRemoveAction(this, position);
            default:
                return position != -1 ? new ChatSearchSwipeAction(this, position) : null;
        }
    }

    /**
     * Wraps the library's default swipe result without adding any behavior of its own, and
     * releases its adapter reference on cleanup.
     */
    private static class ChatSearchSwipeAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault {

        private final int position;
        private ChatSearchAdapter adapter;

        ChatSearchSwipeAction(ChatSearchAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            // Clearing the reference after cleanup lets the adapter be collected even if the
            // library still holds this action.
            adapter = null;
        }

    }

    /**
     * Leaves the row slid out in the swiped direction and asks the listener to remove the item
     * once the slide animation has ended.
     */
    private static class ChatSearchRemoveAction extends com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection {

        private final int position;
        private ChatSearchAdapter adapter;

        /**
         * Gates the removal request in onSlideAnimationEnd; like any Java boolean field it starts
         * false.
         */
        private boolean confirmed;

        ChatSearchRemoveAction(ChatSearchAdapter adapter, int position) {
            this.adapter = adapter;
            this.position = position;
        }

        @Override
        protected void onPerformAction() {
            super.onPerformAction();
        }

        @Override
        protected void onSlideAnimationEnd() {
            super.onSlideAnimationEnd();
            // position is the adapter position captured when the swipe result was chosen, not read
            // again at animation end.
            if (confirmed && adapter.listener != null) {
                adapter.listener.onRemoveRequested(position);
            }
        }

        @Override
        protected void onCleanUp() {
            super.onCleanUp();
            adapter = null;
        }

    }

    @Override
    public int getItemViewType(int position) {
        // A non-null entry is a vehicle row of type 1 and a null entry a loading row of type -1,
        // matching the check in onCreateViewHolder.
        if(conversations.get(position) != null) {
            return 1;
        }
        return -1;
    }

    /**
     * Callback for the host screen: onItemClick gets the row's root view, onDeleteClick also gets
     * the clicked view, and onRemoveRequested gets the position of a left-swiped row.
     */
    public interface ChatSearchListener {
        void onItemClick(View view);
        void onDeleteClick(View view, View itemView);
        void onRemoveRequested(int position);
    }

    /**
     * The swipe container returned by getSwipeableContainerView() is the frame field, which the constructor never assigns.
     */
    public class ChatSearchHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        public FrameLayout frame;

        ImageView image;
        TextView nameText;
        TextView plateText;
        LinearLayout peopleLayout;
        TextView moreMessagesText;

        public ChatSearchHolder(View itemView) {
            super(itemView);

            // The views are looked up once here and reused on every bind; onBindViewHolder expects
            // all five to exist in item_chat_search_adapter.
            image = itemView.findViewById(R.id.civ);

            nameText = itemView.findViewById(R.id.tv_nome);
            plateText = itemView.findViewById(R.id.tv_placa);
            peopleLayout = itemView.findViewById(R.id.view_people);
            moreMessagesText = itemView.findViewById(R.id.tv_mais_mensagens);
        }

        @Override
        public View getSwipeableContainerView() {
            return frame;
        }
    }
}

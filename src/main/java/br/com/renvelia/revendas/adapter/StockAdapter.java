/*
 * Lists stock vehicles under a header row that shows a total, with an optional loading row at the
 * end. Adapter position 0 is the header, and positions 1 to n map to list index position - 1.
 * Position n + 1, while shown, is the loading row, which falls to the base progress holder.
 * Binding a vehicle fills its row and shows its statistics. These come either from stats cached on
 * the item or, only for a vehicle whose own position value is 0, from a statistics request whose
 * result is cached back on the item. restoreMode picks each row's actions: null gives seller
 * actions, true a restore action, and false edit actions plus long click.
 */
package br.com.renvelia.revendas.adapter;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.renvelia.revendas.R;
import br.com.renvelia.revendas.list.DateHolder;
import br.com.renvelia.revendas.model.Vehicle;
import br.com.renvelia.revendas.model.VehicleStat;
import br.com.renvelia.revendas.service.api.StatisticService;
import br.com.renvelia.revendas.service.api.listener.ItemListener;
import br.com.renvelia.revendas.util.ContextUtils;
import br.com.renvelia.revendas.util.DateUtils;
import br.com.renvelia.revendas.util.ImageLoader;
import br.com.renvelia.revendas.util.ListUtils;
import br.com.renvelia.revendas.util.StringUtils;
import br.com.renvelia.revendas.util.ViewUtils;
import br.com.renvelia.revendas.views.fragments.ConnectionErrorDialogFragment;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.MessageFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Adapter that is used to display the stock vehicles.
 */
public class StockAdapter extends BaseSwipeAdapter<Vehicle> {

    /**
     * When true, one extra row after the vehicles shows the progress layout. showLoadingItem and
     * hideLoadingItem toggle it.
     */
    private boolean hasLoadingItem = false;
    /**
     * Count shown in the header. It is set by setTotal, separately from the loaded list.
     */
    private int total;
    /**
     * Null, true and false each select a different action set in StockItemHolder.setupViews.
     */
    private Boolean restoreMode;

    public StockAdapter(android.support.v7.app.AppCompatActivity activity, List<Vehicle> vehicles, Boolean restoreMode) {
        super(activity, vehicles);
        this.restoreMode = restoreMode;
    }

    // view types: 2 is the header, 1 is a vehicle item
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_stock_header, parent, false);
            return new StockHeaderHolder(view);
        } else if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_stock, parent, false);
            return new StockItemHolder(view);
        }

        // View type -1, the loading row, gets the base progress holder.
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == 2) {
            bindHeader(holder);
        } else if (viewType == 1) {
            // Converts the adapter position to a list index past the header. For example, position
            // 3 binds items.get(2).
            bindVehicle(holder, position - 1);
        }
    }

    @Override
    public int getItemCount() {
        int count = super.getItemCount();
        // header + loading item.
        if (count == 0) return 0;
        // An empty list shows neither the header nor the loading row. Otherwise, for example, 5
        // vehicles with the loading row shown give 5 + 2 = 7 rows.
        return count + (hasLoadingItem ? 2 : 1);
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header, positions 1 to items.size() are vehicles, and anything after
        // that is the loading row.
        if (position == 0) {
            return 2;
        } else if (position - 1 < items.size()) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public int onGetSwipeReactionType(RecyclerView.ViewHolder holder, int position,
                 int x, int y) {
        return super.onGetSwipeReactionType(holder, position, x, y);
    }

    @Override
    public com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction onSwipeItem(RecyclerView.ViewHolder holder, int position, int side) {
        if (side == SwipeableItemConstants.RESULT_SWIPED_LEFT) {
            // The header offset is removed so the actions index items directly. For example,
            // swiping adapter position 1 acts on items.get(0).
            return new SwipeOpenAction(this, position - 1);

        } else if (position != -1) {
            return new SwipeCloseAction(this, position - 1);
        }
        return null;
    }

    @Override
    String getItemKey(int position) {
        // The header (index -1) and the loading row have no key, so getItemId gives them -1.
        int index = position - 1;
        if (index < 0) return null;
        if (index >= items.size()) return null;
        return items.get(index).getId();
    }

    public void setTotal(int total) {
        this.total = total;
        // Only the header row is redrawn.
        notifyItemChanged(0);
    }

    public void appendItems(List<Vehicle> vehicles) {
        // The header shifts adapter positions by one, so the first new row is at list index + 1.
        int positionStart = items.size() + 1;
        int itemCount = vehicles.size();
        items.addAll(vehicles);
        notifyItemRangeInserted(positionStart, itemCount);
    }

    public void showLoadingItem() {
        hasLoadingItem = true;
        // The loading row sits just after the last vehicle, at adapter position items.size() + 1.
        notifyItemInserted(items.size() + 1);
    }

    public void hideLoadingItem() {
        hasLoadingItem = false;
        // Removes the row just after the last vehicle, where the loading row sits while shown,
        // even after appendItems has moved it down.
        notifyItemRemoved(items.size() + 1);
    }

    private void bindHeader(RecyclerView.ViewHolder holder) {
        StockHeaderHolder headerHolder = (StockHeaderHolder) holder;
        headerHolder.setTotal(total);
    }

    private void bindVehicle(RecyclerView.ViewHolder holder, int position) {
        Vehicle vehicle = items.get(position);
        StockItemHolder itemHolder = (StockItemHolder) holder;
        // The vehicle's own position value is passed as index, and a request is made only when it
        // is 0.
        loadStatistics(activity, vehicle.getId(), vehicle.getRegistrationDate(), itemHolder, vehicle.getPosition());
        itemHolder.loadIcon(vehicle.getFirstPhotoUrl());
        itemHolder.setTrashVisible(vehicle.isAvailable());
        itemHolder.setName(vehicle.getBrand(), vehicle.getModelParent());
        itemHolder.setVersion(vehicle.getModel());
        // Null fuel, transmission or colour become empty strings, so setComplement never joins the
        // text "null".
        itemHolder.setComplement(
                vehicle.getFuel() != null ? vehicle.getFuel() : "",
                vehicle.getTransmission() != null ? vehicle.getTransmission() : "",
                vehicle.getColorName() != null ? vehicle.getColorName() : ""
        );
        itemHolder.setValue(vehicle.getPrice(), vehicle.getPriceTypeId());
        // Rows are recycled, so each bind opens or closes the swipe to match the acknowledged
        // flag.
        itemHolder.updateSwipe(vehicle.getAcknowledged());
    }

    void loadStatistics(final Context context,
                        final String vehicleId, String createdDate,
                        final StockItemHolder holder,
                        int index) {
        // Clears values left over from a recycled holder before they are filled again.
        holder.listedText.setText("");
        holder.clickedText.setText("");
        holder.chatsText.setText("");
        holder.emptyStatsText.setVisibility(View.GONE);
        holder.statsFrame.setVisibility(View.VISIBLE);

        // Looks up cached stats by id across the whole list. A null id skips this lookup, and for
        // index 0 the request is then made with a null id.
        for (Vehicle v : items) {
            if (vehicleId == null) break;
            if (!v.getId().equals(vehicleId)) continue;
            // A non-empty cached list is shown without a request. An empty one is treated as
            // absent.
            if (ListUtils.isNotEmpty(v.getStats())) {
                holder.setStatistics(v.getStats());
                holder.progressBar.setVisibility(View.GONE);
                return;
            }
        }

        // Vehicles whose position value is not 0 and that have no cached stats hide the stats
        // frame instead of requesting.
        if (index != 0) {
            holder.statsFrame.setVisibility(View.GONE);
            return;
        }

        StatisticService statisticService = new StatisticService();
        HashMap<String, String> queryMap = new HashMap<>();
        // If the date cannot be parsed, both dates are left out and only the period type is sent.
        try {
            Date date = DateUtils.parseDate(createdDate, "yyyy-MM-dd HH:mm:ss");
            DateHolder start = new DateHolder(date);
            DateHolder end = new DateHolder(Calendar.getInstance().getTime());
            queryMap.put("dataInicio", start.getDisplayDate());
            queryMap.put("dataFim", end.getDisplayDate());
        } catch (Exception e) {
            e.printStackTrace();
        }
        queryMap.put("periodo-tipo", "m");

        Log.d("teste", "Começou request " + vehicleId);
        holder.progressBar.setVisibility(View.VISIBLE);
        // The progress bar stays visible until one of the three callbacks hides it.
        statisticService.fetchVehicleGeneralStatistics(context, vehicleId,
                queryMap, new ItemListener<List<VehicleStat>>() {
                    @Override
                    public void onSuccess(List<VehicleStat> stats) {
                        Log.d("teste", "sucesso");
                        // The result is cached on every item with this id, so later binds take the
                        // cached path above.
                        for (Vehicle v : items) {
                            if (v.getId().equals(vehicleId)) {
                                v.setStats(stats);
                            }
                        }
                        holder.setStatistics(stats);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String message) {
                        Log.d("teste", "error message");
                        // Both error paths show the no-statistics text. Nothing is cached, so a
                        // later bind of this vehicle requests again.
                        holder.emptyStatsText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError(String message, ConnectionErrorDialogFragment.ErrorType errorType) {
                        Log.d("teste", "generics failure");
                        holder.emptyStatsText.setVisibility(View.VISIBLE);
                        holder.progressBar.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Row holder for a vehicle. Its swipeable content frame can move left by at most the action
     * strip's share of the row width.
     */
    private class StockItemHolder extends com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder {

        private Context context;

        private LinearLayout swipeLayout;
        private FrameLayout statsFrame;
        private FrameLayout contentFrame;
        private CardView cardView;
        private TextView firstText;
        private TextView secondText;
        private TextView nameText;
        private TextView versionText;
        private TextView complementText;
        private TextView valueText;
        private TextView listedText;
        private TextView clickedText;
        private TextView chatsText;
        private TextView emptyStatsText;
        private CircleImageView iconImage;
        private CircleImageView trashImage;
        private ImageView shareImage;
        private ImageView statisticsImage;

        private ProgressBar progressBar;

        /**
         * Open offset as a negative fraction of the row width, computed on layout. It is 0 until
         * the first layout pass.
         */
        private float swipeOffset = 0;

        private StockItemHolder(View view) {
            super(view);

            context = view.getContext();
            swipeLayout = view.findViewById(R.id.ll_swipe);
            statsFrame = view.findViewById(R.id.flEstatisticas);
            contentFrame = view.findViewById(R.id.frame_layout);
            cardView = view.findViewById(R.id.card_view);
            firstText = view.findViewById(R.id.txt_first_item);
            secondText = view.findViewById(R.id.txt_second_item);
            iconImage = view.findViewById(R.id.img_icon);
            trashImage = view.findViewById(R.id.img_trash);
            nameText = view.findViewById(R.id.tv_name);
            versionText = view.findViewById(R.id.tv_version);
            complementText = view.findViewById(R.id.tv_complement);
            valueText = view.findViewById(R.id.txt_value);
            listedText = view.findViewById(R.id.txt_listed);
            clickedText = view.findViewById(R.id.txt_clicked);
            chatsText = view.findViewById(R.id.txt_chats);
            progressBar = view.findViewById(R.id.progress);
            emptyStatsText = view.findViewById(R.id.tvSemEstatisticas);
            shareImage = view.findViewById(R.id.img_share);
            statisticsImage = view.findViewById(R.id.img_statistics);
            setupViews();
        }

        @Override
        public View getSwipeableContainerView() {
            // Swipes move only this frame, and onGetSwipeReactionType tests touches against it.
            return contentFrame;
        }

        void loadIcon(String iconUrl) {
            // A null URL shows the no-photo drawable. Each bind sets an image because holders are
            // recycled.
            if (iconUrl != null) {
                ImageLoader.loadCircleImage(context, iconUrl, iconImage);
                return;
            }
            iconImage.setImageDrawable(ViewUtils.getNoPhotoDrawable(context));
        }

        void setTrashVisible(boolean isAvailable) {
            // The trash icon shows only for vehicles that are not available.
            if (isAvailable) {
                trashImage.setVisibility(View.GONE);
                return;
            }
            trashImage.setVisibility(View.VISIBLE);
        }

        void setName(String brand, String model) {
            // Both parts are needed. For example, "abc" and "xyz" give "ABC XYZ". Otherwise a
            // placeholder string resource is shown.
            if (StringUtils.isNotEmpty(brand) && StringUtils.isNotEmpty(model)) {
                String name = brand.toUpperCase() + " " + model.toUpperCase();
                nameText.setText(name);
                return;
            }
            nameText.setText(context.getResources().getText(R.string.msg_marca));
        }

        void setVersion(String version) {
            if (StringUtils.isNotEmpty(version)) {
                versionText.setText(version);
                return;
            }
            versionText.setText(context.getResources().getText(R.string.msg_versao));
        }

        void setComplement(String fuel, String transmission, String color) {
            // Written when fuel or transmission is set. For example, "flex", "" and "red" give
            // "flex/  red". When both are empty, the text from an earlier bind stays.
            if (StringUtils.isNotEmpty(fuel) || StringUtils.isNotEmpty(transmission)) {
                String complementTxt = fuel + "/" + transmission + "  " + color;
                complementText.setText(complementTxt);
            }
        }

        void setValue(String amount, String paymentType) {
            // An empty amount clears the text, so a recycled row shows no stale value.
            if (!org.apache.commons.lang3.StringUtils.isNotEmpty(amount)) {
                valueText.setText("");
                return;
            }

            amount = ContextUtils.formatNumberPtBr(amount);

            // Adds ",00" when the formatted amount has no comma. For example, a formatted "1.500"
            // becomes "1.500,00".
            amount = !amount.contains(",") ? amount + ",00" : amount;

            String valueTxt = context.getString(R.string.stock_adapter_value, amount);

            // The suffix is added only for the financing payment type code.
            if (paymentType != null && paymentType.equals(Vehicle.PaymentType.FINANCIAMENTO.getCode()))
                valueTxt += " + Financ.";

            valueText.setText(valueTxt);
        }

        void updateSwipe(boolean isOpen) {
            // Open rows move by the measured offset, and closed rows by 0.
            float offset = isOpen ? swipeOffset : 0;
            setSwipeItemHorizontalSlideAmount(offset);
        }

        void setStatistics(List<VehicleStat> stats) {
            if (stats == null) return;
            // Each stat fills the text for its kind, and other kinds leave the texts untouched. An
            // exception for one stat is logged and the loop continues.
            for (VehicleStat stat : stats) {
                String value = StringUtils.formatCount(stat.getCount());
                try {
                    switch (stat.getKind()) {
                        case LISTED:
                            listedText.setText(value);
                            break;
                        case CLICKED:
                            clickedText.setText(value);
                            break;
                        case CHATS:
                            chatsText.setText(value);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    Log.e("error api", "sem leads");
                }
            }
        }

        private void setupViews() {
            // Long click is wired only when restoreMode is false; a plain click is wired in every
            // mode.
            if (restoreMode != null && !restoreMode) {
                cardView.setLongClickable(true);
                cardView.setOnLongClickListener(itemLongClickListener);
            }
            cardView.setOnClickListener(itemClickListener);
            int color = ContextCompat.getColor(context, R.color.new_gray_dark);
            PorterDuff.Mode mode = PorterDuff.Mode.SRC_ATOP;
            // The three modes show different action sets in the strip behind the row.
            if (restoreMode != null) {
                if(restoreMode) {
                    showRestoreActions();
                } else {
                    showEditActions(color, mode);
                }
            } else {
                showSellerActions();
            }

            // this is used to update the swipe offset to what it should be
            swipeLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The offset is minus the strip's share of the frame. For example, a
                            // 200px strip in an 800px frame gives -0.25. It is recomputed on every
                            // layout pass.
                            float frameWidth = contentFrame.getWidth();
                            float actionsWidth = swipeLayout.getWidth();
                            swipeOffset = -1 * (actionsWidth / frameWidth);
                            setMaxLeftSwipeAmount(swipeOffset);
                        }
                    });

            // Rows can be swiped left only.
            setMaxRightSwipeAmount(0);
        }

        private void showSellerActions() {
            // Seller mode wires only the second text as an action and hides the first text and
            // both icons.
            secondText.setOnClickListener(actionClickListener);

            firstText.setText("Excluir");
            firstText.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            statisticsImage.setVisibility(View.GONE);
        }

        private void showRestoreActions() {
            // Restore mode wires the first text as the single action and hides the rest.
            firstText.setOnClickListener(actionClickListener);

            firstText.setText("Restaurar");
            secondText.setVisibility(View.GONE);
            shareImage.setVisibility(View.GONE);
            statisticsImage.setVisibility(View.GONE);
        }

        private void showEditActions(int color, PorterDuff.Mode mode) {
            // Edit mode wires all four actions and tints both icons with the dark gray colour.
            firstText.setOnClickListener(actionClickListener);
            secondText.setOnClickListener(actionClickListener);
            shareImage.setOnClickListener(actionClickListener);
            statisticsImage.setOnClickListener(actionClickListener);

            Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_share_black_24dp);
            drawable.setColorFilter(color, mode);
            shareImage.setImageDrawable(drawable);

            drawable = ContextCompat.getDrawable(context, R.drawable.ic_insert_chart_black_24dp);
            drawable.setColorFilter(color, mode);
            statisticsImage.setImageDrawable(drawable);

            secondText.setVisibility(View.VISIBLE);
            shareImage.setVisibility(View.VISIBLE);
            statisticsImage.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Header holder that shows the stock total.
     */
    private class StockHeaderHolder extends RecyclerView.ViewHolder {

        private Context context;
        private TextView totalText;

        private StockHeaderHolder(View view) {
            super(view);
            context = view.getContext();
            totalText = view.findViewById(R.id.txt_total);
        }

        void setTotal(int total) {
            // The string resource is used as a MessageFormat pattern, with the total as its first
            // argument.
            String format = context.getResources().getString(R.string.stock_plurals_resource);
            String result = MessageFormat.format(format, total);

            totalText.setText(result);
        }

    }

}

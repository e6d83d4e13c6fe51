/*
 * Lists past orders in a RecyclerView. Entries whose order id is 0 or less become caption rows
 * showing only their order-number text, and every other entry becomes an order card. A card shows
 * the order number, the total or rewards points, and the age of the order relative to when the
 * adapter was built. It also shows status, section, venue, pickup or delivery details, and a QR
 * image chosen by order number and game state. The order id travels in view tags: the date view's
 * tag drives the card tap that navigates to the past-order dialog, and the email icon's tag opens
 * SendOrderDialogFragment. QR images come from QRCache through Picasso when a file exists;
 * otherwise a coloured placeholder is shown and QRGenerateAsync is started.
 */
package com.ixvorix.chelsea.adapter;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.navigation.NavController;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.dialogs.SendOrderDialogFragment;
import com.ixvorix.chelsea.qr.QRCache;
import com.ixvorix.chelsea.qr.QRGenerateAsync;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.PhoneUtils;

import io.reactivex.disposables.CompositeDisposable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class RestPastOrdersRVAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static and shared by every instance; the constructor sets its zone to Europe/London. It
     * formats "now" and also parses each order's created string, so created values must follow
     * this exact pattern or they fall back to the raw text.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.UK);
    /**
     * Side length of the QR image, used for the cache lookup and for generation. The constructor
     * lowers it to 120 on displays narrower than 400, and because it is static the lower value
     * also applies to adapters created later.
     */
    private static int qrCodeDimention = 200;
    /**
     * Caption rows are those whose order id is 0 or less, as decided in getItemViewType.
     */
    private final static int TYPE_ORDER_ITEM = 1, TYPE_CAPTION_ITEM = 0;
    /**
     * Reference time for the relative "created" labels, taken once in the constructor, so the
     * labels do not advance while this adapter lives.
     */
    private String now;
    private String createdAtRelative = null;
    /**
     * Entry being bound, overwritten by each onBindViewHolder call; click listeners never read it,
     * so they rely on view tags instead.
     */
    private OrderBean data;
    private ArrayList<OrderBean> datas;
    private String email;
    private ApiService apiService;
    private Activity mActivity;
    private Context mContext;
    private NavController navController;
    private CompositeDisposable disposable;

    public RestPastOrdersRVAdapter(Activity mActivity, Context mContext, NavController navController, ApiService apiService, CompositeDisposable disposable, ArrayList<OrderBean> datas, String email) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.navController = navController;
        this.apiService = apiService;
        this.disposable = disposable;
        this.datas = datas;
        this.email = email;
        this.sdf.setTimeZone(TimeZone.getTimeZone("Europe/London"));
        Date date = new Date();
        // Formatting here and parsing again at bind time cuts "now" to whole minutes, the same
        // precision as the created strings it is compared with.
        this.now = sdf.format(date);
        int width = PhoneUtils.getDisplayWidth(mActivity);
        // A width of 0 or less, for example when the width could not be read, keeps the default
        // size.
        if ((width > 0) && (width < 400)) {
            qrCodeDimention = 120;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int type) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        switch (type) {
            case TYPE_CAPTION_ITEM:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_past_orders_header, viewGroup, false);
                viewHolder = new PastOrderHeaderViewHolder(view);
                break;
            case TYPE_ORDER_ITEM:
            default:
                view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_past_orders, null, false);
                viewHolder = new PastOrderViewHolder(view);
                view.setOnClickListener(v -> {
                    // The id is read from the tag that onBindViewHolder puts on tvOrderDate, so
                    // this listener, created once per holder, always acts on whichever order is
                    // currently bound there.
                    String orderIdTag = v.findViewById(R.id.tvOrderDate).getTag().toString();
                    int orderID = 0;
                    if ((orderIdTag != null) && (orderIdTag.trim().length() > 0)) {
                        orderID = Integer.parseInt(orderIdTag);
                    }
                    // An empty tag leaves orderID at 0, and 0 or a negative id never navigates.
                    if (orderID > 0) {
                        Bundle bundle = new Bundle();
                        bundle.putInt("past_order_id", orderID);
                        bundle.putString("past_order_email", email);
                        navController.navigate(R.id.action_pastOrderFragment_to_pastOrderDialog, bundle);
                    }
                });
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // Caption rows reuse OrderBean, and their order-number field carries the caption text.
        data = datas.get(i);
        if (viewHolder != null) {
            switch (getItemViewType(i)) {
                case TYPE_CAPTION_ITEM:
                    PastOrderHeaderViewHolder holderHeader = (PastOrderHeaderViewHolder) viewHolder;
                    if (holderHeader != null) {
                        holderHeader.orderHeader.setText(data.getOrderNumber());
                    }
                    break;
                case TYPE_ORDER_ITEM:
                default:
                    PastOrderViewHolder holderOrder = (PastOrderViewHolder) viewHolder;
                    if (holderOrder != null) {
                        holderOrder.orderNumber.setText(mActivity.getString(R.string.order_number));
                        holderOrder.orderNumber.append(" ");
                        holderOrder.orderNumber.append(data.getOrderNumber());
                        // Order total plus service fee, e.g. 10.0 + 0.5 = 10.5, formatted with the
                        // currency by FormatUtils; unpaid orders show the same sum.
                        String currency = FormatUtils.formatPriceWithCurrency(data.getOrderTotal() + data.getServiceFee(), mContext);
                        if (data.isPaid()) {
                            holderOrder.amount.setText(currency);
                            // A paid order settled with "cfc rewards" (any letter case) shows its
                            // points and the rewards label instead of money.
                            if ((data.getPaidBy() != null) && ("cfc rewards".equalsIgnoreCase(data.getPaidBy()))) {
                                holderOrder.amount.setText(String.format("%s (%s)", data.getRewardsPoints(), mActivity.getString(R.string.rewards_pts)));
                            }
                        } else {
                            holderOrder.amount.setText(currency);
                        }
                        try {
                            // Both times are parsed with the same formatter and passed to
                            // DateUtils with a minimum resolution of 0 and the abbreviated
                            // relative style; an order created 90 minutes before "now" gets an
                            // hour-scale "ago" label.
                            createdAtRelative = DateUtils.getRelativeTimeSpanString(sdf.parse(data.getCreated()).getTime(), sdf.parse(now).getTime(), 0, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
                        } catch (Exception ex) {
                            createdAtRelative = null;
                            Log.e("SCChelsea", "RestPastOrdersAdapter: " + ex.getMessage());
                        }
                        if (createdAtRelative != null) {
                            holderOrder.date.setText(createdAtRelative);
                        } else {
                            holderOrder.date.setText(data.getCreated());
                        }
                        // Read back by the card's click listener set in onCreateViewHolder.
                        holderOrder.date.setTag(data.getOrderId());
                        // Capitalises only the first letter and leaves the rest as it is, e.g.
                        // "ready" becomes "Ready".
                        holderOrder.status.setText(String.format("%s%s", data.getOrderStatus().substring(0, 1).toUpperCase(), data.getOrderStatus().substring(1)));
                        // An empty section name falls back to a name looked up from the block id.
                        if (!"".equals(data.getSectionName())) {
                            holderOrder.section.setText(data.getSectionName());
                        } else {
                            holderOrder.section.setText(PaymentUtils.getSectionNameByBlockID(data.getBlockId()));
                        }
                        holderOrder.venue.setText(data.getVenueName());
                        holderOrder.delivery.setText(data.isDelivery() ? mActivity.getString(R.string.delivery) : mActivity.getString(R.string.pickup));
                        holderOrder.delivery.append(": ");
                        holderOrder.deliveryType.setText(PaymentUtils.getDeliveryByValue(data.getDeliveryType()));
                        if (data.getPickupTime() != null && !"".equals(data.getPickupTime())) {
                            holderOrder.tvPickupTime.setText(data.getPickupTime());
                        } else {
                            holderOrder.tvPickupTime.setText("N/A");
                        }
                        if (holderOrder.email != null) {
                            holderOrder.email.setTag(data.getOrderId());
                            // Replaced on every bind; the tag carries the order id, and mActivity
                            // must be an AppCompatActivity for its fragment manager to be reached.
                            holderOrder.email.setOnClickListener(view -> {
                                String orderIdTag = view.getTag().toString();
                                int orderID = 0;
                                if ((orderIdTag != null) && (orderIdTag.trim().length() > 0)) {
                                    orderID = Integer.parseInt(orderIdTag);
                                }
                                if (orderID > 0) {
                                    SendOrderDialogFragment.newInstance(apiService, disposable, orderID, email).show(((AppCompatActivity) mActivity).getSupportFragmentManager(), "send_order");
                                }
                            });
                        }
                        String orderNumber = data.getOrderNumber();
                        // 0: not current game, 1: current game awaiting, 2: current game ready
                        int orderStatus = 0;
                        // Orders from games other than the current one stay 0. A current-game
                        // order with status "new" (any case) becomes 1, and any other current-game
                        // order becomes 2.
                        if (data.isCurrentGame()) {
                            if ("new".equalsIgnoreCase(data.getOrderStatus())) {
                                orderStatus = 1;
                            } else {
                                orderStatus = 2;
                            }
                        }
                        // The cache is keyed by order number, state and size, so a change of state
                        // or of qrCodeDimention looks up a different entry.
                        Uri cachedQRFile = new QRCache().checkCache(mContext, orderNumber, orderStatus, qrCodeDimention);
                        // With no cached file, a placeholder for the state is shown: white for 0,
                        // red for 1, green for 2. The generator is given no view, so this row
                        // keeps the placeholder until a later bind finds the file in the cache.
                        if (cachedQRFile == null) {
                            switch (orderStatus) {
                                case 0:
                                default:
                                    holderOrder.qr.setImageResource(R.drawable.qrcode_white);
                                    break;
                                case 2:
                                    holderOrder.qr.setImageResource(R.drawable.qrcode_green);
                                    break;
                                case 1:
                                    holderOrder.qr.setImageResource(R.drawable.qrcode_red);
                                    break;
                            }
                            new QRGenerateAsync(mContext, orderNumber, orderStatus, qrCodeDimention).execute();
                        } else {
                            // Used both as placeholder and as error image, so a cached file that
                            // fails to load still shows the state's colour.
                            int placeholder = R.drawable.qrcode_white;
                            switch (orderStatus) {
                                case 0:
                                default:
                                    placeholder = R.drawable.qrcode_white;
                                    break;
                                case 2:
                                    placeholder = R.drawable.qrcode_green;
                                    break;
                                case 1:
                                    placeholder = R.drawable.qrcode_red;
                                    break;
                            }
                            Picasso.get()
                                    .load(cachedQRFile)
                                    .fit()
                                    .placeholder(placeholder)
                                    .error(placeholder)
                                    .centerInside()
                                    .into(holderOrder.qr);
                        }
                    }
                    break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields no rows at all rather than a crash.
        return (datas != null ? datas.size() : 0);
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = TYPE_ORDER_ITEM;
        // Example: an entry with id 0 becomes a caption row, while id 42 gives an order card.
        if (datas.get(position).getOrderId() <= 0) viewType = TYPE_CAPTION_ITEM;
        return viewType;
    }

    public static class PastOrderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvOrderTotal)
        TextView amount;

        @BindView(R.id.tvOrderDate)
        TextView date;

        @BindView(R.id.tvPickupDelivery)
        TextView delivery;

        @BindView(R.id.tvDeliveryType)
        TextView deliveryType;

        @BindView(R.id.ivOEmail)
        ImageView email;

        @BindView(R.id.tvOrderNumber)
        TextView orderNumber;

        @BindView(R.id.ivQRCode)
        ImageView qr;

        @BindView(R.id.tvSectionName)
        TextView section;

        @BindView(R.id.tvOrderStatus)
        TextView status;

        @BindView(R.id.tvPickupTime)
        TextView tvPickupTime;

        @BindView(R.id.tvVenueName)
        TextView venue;

        public PastOrderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }

    public static class PastOrderHeaderViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.tvOrderHeader)
        TextView orderHeader;

        public PastOrderHeaderViewHolder(View itemView) {
            super(itemView);

            ButterKnife.bind(this, itemView);
        }

    }
}

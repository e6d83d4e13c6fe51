/*
 * Shows one past order in a bottom sheet, found by the order id passed in the arguments among the
 * cached past orders in StadiaCache. onCreateView reads the arguments, finds the order and hands
 * it to buildLayout, which colours the header, fills the item list, wires the close and email
 * icons and shows a QR code of the order number. The Retrofit ApiService from onCreate and the
 * CompositeDisposable from onCreateView are passed to SendOrderDialogFragment when the email icon
 * is tapped.
 */
package com.ixvorix.chelsea.dialogs;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.squareup.picasso.Picasso;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.CartItemsAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.CartItem;
import com.ixvorix.chelsea.bean.OrderBean;
import com.ixvorix.chelsea.qr.QRCache;
import com.ixvorix.chelsea.qr.QRCodeEncoder;
import com.ixvorix.chelsea.utils.StadiaCache;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;

public class PastOrderDialog extends BottomSheetDialogFragment {

    public static final String PAST_ORDER_ID_KEY = "past_order_id";
    public static final String PAST_ORDER_EMAIL_KEY = "past_order_email";
    @BindView(R.id.llBottomSheet)
    LinearLayout llBottomSheet;

    @BindView(R.id.rlOrderHeader)
    RelativeLayout rlOrderHeader;

    @BindView(R.id.ivEmail)
    ImageView ivEmail;

    @BindView(R.id.ivClose)
    ImageView ivClose;

    @BindView(R.id.ivQRPopup)
    ImageView ivQRPopup;

    @BindView(R.id.tvOrderNumber)
    TextView tvOrderNumber;

    @BindView(R.id.lvOrderItems)
    ListView lvOrderItems;

    /**
     * The id and email start at 0 and empty, so a dialog opened with no arguments keeps these
     * values.
     */
    private View rootView = null;
    private int orderId = 0;
    private String orderEmail = "";
    private Unbinder unbinder;
    private CompositeDisposable disposable;
    private ApiService apiService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.dialog_past_order, container, false);
        unbinder = ButterKnife.bind(this, rootView);

        this.disposable = new CompositeDisposable();

        // Each key is read only if it is present, so a missing key leaves its field at the default
        // above.
        Bundle dialogArgs = getArguments();

        if (dialogArgs != null) {
            if (dialogArgs.containsKey(PAST_ORDER_ID_KEY)) {
                this.orderId = dialogArgs.getInt(PAST_ORDER_ID_KEY);
            }

            if (dialogArgs.containsKey(PAST_ORDER_EMAIL_KEY)) {
                this.orderEmail = dialogArgs.getString(PAST_ORDER_EMAIL_KEY);
            }
        }

        // The lookup is a linear scan that stops at the first order with a matching id; with an id
        // of 0 or no match, the inflated layout is returned without data or click handlers.
        if (this.orderId > 0) {
            OrderBean orderBean = null;
            for (int i = 0; i < StadiaCache.pastOrders.size(); i++) {
                if (StadiaCache.pastOrders.get(i).getOrderId() != this.orderId) {
                    continue;
                }

                orderBean = StadiaCache.pastOrders.get(i);
                break;
            }

            if (orderBean != null) {
                buildLayout(orderBean);
            }
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        unbinder.unbind();
    }

    private void buildLayout(final OrderBean orderBean) {
        String orderNumber = orderBean.getOrderNumber();
        String orderStatus = orderBean.getOrderStatus();
        ArrayList<CartItem> cartItemArrayList = orderBean.getProducts();

        // Current-game orders get a red header while the status is "new" (in any letter case) and
        // a green one for any other status. Other orders get a transparent primary header, with
        // the number, email and close icons tinted black to stay readable.
        if (rlOrderHeader != null) {
            if (orderBean.isCurrentGame()) {
                if ("new".equalsIgnoreCase(orderStatus)) {
                    rlOrderHeader.setBackgroundColor(getResources().getColor(R.color.red_700));
                } else {
                    rlOrderHeader.setBackgroundColor(getResources().getColor(R.color.green_800));
                }
            } else {
                rlOrderHeader.setBackgroundColor(getResources().getColor(R.color.primary_color_transparent));
                tvOrderNumber.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
                ivEmail.setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.black), PorterDuff.Mode.MULTIPLY
                );
                ivClose.setColorFilter(
                        ContextCompat.getColor(getContext(), R.color.black), PorterDuff.Mode.MULTIPLY
                );
            }
        }

        if (tvOrderNumber != null) {
            tvOrderNumber.setText(orderNumber);
        }

        if (lvOrderItems != null && cartItemArrayList != null) {
            // This listener is not removed, so the check runs again on every layout pass of the
            // list. A touch handler is installed only once the rows are known to overflow.
            lvOrderItems.getViewTreeObserver().addOnGlobalLayoutListener(() -> {
                if (isScrollable()) {
                    lvOrderItems.setOnTouchListener((v, event) -> {

                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // On press the bottom sheet parent is told not to intercept
                                // touches, so a drag scrolls the list instead of moving the sheet.
                                // Release hands control back.
                                v.getParent().requestDisallowInterceptTouchEvent(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                v.getParent().requestDisallowInterceptTouchEvent(false);
                                break;
                        }

                        // The event is passed to the list itself and reported as consumed, so the
                        // list still scrolls.
                        v.onTouchEvent(event);
                        return true;
                    });
                }
            });


            CartItemsAdapter cartItemsAdapter = new CartItemsAdapter(getActivity(), getContext(), cartItemArrayList);
            cartItemsAdapter.setPastOrder(true);
            lvOrderItems.setAdapter(cartItemsAdapter);
        }

        if (ivClose != null) {
            ivClose.setOnClickListener((view) -> {
                dismiss();
            });
        }

        if (ivEmail != null) {
            // The order id is stored as the view's tag and parsed back in the click handler; a
            // blank or zero tag opens nothing.
            ivEmail.setTag(this.orderId);
            ivEmail.setOnClickListener((view) -> {
                String orderIdString = view.getTag().toString();
                int tappedOrderId = 0;
                if (orderIdString != null && orderIdString.trim().length() > 0) {
                    tappedOrderId = Integer.parseInt(orderIdString);
                }

                if (tappedOrderId > 0) {
                    SendOrderDialogFragment orderDialogFragment = SendOrderDialogFragment.newInstance(
                            apiService,
                            disposable,
                            tappedOrderId,
                            orderEmail
                    );

                    orderDialogFragment.show(getActivity().getSupportFragmentManager(), "send_order");
                }
            });
        }

        if (ivQRPopup != null) {
            try {
                QRCache qrCache = new QRCache();

                // A cached 500-pixel image for this order number is used when present. Otherwise
                // the code is encoded at that size with a margin of 2 and added to the cache.
                Uri qrcodeUri = qrCache.checkCache(getContext(), orderNumber, 0, 500);

                if (qrcodeUri != null) {
                    Picasso.get().load(qrcodeUri).fit().centerInside().into(ivQRPopup);
                } else {
                    QRCodeEncoder qrCodeEncoder = new QRCodeEncoder(orderNumber, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 500);
                    qrCodeEncoder.setMargin(2);
                    Bitmap bitmap = qrCodeEncoder.encodeAsBitmap();

                    if (bitmap != null) {
                        ivQRPopup.setImageBitmap(bitmap);
                        new QRCache().addToCache(getContext(), orderNumber, 0, 500, bitmap);
                    }
                }

            } catch (WriterException e) {
                // An encoding failure is only logged, leaving the rest of the layout as built and
                // the QR view unchanged.
                Log.e("SCChelsea", "PastOrdersDialog: "+e.getMessage());
            }
        }
    }

    /**
     * Returns true when the rows do not fit. For example, 10 items with 6 row views gives a child
     * count unequal to the item count. A last row ending below the list's height or a first row
     * starting above 0 also counts. With no rows laid out yet it returns false.
     */
    private boolean isScrollable() {
        int childIndex = lvOrderItems.getChildCount() - 1;
        if (childIndex < 0) return false;
        View lastChild = lvOrderItems.getChildAt(childIndex);
        int bottom = lastChild.getBottom();

        return bottom > lvOrderItems.getHeight() ||
                lvOrderItems.getChildAt(0).getTop() < 0 ||
                lvOrderItems.getChildCount() != lvOrderItems.getCount();
    }
}

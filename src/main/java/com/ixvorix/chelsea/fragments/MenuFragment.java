/*
 * Shows the venue's food and drink menu as category groups limited to what can be ordered now,
 * with a cart footer and a pre-order countdown. onCreateView binds the views, reads the arguments
 * and builds the cross-sale dialog once. onResume registers on the event bus, shows the selected
 * timeslot message and may start a one-minute countdown timer. It then builds the list from cached
 * products, or fetches them and builds the list when the request succeeds. Most shared state lives
 * in static StadiaCache fields: buildLayout writes the price list, the product info map and the
 * currency there, and onAddToCart reads them back. onPause unregisters from the bus, and
 * onDestroyView unbinds the views, disposes pending requests and cancels the timer.
 */
package com.ixvorix.chelsea.fragments;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;
import com.ixvorix.chelsea.R;
import com.ixvorix.chelsea.adapter.MenuAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.bean.MenuGroup;
import com.ixvorix.chelsea.bean.MenuProduct;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.MenuProductData;
import com.ixvorix.chelsea.interfaces.ToolbarTitleListener;
import com.ixvorix.chelsea.rest.bean.Product;
import com.ixvorix.chelsea.rest.bean.ProductCategory;
import com.ixvorix.chelsea.rest.bean.StadiumBlockSale;
import com.ixvorix.chelsea.rest.bean.Venue;
import com.ixvorix.chelsea.utils.FormatUtils;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.PaymentUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.ixvorix.chelsea.utils.StadiaSettings;
import com.ixvorix.chelsea.utils.WiFiUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import retrofit2.Response;

public class MenuFragment extends Fragment {
    /**
     * Argument key for a product to scroll to. Only values above zero are used; buildLayout then
     * looks for that product among the products it shows.
     */
    public static String PRODUCT_SHOW_ID_KEY = "prod_show_id";
    private final static String TAG = MenuFragment.class.getSimpleName();

    private View rootView = null;
    private Unbinder unbinder;
    @BindView(R.id.rvMenuGroup)
    RecyclerView rvMain;
    @BindView(R.id.llHeader)
    LinearLayout mainHeader;
    @BindView(R.id.llMenuFooter)
    LinearLayout footer;
    @BindView(R.id.tvTimeslotMessage)
    TextView tvTimeslotMessage;
    @BindView(R.id.tvTimeslotExpirationMessage)
    TextView tvTimeslotExpirationMessage;
    @BindView(R.id.pbMenu)
    ProgressBar pbMenu;
    @BindView(R.id.ivCart)
    MaterialButton btnCart;
    @BindView(R.id.tvCartItems)
    TextView tvCount;
    @BindView(R.id.tvCartPrice)
    TextView tvTotal;
    private CompositeDisposable disposable;
    private ApiService apiService;
    /**
     * Id of the product from the last onAddToCart event with a positive id. The cross-sale
     * dialog's Yes button reads it when pressed, so the dialog always acts on the most recently
     * added product.
     */
    private int productId = 0;
    /**
     * Zero means no product is to be located in the list.
     */
    private int productShowId = 0;
    /**
     * Read from the "awayFan" argument and passed on to the cart, combo and cross-sale screens. It
     * is only put into their bundles when true.
     */
    private boolean isAwayFan = false;
    /**
     * Built once in prepareAlerts and reused; onAddToCart replaces its title and message for each
     * product before showing it.
     */
    private AlertDialog alertMixer = null;
    /**
     * Drives the per-minute countdown started in onResume; cancelled on resume, on expiry and in
     * onDestroyView.
     */
    private Timer timeslotExpirationMessageTimer = null;
    private MenuAdapter groupAdapter = null;

    public MenuFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance, so it survives view recreation, unlike the
        // disposable container.
        this.apiService = ApiClient.getClient().create(ApiService.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        unbinder = ButterKnife.bind(this, rootView);

        // A fresh container is needed on each view creation because onDestroyView disposes the old
        // one, and a disposed CompositeDisposable disposes anything added to it afterwards.
        this.disposable = new CompositeDisposable();
        Bundle argsBundle = getArguments();

        // The venue name becomes the toolbar title only when a positive venue id is known. The
        // cast requires the host activity to implement ToolbarTitleListener.
        int venueId = PaymentUtils.getUserVenueId();
        if (venueId > 0) {
            Venue venue = StadiaCache.getVenueById(venueId);
            ((ToolbarTitleListener) getActivity()).setToolbarTitle(venue.getName());
        }

        if (argsBundle != null) {
            isAwayFan = argsBundle.getBoolean("awayFan");
        }

        // Only positive ids are stored, so productShowId otherwise stays 0 and no product is
        // searched for.
        if (getArguments() != null && getArguments().getInt(PRODUCT_SHOW_ID_KEY) > 0) {
            this.productShowId = getArguments().getInt(PRODUCT_SHOW_ID_KEY);
        }

        // The cart button forwards the away-fan flag so the cart screen gets the same context as
        // this menu.
        if (btnCart != null) {
            btnCart.setOnClickListener((v) -> {
                Bundle bundle = new Bundle();

                if (isAwayFan) {
                    bundle.putBoolean("awayFan", true);
                }

                Navigation.findNavController(rootView).navigate(R.id.action_menuFragment_to_cartFragment, bundle);
            });
        }

        // Built here because it needs the activity context and string resources; the null guard
        // inside keeps it to a single instance.
        this.prepareAlerts();

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without this call onCreateOptionsMenu is not invoked, so the allergen action would not
        // appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_fragment_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Acts only when an allergen document URL is set and not empty. The URL is wrapped in a
        // hosted document viewer address and opened with ACTION_VIEW. The event still falls
        // through to the superclass result.
        if (item.getItemId() == R.id.action_allergen) {
            if (HttpUtils.ALLERGEN_INFO_URL != null && !HttpUtils.ALLERGEN_INFO_URL.equals("")) {
                Uri uri = Uri.parse("https://docs.google.com/gview?embedded=true&url=" + HttpUtils.ALLERGEN_INFO_URL);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Not cancelable, so the user must pick Yes or No. Yes opens the cross-sale screen for
     * productId and adds the max-items and max-per-item limits only when that product is in
     * StadiaCache.productInfo. Otherwise the bundle carries just the id and the flag.
     */
    private void prepareAlerts() {
        if (alertMixer == null) {
            alertMixer = new MaterialAlertDialogBuilder(getActivity()).create();
            alertMixer.setCancelable(false);
            alertMixer.setTitle(getString(R.string.mixer_title));
            alertMixer.setMessage(getString(R.string.mixer_info));
            alertMixer.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.yes), (dialog, which) -> {
                alertMixer.dismiss();

                Bundle bundle = new Bundle();
                bundle.putInt(ProductCrossSaleFragment.PRODUCT_CROSS_SALE_ID_KEY, productId);

                if (isAwayFan) {
                    bundle.putBoolean("awayFan", true);
                }

                if (StadiaCache.productInfo.containsKey(productId)) {
                    Product product = StadiaCache.productInfo.get(productId);

                    if (product != null) {
                        bundle.putInt(ProductCrossSaleFragment.PRODUCT_CROSS_SALE_MAX_KEY, product.getCrossSaleMaxItems());
                        bundle.putInt(ProductCrossSaleFragment.PRODUCT_CROSS_SALE_MAX_QTY_KEY, product.getCrossSaleMaxPerItem());
                    }
                }

                Navigation.findNavController(rootView).navigate(R.id.action_menuFragment_to_productCrossSaleFragment, bundle);
            });
            alertMixer.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.no), (dialog, which) -> alertMixer.dismiss());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered on resume and unregistered on pause, so bus events reach onAddToCart only
        // while the menu is visible.
        BusProvider.getInstance().register(this);

        // Skipped in browse mode. If Snackbar.make throws, for example when no suitable parent
        // view is found, a Toast shows the same message instead.
        if (!StadiaCache.browseMenu && !WiFiUtils.isOnline(getContext(), false)) {
            try {
                Snackbar.make(rootView, R.string.no_internet_access, Snackbar.LENGTH_SHORT).show();
            } catch (Exception e) {
                Toast.makeText(getActivity(), getString(R.string.no_internet_access), Toast.LENGTH_SHORT).show();
            }
        }

        // The header stays visible only for a non-null message that is neither empty nor the
        // literal text "null"; otherwise it is hidden.
        if (StadiaCache.selTimeslot != null && StadiaCache.selTimeslot.getMessage() != null) {
            if (!"".equals(StadiaCache.selTimeslot.getMessage()) && !"null".equals(StadiaCache.selTimeslot.getMessage())) {
                tvTimeslotMessage.setText(StadiaCache.selTimeslot.getMessage());

                // The TTL is treated as minutes. 60 or more shows whole hours by integer division
                // (150 gives 2 hours), 1 to 59 shows minutes, and 0 shows the closed text. A
                // negative TTL hides the expiration line and cancels any timer.
                if (StadiaCache.selTimeslot.getTtl() >= 0) {
                    // Reset from the timeslot on every resume, then decremented by the timer, so
                    // the countdown restarts from the cached TTL each time the screen returns.
                    StadiaCache.timeslotExpirationMessageSettedTTL = StadiaCache.selTimeslot.getTtl();

                    String expiration_message = "";

                    if (StadiaCache.selTimeslot.getTtl() >= 60) {
                        //hours
                        int hours = StadiaCache.selTimeslot.getTtl() / 60;
                        expiration_message = getString(R.string.Pre_Ordering_Closes_In) + " " + hours + " " + getString(R.string.Hours);
                    } else {
                        if (StadiaCache.selTimeslot.getTtl() > 0) {
                            //minutes
                            expiration_message = getString(R.string.Pre_Ordering_Closes_In) + " " + StadiaCache.selTimeslot.getTtl() + " " + getString(R.string.Minutes);
                        } else {
                            // Reached only when the TTL is exactly 0, which was just copied into
                            // this field, so the closed text is used.
                            if (StadiaCache.timeslotExpirationMessageSettedTTL == 0) {
                                //closed
                                expiration_message += getString(R.string.Pre_Ordering_Is_Closed);
                            }
                        }
                    }

                    tvTimeslotExpirationMessage.setVisibility(View.VISIBLE);
                    tvTimeslotExpirationMessage.setText(expiration_message);

                    // The countdown runs only for 1 to 59 minutes. For example, TTL 3 shows 3,
                    // then 2 and 1 on later ticks, and then the closed text at 0. The tick after
                    // that finds the value out of range and cancels the timer.
                    if (StadiaCache.timeslotExpirationMessageSettedTTL > 0 && StadiaCache.timeslotExpirationMessageSettedTTL < 60) {
                        TimerTask timeslotExpirationMessageTimerTask = new TimerTask() {
                            @Override
                            public void run() {
                                // Timer tasks run on a background thread, so the TTL update and
                                // the view change are posted to the UI thread.
                                getActivity().runOnUiThread(() -> {
                                    if (StadiaCache.timeslotExpirationMessageSettedTTL > 0 && StadiaCache.timeslotExpirationMessageSettedTTL < 60) {
                                        StadiaCache.timeslotExpirationMessageSettedTTL--;
                                        String expiration_message = "";

                                        if (StadiaCache.timeslotExpirationMessageSettedTTL > 0 && StadiaCache.timeslotExpirationMessageSettedTTL < 60) {
                                            expiration_message = getString(R.string.Pre_Ordering_Closes_In) + " " + StadiaCache.timeslotExpirationMessageSettedTTL + " " + getString(R.string.Minutes);
                                        } else {
                                            if (StadiaCache.timeslotExpirationMessageSettedTTL == 0) {
                                                //closed
                                                expiration_message += getString(R.string.Pre_Ordering_Is_Closed);
                                            }
                                        }

                                        // Checked because unbinding in onDestroyView can clear the
                                        // bound view while a tick is still pending.
                                        if (tvTimeslotExpirationMessage != null) {
                                            tvTimeslotExpirationMessage.setText(expiration_message);
                                        }
                                    } else {
                                        if (timeslotExpirationMessageTimer != null) timeslotExpirationMessageTimer.cancel();
                                    }
                                });
                            }
                        };

                        // Cancelling first keeps repeated resumes from stacking several timers
                        // that would each decrement the shared TTL.
                        if (timeslotExpirationMessageTimer != null) timeslotExpirationMessageTimer.cancel();
                        timeslotExpirationMessageTimer = new Timer();
                        // The first tick fires one minute after scheduling, so the value shown on
                        // resume stays for a full minute.
                        timeslotExpirationMessageTimer.schedule(timeslotExpirationMessageTimerTask, 60 * 1000, 60 * 1000); //once in 1 minute
                    }
                } else {
                    tvTimeslotExpirationMessage.setVisibility(View.GONE);
                    if (timeslotExpirationMessageTimer != null) timeslotExpirationMessageTimer.cancel();
                }
            } else {
                mainHeader.setVisibility(View.GONE);
            }
        } else {
            mainHeader.setVisibility(View.GONE);
        }

        // Cached categories are reused. A null or empty cache triggers a network fetch, which
        // calls buildLayout itself when it succeeds.
        if (StadiaCache.products != null && StadiaCache.products.size() > 0) {
            buildLayout();
        } else {
            getProductsMenu();
        }

        // Refreshed on every resume so that cart changes made on other screens show up in the
        // footer.
        refreshFooterView();
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Unbinding sets the bound view fields to null, which is why later callbacks check
            // them before use.
            unbinder.unbind();
            disposable.dispose();
        } catch (Exception ex) {
            Log.e(TAG, String.valueOf(ex.getLocalizedMessage()));
        }
        // Nulled after cancelling so that a later onResume creates a new timer instead of touching
        // a cancelled one.
        if (timeslotExpirationMessageTimer != null) {
            timeslotExpirationMessageTimer.cancel();
            timeslotExpirationMessageTimer = null;
        }
    }

    /**
     * Turns StadiaCache.products into MenuGroup rows. Every product, shown or not, is also written
     * to productPricelist and productInfo, and those maps are read later by onAddToCart and the
     * cross-sale dialog.
     */
    private void buildLayout() {
        if (rvMain != null) {
            // The cart footer is hidden in browse mode, where nothing is ordered.
            if (StadiaCache.browseMenu) {
                if (footer != null) footer.setVisibility(View.GONE);
            } else {
                if (footer != null) footer.setVisibility(View.VISIBLE);
            }

            //delivery specific prices for products
            SparseArray<Double> deliveryProducts = new SparseArray<>();

            //set delivery options(contains the discounted products)
            if (StadiaCache.deliveryOptions != null && StadiaCache.deliveryOptions.get(StadiaCache.deliveryTypeId) != null) {
                // Maps product id to the price for the selected delivery type. It stays empty when
                // no options exist for that type.
                deliveryProducts = StadiaCache.deliveryOptions.get(StadiaCache.deliveryTypeId).getProducts();
            }

            //get block products
            ArrayList<Integer> blockProducts = new ArrayList<>();

            // In browse mode, only product ids listed for the user's block are shown.
            if (StadiaCache.browseMenu) {
                StadiumBlockSale blockVenueSale = PaymentUtils.getBlockVenueSale(StadiaCache.userBlockId);

                if (blockVenueSale != null) {
                    blockProducts = blockVenueSale.getProducts();
                }
            }

            List<MenuGroup> groups = new ArrayList<>();
            // Tracks the position of the current category within groups. It is decremented when a
            // category ends up empty, so it always matches an adapter position. For example, A has
            // 2 shown products (index 0), B has none (1, then back to 0), and C becomes index 1,
            // its real position.
            int index = -1;
            int defaultCurrency = 0;

            int productShowIndex = -1;
            int productShowIndexFound = -1;

            for (ProductCategory productCategory : StadiaCache.products) {
                MenuGroup menuGroup = new MenuGroup();
                menuGroup.setName(productCategory.getName());
                index++;
                int indexProduct = 0;

                for (Product product : productCategory.getProducts()) {
                    //insert into cache product price list(with discount prices)
                    if (deliveryProducts.indexOfKey(product.getId()) >= 0 && deliveryProducts.get(product.getId()) > 0.f) {
                        StadiaCache.productPricelist.put(product.getId(), deliveryProducts.get(product.getId()));
                    } else {
                        StadiaCache.productPricelist.put(product.getId(), product.getPrice());
                    }

                    StadiaCache.productInfo.put(product.getId(), product);

                    // The currency comes from the first product met, including products that are
                    // then filtered out.
                    if (defaultCurrency == 0) {
                        StadiaCache.pCurrency = product.getCurrency();
                        defaultCurrency = 1;
                    }

                    //add to menu products only for items available in this moment
                    if (StadiaCache.browseMenu) {
                        // In browse mode a product is kept only if it is in the block list.
                        // Otherwise its id must be a key in deliveryProducts with a non-null
                        // value, even a zero price.
                        if (!blockProducts.contains(product.getId())) continue;
                    } else {
                        if (deliveryProducts.get(product.getId()) == null) {
                            continue;
                        }
                    }

                    //find/set product id index if exist in this list
                    if (productShowId > 0) {
                        // productShowIndex is recorded before the increment, so it is the
                        // zero-based position among the shown products of that category.
                        if (product.getId() == productShowId) {
                            productShowIndexFound = index;
                            productShowIndex = indexProduct;
                        }
                    }

                    indexProduct++;

                    MenuProduct menuProduct = new MenuProduct();
                    menuProduct.setId(product.getId());
                    menuProduct.setName(product.getName());

                    if (product.getDescription() != null) {
                        if (!"".equals(product.getDescription()) && !"null".equals(product.getDescription())) {
                            menuProduct.setDescription(product.getDescription());
                        }
                    }

                    // Image order: a usable full URL, then a named image under the base URL with
                    // .png added, then a placeholder file.
                    if (product.getImageUrl() != null && product.getImageUrl().trim().length() > 0 && !"null".equalsIgnoreCase(product.getImageUrl())) {
                        menuProduct.setImageUrl(product.getImageUrl());
                    } else {
                        if (product.getImage() != null && product.getImage().trim().length() > 0 && !"null".equalsIgnoreCase(product.getImage())) {
                            menuProduct.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + product.getImage() + ".png");
                        } else {
                            menuProduct.setImageUrl(HttpUtils.PRODUCT_IMAGE_BASE_URL + "no_product_photo.jpg");
                        }
                    }

                    //set the product price
                    if (deliveryProducts.indexOfKey(product.getId()) >= 0 && deliveryProducts.get(product.getId()) > 0.f) {
                        // When a delivery price applies, the base price is kept as the old price
                        // alongside it.
                        menuProduct.setPrice(deliveryProducts.get(product.getId()));
                        menuProduct.setOldPrice(product.getPrice());
                    } else {
                        menuProduct.setPrice(product.getPrice());
                    }

                    menuGroup.getProducts().add(menuProduct);
                }

                // Categories with no shown products are dropped, and index is rolled back to
                // match.
                if (indexProduct > 0) {
                    groups.add(menuGroup);
                } else {
                    index--;
                }
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
            rvMain.setLayoutManager(linearLayoutManager);
            // Both found positions are passed on and are -1 when the product was not found or no
            // product was requested.
            groupAdapter = new MenuAdapter(groups, productShowIndexFound, productShowIndex, getActivity(), rootView);
            rvMain.setAdapter(groupAdapter);

            // Scrolls to the category holding the requested product; nothing scrolls when it is
            // absent.
            if (productShowIndexFound >= 0) {
                rvMain.getLayoutManager().scrollToPosition(productShowIndexFound);
            }
        }
    }

    /**
     * Bus handler that ignores ids of zero or less. Type 1 opens a combo screen or refreshes the
     * footer and may offer cross-sale, type 2 only refreshes the footer, and type 3 shows the
     * product's description. The product lookups depend on buildLayout having filled productInfo
     * first.
     */
    @Subscribe
    public void onAddToCart(MenuProductData menuProductData) {
        //show the alert if some product need cross sale
        if (menuProductData.getProductId() > 0) {
            // Stored before branching so the cross-sale dialog's Yes button uses this product.
            productId = menuProductData.getProductId();

            if (menuProductData.getType() == 1) {
                Product product = StadiaCache.productInfo.get(menuProductData.getProductId());

                if (product.isComboProduct()) {
                    Bundle bundle = new Bundle();
                    bundle.putInt(ProductComboFragment.PRODUCT_COMBO_ID_KEY, menuProductData.getProductId());

                    if (isAwayFan) {
                        bundle.putBoolean("awayFan", true);
                    }

                    Navigation.findNavController(rootView).navigate(R.id.action_menuFragment_to_productComboFragment, bundle);
                } else {
                    refreshFooterView();

                    // Shown only when the product has cross-sale items and the dialog is not
                    // already on screen. Empty or "null" titles and questions fall back to the
                    // default strings.
                    if (product.getCrossSaleProducts().size() > 0 && !alertMixer.isShowing()) {
                        if (product.getCrossSaleTitle() != null && !"".equals(product.getCrossSaleTitle()) && !"null".equals(product.getCrossSaleTitle())) {
                            alertMixer.setTitle(product.getCrossSaleTitle());
                        } else {
                            alertMixer.setTitle(getString(R.string.mixer_title));
                        }

                        if (product.getCrossSaleQuestion() != null && !"".equals(product.getCrossSaleQuestion()) && !"null".equals(product.getCrossSaleQuestion())) {
                            alertMixer.setMessage(product.getCrossSaleQuestion());
                        } else {
                            alertMixer.setMessage(getString(R.string.mixer_info));
                        }

                        alertMixer.show();
                    }
                }
            } else if (menuProductData.getType() == 2) {
                refreshFooterView();
            } else if (menuProductData.getType() == 3) {
                Product product = StadiaCache.productInfo.get(menuProductData.getProductId());

                // A new dialog is built for each request, and the description is rendered as HTML.
                AlertDialog productInfo = new MaterialAlertDialogBuilder(getContext()).create();
                productInfo.setCancelable(false);
                productInfo.setTitle(product.getName());
                productInfo.setMessage(Html.fromHtml(product.getDescription()));
                productInfo.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.ok), (dialog, which) -> productInfo.dismiss());
                productInfo.show();
            }
        }
    }

    /**
     * Does nothing when the footer is unbound. Count text: 0 gives the empty-cart string, 1 gives
     * "1 item", and 3 gives "3 items" with the plural string.
     */
    private void refreshFooterView() {
        if (footer != null) {
            if (tvCount != null) {
                int count = PaymentUtils.getCartItemsCount();

                if (count == 0) {
                    this.tvCount.setText(getString(R.string.cart_empty));
                } else if (count == 1) {
                    this.tvCount.setText(count + " " + getString(R.string.cart_item));
                } else {
                    this.tvCount.setText(count + " " + getString(R.string.cart_items));
                }
            }

            // The total stays 0 unless the cart has items and tvTotal is bound. In that case the
            // cart button is disabled and greyed, even when items exist.
            double total = 0;

            if (tvTotal != null) {
                if (StadiaCache.cartItems.size() > 0) {
                    total = PaymentUtils.getCartTotal();
                    tvTotal.setText(FormatUtils.formatPriceWithCurrency(total, getContext()));
                } else {
                    tvTotal.setText("");
                }
            }

            if (btnCart != null) {
                // The cart button is enabled and shown in the primary colour only for a positive
                // total.
                if (total > 0) {
                    btnCart.setEnabled(true);
                    btnCart.setBackgroundColor(getResources().getColor(R.color.primary_color));
                } else {
                    btnCart.setEnabled(false);
                    btnCart.setBackgroundColor(getResources().getColor(R.color.gray_500));
                }
            }
        }
    }

    /**
     * Builds the request parameters; vid is sent as an empty string when the user's block has no
     * mapped venue. The call runs on the IO scheduler and delivers on the main thread. It is added
     * to the disposable so onDestroyView cancels it.
     */
    private void getProductsMenu() {
        try {
            Map<String, Object> params = new HashMap<>();
            params.put("a", "menu");
            params.put("sid", String.valueOf(StadiaSettings.STADIUM_ID)); //stadium id
            String vId = "";
            if (StadiaCache.blockSalesVenues != null && StadiaCache.blockSalesVenues.containsKey(StadiaCache.userBlockId)) {
                vId = StadiaCache.blockSalesVenues.get(StadiaCache.userBlockId);
            }
            params.put("vid", vId); //venue id
            params.put("app_id", StadiaSettings.APP_ID);
            params.put("customer_id", String.valueOf(ProfileUtils.getCustomerId(getContext()))); //customer id

            showProgressBar(true);

            // Footer visibility is set here as in buildLayout, so it is right while the request is
            // pending.
            if (StadiaCache.browseMenu) {
                if (footer != null) footer.setVisibility(View.GONE);
            } else {
                if (footer != null) footer.setVisibility(View.VISIBLE);
            }

            disposable.add(apiService.fnb(params)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new DisposableSingleObserver<Response<JsonObject>>() {
                        @Override
                        public void onSuccess(Response<JsonObject> response) {
                            if (response.isSuccessful()) {
                                ArrayList<ProductCategory> productGroups = new ArrayList<>();

                                // A body without "data" stores an empty list, so the next resume
                                // sees no products and fetches again.
                                if (response.body().has("data")) {
                                    JsonArray menuGroups = response.body().getAsJsonArray("data");

                                    for (int i = 0; i < menuGroups.size(); i++) {
                                        productGroups.add(new ProductCategory(menuGroups.get(i).getAsJsonObject()));
                                    }
                                }

                                StadiaCache.products = productGroups;
                                buildLayout();
                            } else {
                                // A non-success response only logs the error body; the cache and
                                // list are left unchanged.
                                Log.i(TAG, response.errorBody().toString());
                            }

                            // The progress bar is hidden after both success and failure.
                            dismissProgressBar();
                        }

                        @Override
                        public void onError(Throwable e) {
                            Log.e(TAG, String.valueOf(e.getMessage()));
                            dismissProgressBar();
                        }
                    }));

        } catch (Exception e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
    }

    /**
     * Only ever shows the bar; hiding is done by dismissProgressBar, so a false argument has no
     * effect.
     */
    private void showProgressBar(boolean show) {
        if (show) {
            pbMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Checks the view for null because the response can arrive after onDestroyView has unbound it.
     */
    private void dismissProgressBar() {
        if (pbMenu != null) {
            if (pbMenu.getVisibility() == View.VISIBLE) {
                pbMenu.setVisibility(View.GONE);
            }
        }
    }
}

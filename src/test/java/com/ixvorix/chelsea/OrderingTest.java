/*
 * Runs the food and drink ordering flow of the app end to end in Robolectric, against the backend
 * object that StadiaTest provides, whose seed, orders, mails and accounts the tests edit and read
 * directly. Each test registers and logs in an account, moves StadiaHome through its main
 * navigation host by tapping views found by their visible text, and waits after each step until
 * the host reaches a named destination. Static state in StadiaCache, EatDrinkFragment and
 * PastOrderFragment outlives a test in the JVM, so resetState clears it before each one.
 * holdRequests and release put RxJava's io work on a TestScheduler, so a test can leave a screen
 * while its request is pending. onReceipt records the receipt results that are posted on the
 * BusProvider bus.
 */
package com.ixvorix.chelsea;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonNull;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.BusProvider;
import com.ixvorix.chelsea.custom.OrderReceipt;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.dialogs.SendOrderDialog;
import com.ixvorix.chelsea.fragments.EatDrinkFragment;
import com.ixvorix.chelsea.fragments.PastOrderFragment;
import com.ixvorix.chelsea.fragments.ProductComboFragment;
import com.ixvorix.chelsea.fragments.StripePaymentFragment;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

/** Food and drink ordering, payment stand-in, order success and past orders. */
@Config(qualifiers = "w411dp-h2000dp")
public class OrderingTest extends StadiaTest {

    /**
     * The activity under test, set by login; after homeController.recreate() it must be read again
     * from the controller, or the helpers would search the old, destroyed window.
     */
    private StadiaHome home;
    /**
     * Kept from login so that tests can recreate StadiaHome, as a turned device would, and carry
     * on with the new instance.
     */
    private ActivityController<StadiaHome> homeController;
    /**
     * Client built in resetState and used to register accounts and place orders directly with the
     * backend, without going through the screens.
     */
    private ApiService api;
    /**
     * One label per OrderReceipt event, in the order onReceipt gets them; it only fills after a
     * test registers this object on the bus.
     */
    private final List<String> receipts = new ArrayList<>();
    /**
     * Filled by the RxJava error handler that holdRequests installs; release asserts that it is
     * empty, so any error thrown by a held answer's handler fails the test.
     */
    private final List<Throwable> rxErrors = new ArrayList<>();

    /**
     * Clears the static fields the app keeps across screens (products, location flags, seat,
     * reward points, chosen section and block, past-order paging) so no test starts with another
     * test's choices. RxJavaPlugins.reset removes any io scheduler and error handler that an
     * earlier test's holdRequests left installed.
     */
    @Before
    public void resetState() {
        StadiaCache.products = null;
        StadiaCache.priorToKOCollectionOrder = false;
        StadiaCache.browseMenu = false;
        StadiaCache.userSeatNumber = "";
        StadiaCache.restDataPayOrderRewardsPoints = 0;
        EatDrinkFragment.userSectionIndex = 0;
        EatDrinkFragment.userBlockIndex = 0;
        PastOrderFragment.page = 1;
        PastOrderFragment.lastPage = false;
        PastOrderFragment.loadingMore = false;
        RxJavaPlugins.reset();
        api = ApiClient.getClient().create(ApiService.class);
    }

    /**
     * Goes through the whole path: a seat given in the app leads to its venue, a meal deal and a
     * gin with a mixer are ordered for half-time delivery, the order is paid, receipts are sent by
     * e-mail, and the order then appears under past orders.
     */
    @Test
    public void wholeOrder_seatDeliveryWithComboAndExtra_paid_thenInPastOrdersWithQr() throws Exception {
        login("whole@example.com");
        // seat mode: a match seat added through the app leads to the seat's nearest venue
        toSeat("12");
        // The venue name only appears once the seat lookup has answered, so the following
        // assertions wait for it first.
        waitFor(() -> texts(home).contains("East Bar"));
        assertTrue(texts(home).containsAll(List.of("Your venue", "East Stand\nRow A\nSeat 12", "Change match ticket seat")));
        home.findViewById(R.id.btnEatContinue).performClick();
        toMenu("HT Delivery");
        // a meal deal, a gin with tonic
        tap("Meal deal");
        at("productComboFragment");
        tap("Pie");
        tap("Cola");
        tap("Cola");
        home.findViewById(R.id.btnComboConfirm).performClick();
        at("menuFragment");
        tap("Gin");
        dialogButton(BUTTON_POSITIVE);
        at("productCrossSaleFragment");
        tap("Tonic");
        home.findViewById(R.id.btnCrossConfirm).performClick();
        at("menuFragment");
        // The badge counts three entries, the meal deal, the gin and the tonic, and shows the
        // total of all three together.
        waitFor(() -> find("3 items") != null && find("£16.50") != null);
        // cart and order
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        waitFor(() -> find("Continue (£16.50)") != null);
        // Chips is never tapped, yet it is in the cart: the meal deal's side group has chips as
        // its only product, and it is counted without a tap (see
        // comboBuilder_minimumAndMaximumPerGroup).
        assertTrue(texts(home).containsAll(List.of("Meal deal", "Pie", "Chips", "Cola", "Gin", "Tonic", "East Bar")));
        home.findViewById(R.id.btnPay).performClick();
        dialogButton(BUTTON_POSITIVE); // over 18: I confirm
        at("orderAditionalInfoFragment");
        // additional info: phone from the profile, seat known (field hidden), a note
        assertEquals("+447700900123", ((EditText) home.findViewById(R.id.etPhone)).getText().toString());
        // With the seat already known, the seat field is hidden, so it cannot hold up the Pay
        // button.
        assertEquals(View.GONE, home.findViewById(R.id.cvSeatNumber).getVisibility());
        ((EditText) home.findViewById(R.id.etNote)).setText("No ice please");
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        // The order exists on the backend before payment; reading it by id shows what the
        // additional info step sent.
        String number = StadiaCache.savedOrder.getOrderNumber();
        JsonObject order = backend.orders.get(StadiaCache.savedOrder.getOrderId());
        assertEquals("12", order.get("seat_number").getAsString());
        assertEquals("No ice please", order.get("_order_note").getAsString());
        assertEquals("+447700900123", order.get("_phone").getAsString());
        // Amount is compared as a double with a small tolerance, because 16.50 as a JSON number
        // need not be exact.
        assertEquals(16.5, order.get("amount").getAsDouble(), 0.001);
        // payment stand-in: paid by the test's own call, then order success
        waitFor(() -> texts(home).containsAll(List.of("Order " + number, "£16.50", "Payment not completed")));
        ((StripePaymentFragment) current()).paid();
        // After the success screen opens, both the cart and the saved order must be gone, so a
        // later visit starts a new order.
        at("orderSuccess");
        assertTrue(texts(home).containsAll(List.of(number, "£16.50", home.getString(R.string.os51), "HT Delivery",
                "Delivery to East Stand", "Seat number: 12")));
        assertTrue(StadiaCache.cartItems.isEmpty());
        assertNull(StadiaCache.savedOrder);
        // e-mail receipt from the success screen; a malformed address is refused unsent, an empty one means the profile's
        BusProvider.getInstance().register(this);
        home.findViewById(R.id.btnSendReceipt).performClick();
        dialogButton(BUTTON_POSITIVE);
        waitFor(() -> find("Receipt sent.") != null);
        assertTrue(lastMail().contains("To: whole@example.com\nSubject: Your receipt for order " + number));
        // The mail count is taken after the first send: the refused address must add no mail, and
        // the empty address adds one to the profile's address, hence mails + 1 further down.
        int mails = backend.mails.size();
        sendReceipt("whole!@example.com");
        sendReceipt("");
        // Waits for both signals, because the third receipt event and its mail may arrive in
        // either order.
        waitFor(() -> receipts.size() >= 3 && backend.mails.size() > mails);
        assertEquals(List.of("sent", "bad address", "sent"), receipts);
        assertEquals(mails + 1, backend.mails.size());
        assertTrue(lastMail().contains("To: whole@example.com\nSubject: Your receipt for order " + number));
        // the order in past orders: this game, awaiting (red QR), then its detail sheet with the QR code
        tab(R.id.pastOrderFragment);
        waitFor(() -> find("Order " + number) != null);
        assertTrue(texts(home).containsAll(List.of("This game", "New", "East Bar", "Delivery: ", "HT Delivery")));
        // The QR image is cached under the order number and status 1 before the detail sheet is
        // opened, so the sheet's image can be compared against it.
        waitFor(() -> qrExists(number, 1));
        tap("Order " + number);
        at("pastOrderDialog");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(textsIn(sheet.getWindow().getDecorView()).containsAll(List.of(number, "Meal deal", "Gin", "Tonic")));
        // The QR code in the sheet must decode to the order number itself.
        assertEquals(number, decodeQr(((ImageView) sheet.findViewById(R.id.ivQRPopup))));
    }

    /**
     * In the seed, blocks can be marked as ignored; an empty ignore_blocks list means every block
     * is listed, including E3.
     */
    @Test
    public void continueWithoutSeat_sectionAndBlockLeadToOrdering() throws Exception {
        backend.seed.add("ignore_blocks", new com.google.gson.JsonArray()); // no ignored blocks
        login("d1@example.com");
        toSections();
        assertTrue(texts(home).containsAll(List.of("East Stand", "West Stand", "Shed End", "Matthew Harding", "E1", "E2", "E3")));
        tap("E2");
        // Once a block is chosen, the location button's label changes to the proceed text.
        assertEquals(home.getString(R.string.proceed), ((TextView) home.findViewById(R.id.btnLocation)).getText().toString());
        home.findViewById(R.id.btnLocation).performClick();
        at("deliveryOptionFragment");
        // Block E2 is stored as id 102, the same id that placeOrder uses; browseMenu staying false
        // shows that a real location was chosen, not just menu browsing.
        assertEquals(102, StadiaCache.userBlockId);
        assertFalse(StadiaCache.browseMenu);
    }

    /**
     * In seat mode the block sent on comes from the closest venue saved in preferences, even when
     * that block belongs to a different section from the seat.
     */
    @Test
    public void seatMode_closestVenueInAnotherSection() throws Exception {
        login("d1seat@example.com");
        toSeat("7");
        // the nearest venue sells to a block of another section (Shed End's S1)
        prefs().edit().putInt("closestVenueBlockId", 301).putString("closestVenueName", "Away Kiosk").commit();
        // Moving to another tab and back rebuilds eatDrinkFragment, so it reads the preferences
        // that were just written instead of the values it showed before.
        tab(R.id.pastOrderFragment);
        tab(R.id.eat_drink_graph);
        at("eatDrinkFragment");
        waitFor(() -> texts(home).contains("Away Kiosk"));
        home.findViewById(R.id.btnEatContinue).performClick();
        at("deliveryOptionFragment");
        assertEquals(301, StadiaCache.userBlockId);
    }

    /**
     * Checks that a section and a block far down long lists can still be chosen, and that going
     * back shows the same choice again.
     */
    @Test
    public void longLists_blockLowDownChosen_thenBack() throws Exception {
        // The seed's own sections array is extended in place before login, so the backend serves
        // sixty extra sections, Z1 to Z60. Only Z60 gets blocks: Y1 to Y60, with ids 9001 to 9060.
        JsonArray sections = backend.seed.getAsJsonArray("sections"), blocks = new JsonArray();
        for (int i = 1; i <= 60; i++) {
            JsonObject b = new JsonObject();
            b.addProperty("id", 9000 + i);
            b.addProperty("code", "Y" + i);
            // Every new block copies its seat, normal, disabled and box values from the first
            // block of the first seeded section, so it behaves like a block that already exists.
            for (String k : new String[]{"seat", "normal", "disabled", "box"}) b.add(k, sections.get(0).getAsJsonObject().getAsJsonArray("blocks").get(0).getAsJsonObject().get(k));
            blocks.add(b);
            JsonObject s = new JsonObject();
            s.addProperty("id", 900 + i);
            s.addProperty("code", "Z" + i);
            s.add("blocks", i == 60 ? blocks : new JsonArray());
            sections.add(s);
        }
        // A sale for block 9060 at venue 1 with delivery "0"; without it, the last block would
        // have no venue that sells to it.
        JsonObject sale = new JsonObject();
        sale.addProperty("block_id", 9060);
        sale.addProperty("venue_id", 1);
        sale.addProperty("delivery", "0");
        backend.seed.getAsJsonArray("block_sales").add(sale);
        login("d1long@example.com");
        toSections();
        ((RecyclerView) home.findViewById(R.id.rvSection)).scrollToPosition(sections.size() - 1);
        tap("Z60");
        ((RecyclerView) home.findViewById(R.id.rvBlock)).scrollToPosition(59);
        tap("Y60");
        home.findViewById(R.id.btnLocation).performClick();
        at("deliveryOptionFragment");
        assertEquals(9060, StadiaCache.userBlockId);
        home.onBackPressed();
        at("eatDrinkFragment");
        // After back, the eat and drink screen must show Z60 and Y60 again, that is, keep the
        // place far down both lists.
        waitFor(() -> find("Z60") != null && find("Y60") != null);
    }

    /**
     * Three blocks give three cases: an open venue that lists options, a closed venue, and a block
     * with no delivery options. In the last two Proceed stays disabled.
     */
    @Test
    public void deliveryOptions_closedVenue_noOptions() throws Exception {
        login("d2@example.com");
        toBlock("East Stand", "E1");
        waitFor(() -> find("HT Delivery") != null);
        assertTrue(texts(home).containsAll(List.of("5 min Collection", "Prior to KO Collection", "East Bar", "East Stand, Level 1",
                home.getString(R.string.col_header))));
        home.findViewById(R.id.btnDeliveryCancel).performClick();
        at("homeFragment");
        toBlock("West Stand", "W1");
        // West Stand's W1 is sold by a closed venue: the closed message appears and no option can
        // be taken.
        waitFor(() -> find(home.getString(R.string.venue_closed)) != null);
        assertFalse(home.findViewById(R.id.btnDeliveryProceed).isEnabled());
        home.findViewById(R.id.btnDeliveryCancel).performClick();
        at("homeFragment");
        toBlock("East Stand", "E3");
        waitFor(() -> find(home.getString(R.string.del_error)) != null);
        assertFalse(home.findViewById(R.id.btnDeliveryProceed).isEnabled());
        // For E3 the delivery error is shown, yet the venue name still appears.
        assertTrue(texts(home).contains("Pop-up Bar"));
    }

    /**
     * Covers the menu tiles, the cart badge, product info, the allergen link, the view all list
     * and the cart total, then the seat question that appears when delivery is chosen without a
     * saved seat.
     */
    @Test
    public void menu_addRemoveInfoViewAllAllergen_discountedTotal_seatAskedOnDelivery() throws Exception {
        // Product 1001, the lager, gets a null discount entry in the third seeded delivery option,
        // so its tile must cope with a discount that has no price.
        backend.seed.getAsJsonArray("delivery_options").get(2).getAsJsonObject().getAsJsonObject("discounts")
                .add("1001", JsonNull.INSTANCE); // Lager: no discount price
        login("d3@example.com");
        toBlock("East Stand", "E1");
        toMenu("HT Delivery");
        assertTrue(texts(home).containsAll(List.of("Delivered to your seat at half-time", "Pre-ordering closes in 2 hours",
                "Drinks", "Food", "view all (5)", "Cart is empty")));
        // With an empty cart the cart icon is disabled, so the cart cannot be opened yet.
        assertFalse(home.findViewById(R.id.ivCart).isEnabled());
        View pie = tile("Pie");
        // The tile shows the option's price and, beside it, the price before the discount.
        assertEquals("£4.00", text(pie, R.id.tvPrice));
        assertEquals("£4.50", text(pie, R.id.tvOldPrice));
        tap("Cola");
        tap("Cola");
        tap("Pie");
        // Two colas and a pie give £9.00, so each cola costs £2.50 (9.00 − 4.00 = 5.00, split over
        // two).
        waitFor(() -> find("3 items") != null && find("£9.00") != null);
        assertEquals("x2", text(tile("Cola"), R.id.tvProductCount));
        tile("Cola").findViewById(R.id.ivRemoveProduct).performClick();
        // Removing one cola gives 9.00 − 2.50 = £6.50 over two items.
        waitFor(() -> find("2 items") != null && find("£6.50") != null);
        tile("Lager").findViewById(R.id.ivProductInfo).performClick();
        waitFor(() -> dialogTexts().containsAll(List.of("Lager", "A pint of lager (over 18s only)")));
        dialogButton(BUTTON_POSITIVE);
        shadowOf(home).clickMenuItem(R.id.action_allergen);
        Intent view = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The allergen menu item opens a view intent on a document viewer address that embeds the
        // backend's allergen file address.
        assertEquals("https://docs.google.com/gview?embedded=true&url=" + backend.url() + "files/allergen.html", view.getDataString());
        tap("view all (5)");
        at("menuViewAllProductsFragment");
        // The view all list holds all five products; Burger is looked for because the menu's grid
        // does not show it.
        waitFor(() -> find("Burger") != null); // the fifth, not in the menu's grid
        tap("Chips");
        waitFor(() -> find("3 items") != null);
        home.findViewById(R.id.btnContinue).performClick();
        at("menuFragment");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        waitFor(() -> find("Continue (£9.50)") != null); // 2.50 + 4.00 (HT Delivery price) + 3.00
        // delivery without a saved seat: the seat number is asked for (Pay stops while it is empty) and sent with update_order
        home.findViewById(R.id.btnPay).performClick();
        at("orderAditionalInfoFragment");
        assertEquals(View.VISIBLE, home.findViewById(R.id.cvSeatNumber).getVisibility());
        home.findViewById(R.id.btnPay).performClick();
        // Pay with an empty seat field shows the seat error on the field's wrapper and stays on
        // the same screen.
        assertEquals(home.getString(R.string.seat_number_error), String.valueOf(((TextInputLayout) home.findViewById(R.id.seatNumberWrapper)).getError()));
        assertFalse(backend.orders.get(StadiaCache.savedOrder.getOrderId()).has("_phone")); // update_order never sent
        ((EditText) home.findViewById(R.id.etSeatNumber)).setText("7");
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        // The seat typed on this screen is stored on the order as seat_number.
        assertEquals("7", backend.orders.get(StadiaCache.savedOrder.getOrderId()).get("seat_number").getAsString());
    }

    /**
     * Checks the meal deal builder: each group needs a minimum and allows a maximum, and the
     * chosen products are stored under the combo's cart key.
     */
    @Test
    public void comboBuilder_minimumAndMaximumPerGroup() throws Exception {
        // The meal deal is the fourth product of the second menu category; removing its
        // description checks that the builder still opens without one.
        backend.seed.getAsJsonArray("menu").get(1).getAsJsonObject().getAsJsonArray("products").get(3).getAsJsonObject()
                .add("description", JsonNull.INSTANCE); // Meal deal: no description
        login("d4@example.com");
        toBlock("East Stand", "E2");
        toMenu("5 min Collection");
        tap("Meal deal");
        at("productComboFragment");
        waitFor(() -> find("Hot dog") != null);
        ((RecyclerView) home.findViewById(R.id.rvComboGroup)).getAdapter().notifyDataSetChanged(); // a redraw binds the groups again
        waitFor(() -> true);
        assertEquals(1, ProductComboFragment.comboGroupEnteredQty.get(2)); // the side group's only product, chips, counted once
        home.findViewById(R.id.btnComboConfirm).performClick();
        // Confirming before any main or drink is chosen brings up the minimum dialog.
        assertTrue(dialogTexts().contains(home.getString(R.string.combo_min_qty)));
        dialogButton(BUTTON_POSITIVE);
        tap("Hot dog");
        tap("Pie");
        // A second main, the pie after the hot dog, is over the group's maximum and is refused.
        assertTrue(dialogTexts().contains(home.getString(R.string.combo_max_qty)));
        dialogButton(BUTTON_POSITIVE);
        tap("Water");
        home.findViewById(R.id.btnComboConfirm).performClick();
        // One water is still below the drink group's minimum.
        assertTrue(dialogTexts().contains(home.getString(R.string.combo_min_qty)));
        dialogButton(BUTTON_POSITIVE);
        tap("Water");
        tap("Cola");
        // With two waters the drink group is full, so the cola is refused.
        assertTrue(dialogTexts().contains(home.getString(R.string.combo_max_qty)));
        dialogButton(BUTTON_POSITIVE);
        home.findViewById(R.id.btnComboConfirm).performClick();
        at("menuFragment");
        // The combo is stored under the key "1104_1" as product id to quantity: one each of 1102
        // and 1103, and 1003 twice, which is the two waters, since the cola was refused.
        assertEquals(Map.of(1102, 1, 1103, 1, 1003, 2), StadiaCache.comboItemProducts.get("1104_1"));
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        waitFor(() -> find("Continue (£8.00)") != null);
        home.findViewById(R.id.btnPay).performClick();
        at("orderAditionalInfoFragment"); // the backend accepted the meal deal as complete
        // Compared as a set, since the check is which items were accepted, not in what order they
        // are listed.
        assertEquals(Set.of("Meal deal", "Hot dog", "Chips", "Water"), new HashSet<>(itemNames(backend.orders.get(StadiaCache.savedOrder.getOrderId()))));
    }

    /**
     * A gin asks whether to add a mixer, and the extras screen then enforces a per-item maximum
     * and a total maximum of extras. Confirming with nothing chosen gives a dialog whose two
     * buttons either stay or leave without extras.
     */
    @Test
    public void crossSaleExtras_limitsNoneChosen_andCartTotal() throws Exception {
        login("d5@example.com");
        toBlock("East Stand", "E2");
        toMenu("5 min Collection");
        tap("Gin");
        assertTrue(dialogTexts().containsAll(List.of("Add a mixer?", "Would you like a mixer with your gin?")));
        dialogButton(BUTTON_POSITIVE);
        at("productCrossSaleFragment");
        waitFor(() -> find("Lemon slice") != null);
        assertTrue(texts(home).containsAll(List.of("Gin", "£1.50", "Free")));
        home.findViewById(R.id.btnCrossConfirm).performClick();
        assertTrue(dialogTexts().contains(home.getString(R.string.cross_sale_min_qty)));
        // The negative button keeps the extras screen open; the positive one, used for the second
        // gin, leaves without extras.
        dialogButton(BUTTON_NEGATIVE); // stay
        tap("Tonic");
        tap("Tonic");
        tap("Tonic");
        // The third tonic is over the per-item limit of 2.
        assertTrue(dialogTexts().contains("You can choose at most 2 of each item."));
        dialogButton(BUTTON_POSITIVE);
        tap("Lemon slice");
        tap("Tonic"); // a third choice over the two allowed
        assertTrue(dialogTexts().contains("You can choose at most 2 items."));
        dialogButton(BUTTON_POSITIVE);
        home.findViewById(R.id.btnCrossConfirm).performClick();
        at("menuFragment");
        // The gin with its extras comes to £10.00 for three items.
        waitFor(() -> find("3 items") != null && find("£10.00") != null);
        tap("Gin");
        dialogButton(BUTTON_POSITIVE);
        at("productCrossSaleFragment");
        home.findViewById(R.id.btnCrossConfirm).performClick();
        dialogButton(BUTTON_POSITIVE); // back to the menu without extras
        at("menuFragment");
        // The second gin without extras adds 17.00 − 10.00 = £7.00, the gin's own price, which is
        // also shown in the cart.
        waitFor(() -> find("4 items") != null && find("£17.00") != null);
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        waitFor(() -> find("Continue (£17.00)") != null);
        assertTrue(texts(home).containsAll(List.of("Gin", "Tonic", "Lemon slice", "£3.00", "£7.00")));
        home.findViewById(R.id.btnPay).performClick();
        dialogButton(BUTTON_POSITIVE);
        at("orderAditionalInfoFragment");
        JsonObject order = backend.orders.get(StadiaCache.savedOrder.getOrderId());
        assertEquals(17.0, order.get("amount").getAsDouble(), 0.001);
        // Order items keep their cart order: the gin, its two extras, then the gin without extras.
        assertEquals(List.of("Gin", "Tonic", "Lemon slice", "Gin"), itemNames(order));
    }

    /**
     * An alcoholic item requires confirming age before the order is made. The positive answer is
     * kept both in the device profile and on the backend account.
     */
    @Test
    public void overEighteenConfirmation() throws Exception {
        login("d6@example.com");
        toBlock("East Stand", "E2");
        toMenu("5 min Collection");
        tap("Lager");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        home.findViewById(R.id.btnPay).performClick();
        assertTrue(dialogTexts().containsAll(List.of(home.getString(R.string.alcohol_order), home.getString(R.string.conf18info))));
        dialogButton(BUTTON_NEGATIVE);
        assertEquals("cartFragment", destination(home, R.id.navigation_host_main));
        // The negative answer leaves the cart as it is and creates no order.
        assertNull(StadiaCache.savedOrder);
        home.findViewById(R.id.btnPay).performClick();
        dialogButton(BUTTON_POSITIVE);
        at("orderAditionalInfoFragment");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(home);
        assertTrue(db.getProfile(db.getReadableDatabase()).isConf18());
        db.close();
        // The account update reaches the backend asynchronously, so this waits for _conf18 to
        // become "Y" instead of checking once.
        waitFor(() -> "Y".equals(account("d6@example.com").get("_conf18").getAsString()));
    }

    /**
     * Two ways the order can fail, both leaving the cart as it was with no saved order: a backend
     * message, shown under the error title, and an error answer with no body, which shows the
     * general order error.
     */
    @Test
    public void backendOrderErrorShown() throws Exception {
        login("d6err@example.com");
        toBlock("East Stand", "E2");
        toMenu("5 min Collection");
        tap("view all (5)");
        at("menuViewAllProductsFragment");
        tap("Burger");
        home.findViewById(R.id.btnContinue).performClick();
        at("menuFragment");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        home.findViewById(R.id.btnPay).performClick();
        waitFor(() -> dialogTexts().contains("Sorry, Burger is sold out"));
        assertTrue(dialogTexts().contains(home.getString(R.string.error)));
        assertEquals("cartFragment", destination(home, R.id.navigation_host_main));
        assertNull(StadiaCache.savedOrder);
        // an error answer without a body: the general order error
        dialogButton(BUTTON_POSITIVE);
        home.onBackPressed();
        at("menuFragment");
        // Helper from StadiaTest; here it makes the next order request get a 502 with an empty
        // body.
        pointAtAnswer(502, "");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        home.findViewById(R.id.btnPay).performClick();
        waitFor(() -> dialogTexts().contains(home.getString(R.string.order_error)));
        assertNull(StadiaCache.savedOrder);
    }

    /**
     * Checks the pickup time list for the pre kick-off option, that a screen left while its
     * request is held does nothing more, and that a plain collection order sends no pickup time.
     */
    @Test
    public void preKickOffPickupTime_thenPlainCollectionHasNone() throws Exception {
        login("d7@example.com");
        toBlock("East Stand", "E2");
        toMenu("Prior to KO Collection");
        tap("Cola");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        // back while the pickup times load: the left screen does nothing more
        home.findViewById(R.id.btnPay).performClick();
        // The hold starts just after Pay, so the requests made as the additional info screen loads
        // are queued and not answered until release.
        TestScheduler io = holdRequests();
        at("orderAditionalInfoFragment");
        home.onBackPressed();
        at("cartFragment");
        // release asserts that no handler threw once the answers arrive; the screen stays on the
        // cart, since the next click starts from it.
        release(io);
        home.findViewById(R.id.btnPay).performClick();
        at("orderAditionalInfoFragment");
        // For collection the phone card is hidden.
        assertEquals(View.GONE, home.findViewById(R.id.cvPhone).getVisibility());
        waitFor(() -> find("18:45") != null);
        assertTrue(texts(home).containsAll(List.of("Choose a pickup time", "18:30", "19:00")));
        tap("18:45");
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        assertEquals("18:45", backend.orders.get(StadiaCache.savedOrder.getOrderId()).get("pickup_time").getAsString());
        // a later plain collection order asks for no pickup time
        tab(R.id.eat_drink_graph);
        // Tab back to eat and drink while an order is open raises the unfinished order dialog; its
        // negative button drops the order.
        dialogButton(BUTTON_NEGATIVE); // unfinished order: cancel
        tap("E2");
        home.findViewById(R.id.btnLocation).performClick();
        orderCola("5 min Collection");
        assertNotEquals(View.VISIBLE, home.findViewById(R.id.cvPreKoPickupTime).getVisibility());
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        // The plain collection order stores an empty pickup_time rather than leaving it out, so
        // getAsString works.
        assertEquals("", backend.orders.get(StadiaCache.savedOrder.getOrderId()).get("pickup_time").getAsString());
    }

    /**
     * Sales closing between placing the order and paying: the app drops the order and cart and
     * returns home.
     */
    @Test
    public void salesClosedBeforePayment() throws Exception {
        login("d7closed@example.com");
        toBlock("East Stand", "E2");
        orderCola("5 min Collection");
        int id = StadiaCache.savedOrder.getOrderId();
        // Closing sales only now means the order already exists on the backend under id, so the
        // test can check afterwards that it was never updated.
        backend.seed.getAsJsonObject("sales").addProperty("open", false);
        home.findViewById(R.id.btnPay).performClick();
        waitFor(() -> dialogTexts().containsAll(List.of(home.getString(R.string.fb_closed), "Food and drink sales open 90 minutes before kick-off")));
        dialogButton(BUTTON_POSITIVE);
        at("homeFragment");
        assertNull(StadiaCache.savedOrder);
        assertTrue(StadiaCache.cartItems.isEmpty());
        assertFalse(backend.orders.get(id).has("_phone")); // update_order never sent
    }

    /**
     * An order left on the payment screen stays unpaid; the unfinished order dialog later offers
     * to finish paying it or to drop it.
     */
    @Test
    public void paymentLeftUnpaid_unfinishedOrderDialog() throws Exception {
        login("d8@example.com");
        toBlock("East Stand", "E2");
        orderCola("5 min Collection");
        home.findViewById(R.id.btnPay).performClick();
        home.findViewById(R.id.btnPay).performClick(); // tapped twice quickly: no progress dialog stays up
        at("stripePaymentFragment");
        // No progress dialog is still showing after the double tap; the check goes over every
        // dialog shown so far, not only the latest.
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof ProgressDialog && d.isShowing()));
        int id = StadiaCache.savedOrder.getOrderId();
        waitFor(() -> find("Payment not completed") != null);
        tab(R.id.homeFragment);
        // Leaving the payment screen does not mark the order paid on the backend.
        assertEquals("N", backend.orders.get(id).get("paid").getAsString());
        // unfinished order: Finish goes back to paying the same order, Cancel drops it
        tab(R.id.eat_drink_graph);
        assertTrue(dialogTexts().containsAll(List.of(home.getString(R.string.open_order), home.getString(R.string.open_order_text))));
        // left while the payment link is asked for: the left screen does nothing more
        TestScheduler io = holdRequests();
        // Finish, pressed while requests are held: the payment link request stays pending, and the
        // tab change leaves the screen before its answer.
        dialogButton(BUTTON_POSITIVE);
        tab(R.id.homeFragment);
        release(io);
        // The answer arriving late must not move the user away from home.
        assertEquals("homeFragment", destination(home, R.id.navigation_host_main));
        tab(R.id.eat_drink_graph);
        dialogButton(BUTTON_POSITIVE);
        // Finishing the same order goes to the fiServ payment destination, not to the Stripe one
        // used at first.
        at("fiServPaymentFragment");
        waitFor(() -> find("Order " + StadiaCache.savedOrder.getOrderNumber()) != null);
        tab(R.id.eat_drink_graph);
        dialogButton(BUTTON_NEGATIVE);
        assertNull(StadiaCache.savedOrder);
        assertTrue(StadiaCache.cartItems.isEmpty());
    }

    @Test
    public void receiptNotSent_failureShown() throws Exception {
        login("d8r@example.com");
        toBlock("East Stand", "E2");
        orderCola("5 min Collection");
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        waitFor(() -> find("Payment not completed") != null);
        ((StripePaymentFragment) current()).paid();
        // Helper from StadiaTest that points the app's requests at a local port with no server, so
        // the receipt request fails.
        pointAt("http://127.0.0.1:1/"); // the success screen's calls reach no server
        at("orderSuccess");
        // An empty address sends to the profile's address; the failure then shows the send error.
        sendReceipt("");
        waitFor(() -> find(home.getString(R.string.send_order_error)) != null);
    }

    @Test
    public void paidWithRewardsPoints_successKeepsPointsWhenRecreated() throws Exception {
        login("d8pts@example.com");
        toBlock("East Stand", "E2");
        orderCola("5 min Collection");
        home.findViewById(R.id.btnPay).performClick();
        at("stripePaymentFragment");
        // Set by the test directly; the success screen reads this field for the points line.
        StadiaCache.restDataPayOrderRewardsPoints = 250; // as the payment screen sets it for a payment in points
        ((StripePaymentFragment) current()).paid();
        at("orderSuccess");
        // The success screen shows the points followed by the rewards points label, for example
        // "250 " plus that label.
        String points = "250 " + home.getString(R.string.rewards_pts);
        assertTrue(texts(home).contains(points));
        // After recreation the screen must show the points again, so they must not depend on the
        // old fragment instance alone.
        homeController.recreate(); // e.g. rotated
        home = homeController.get();
        at("orderSuccess");
        assertTrue(texts(home).contains(points));
    }

    /**
     * Placed on a shorter screen. Twelve orders give a page of ten and a next page of two; failed
     * loads must clear their loading flags, and a later next page must be added below without
     * moving the list.
     */
    @Test
    @Config(qualifiers = "w411dp-h640dp")
    public void pastOrders_nextPageKeepsPlace_failedLoadEnds() throws Exception {
        login("d9more@example.com");
        for (int i = 0; i < 12; i++) placeOrder("501");
        tab(R.id.pastOrderFragment);
        // The first page holds ten orders.
        waitFor(() -> StadiaCache.pastOrders.size() == 10);
        // the next page and a refresh fail (no network): their loading ends, the next page can be asked again
        tab(R.id.homeFragment);
        // Port 9 on the local host has no server, so the next page and the refresh both fail.
        pointAt("http://127.0.0.1:9/");
        tab(R.id.pastOrderFragment);
        RecyclerView rv = home.findViewById(R.id.rvPastOrders);
        TestScheduler io = holdRequests();
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Waits until the scroll has started the next page, so the request is known to be pending
        // when release runs.
        waitFor(() -> PastOrderFragment.loadingMore);
        release(io);
        assertFalse(PastOrderFragment.loadingMore);
        // A failed next page leaves page at 1, so the same page is asked for again later.
        assertEquals(1, PastOrderFragment.page);
        SwipeRefreshLayout swipe = home.findViewById(R.id.past_orders_swipe_container);
        io = holdRequests();
        ((PastOrderFragment) current()).onRefresh();
        // The refresh spinner shows while the request is held and must stop once the request has
        // failed.
        assertTrue(swipe.isRefreshing());
        release(io);
        assertFalse(swipe.isRefreshing());
        // the next page is added below the shown ones, the list stays where it was
        tab(R.id.homeFragment);
        pointAt(backend.url());
        tab(R.id.pastOrderFragment);
        // The real backend is back; pastOrdersFetched signals that the first page has loaded
        // before scrolling.
        waitFor(() -> StadiaCache.pastOrdersFetched);
        scrollToEnd();
        waitFor(() -> StadiaCache.pastOrders.size() == 12);
        rv = home.findViewById(R.id.rvPastOrders);
        // A first visible position other than 0 shows that the list kept its scroll place when the
        // page was added.
        assertNotEquals(0, ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition());
    }

    /**
     * Twelve orders over two pages are grouped under this game and past games, and their QR images
     * are cached. Then a receipt is sent from the detail sheet, and the device's copy is used once
     * the backend no longer returns the orders.
     */
    @Test
    public void pastOrders_pagesGamesQrDbFallbackAndReceipt() throws Exception {
        login("d9@example.com");
        // The first two orders use match "400" and the other ten "501"; the list heads them "Past
        // games" and "This game" respectively.
        for (int i = 0; i < 12; i++) placeOrder(i < 2 ? "400" : "501");
        tab(R.id.pastOrderFragment);
        waitFor(() -> StadiaCache.pastOrders.size() >= 10 && find("This game") != null);
        scrollToEnd();
        waitFor(() -> StadiaCache.pastOrders.size() == 12 && PastOrderFragment.lastPage);
        // Twelve orders take two pages: 10 then 2, and lastPage is set after the second.
        assertEquals(2, PastOrderFragment.page);
        scrollToEnd();
        waitFor(() -> find("Past games") != null);
        // Index 11 is the last of the twelve, and index 0 the first, in the order the list holds
        // them.
        String oldest = StadiaCache.pastOrders.get(11).getOrderNumber(), newest = StadiaCache.pastOrders.get(0).getOrderNumber();
        // The two orders have their QR images cached with different status values, 0 and 1.
        waitFor(() -> qrExists(oldest, 0) && qrExists(newest, 1));
        // detail sheet and its e-mail receipt
        tap("Order " + oldest);
        at("pastOrderDialog");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertEquals(oldest, decodeQr((ImageView) sheet.findViewById(R.id.ivQRPopup)));
        sheet.findViewById(R.id.ivEmail).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        // The receipt dialog opened from the sheet is filled in with the account's e-mail address.
        assertEquals("d9@example.com", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSendOrderEmail)).getText().toString());
        dialogButton(BUTTON_POSITIVE);
        waitFor(() -> lastMail().contains("Subject: Your receipt for order " + oldest));
        // the backend forgets the orders: the list falls back to the device's copy
        String cid = ProfileUtils.getCustomerId(home);
        waitFor(() -> { // DBPastOrdersSaveAsync has stored them
            IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(home);
            int n = db.getAllOrders(db.getReadableDatabase()).size();
            db.close();
            return n == 12;
        });
        // Moving the backend orders to another customer makes the API return none for this user.
        backend.orders.values().forEach(o -> { if (cid.equals(o.get("_customer").getAsString())) o.addProperty("_customer", "gone"); });
        home.onBackPressed();
        tab(R.id.homeFragment);
        // Clears the cached past orders so the tab has to load them again; the twelve now come
        // from the device database.
        StadiaCache.resetUserCacheWOCart(); // as on the next start of the app
        tab(R.id.pastOrderFragment);
        waitFor(() -> StadiaCache.pastOrders.size() == 12 && find("Order " + newest) != null);
    }

    /**
     * With exactly ten orders the second page is empty. That sets lastPage, and a further scroll
     * must not ask for a third page.
     */
    @Test
    public void pastOrders_exactlyOnePageStopsAtEmptyNextPage() throws Exception {
        login("d9page@example.com");
        for (int i = 0; i < 10; i++) placeOrder("501");
        tab(R.id.pastOrderFragment);
        waitFor(() -> StadiaCache.pastOrders.size() == 10);
        scrollToEnd();
        waitFor(() -> PastOrderFragment.lastPage);
        scrollToEnd();
        assertEquals(2, PastOrderFragment.page);
        // The empty page added nothing and the count stays at ten.
        assertEquals(10, StadiaCache.pastOrders.size());
    }

    /**
     * An order with no seat and no items must still open in the detail sheet, and its receipt
     * dialog must still work after the activity is recreated under it. The same receipt is then
     * sent through SendOrderDialog built by hand.
     */
    @Test
    public void pastOrderWithoutSeatOrItems_sheetAndReceiptAfterRotation() throws Exception {
        login("d9sheet@example.com");
        placeOrder("501");
        // Takes the map's size as the key of the order just placed; the edits below change what
        // the backend returns for it.
        JsonObject order = backend.orders.get(backend.orders.size());
        order.add("seat_number", JsonNull.INSTANCE);
        order.add("items", new JsonArray());
        String number = order.get("number").getAsString();
        tab(R.id.pastOrderFragment);
        tap("Order " + number);
        at("pastOrderDialog");
        Dialog sheet = ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.ivEmail).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != sheet);
        // The recreated activity replaces home; dialogButton then finds the receipt dialog through
        // ShadowDialog's latest dialog.
        home = homeController.recreate().get(); // the device is turned while the receipt dialog is up
        dialogButton(BUTTON_POSITIVE);
        waitFor(() -> lastMail().contains("Subject: Your receipt for order " + number));
        // the same receipt through SendOrderDialog
        int mails = backend.mails.size();
        // Built with the test's own API client and a fresh CompositeDisposable; the setters give
        // it the activity, order id and address before show().
        SendOrderDialog send = new SendOrderDialog(home, api, new CompositeDisposable());
        send.setmActivity(home);
        send.setOrderId(order.get("id").getAsInt());
        send.setCustomerEmail("d9sheet@example.com");
        send.show();
        assertEquals("d9sheet@example.com", ((EditText) send.findViewById(R.id.etSendOrderEmail)).getText().toString());
        dialogButton(BUTTON_POSITIVE);
        // Waits for the mail count to grow as well, because the same subject was mailed just
        // before.
        waitFor(() -> backend.mails.size() > mails && lastMail().contains("Subject: Your receipt for order " + number));
    }

    // ---- helpers ----

    /** Registers and confirms an account in the backend, then logs in through the Welcome screen. */
    private void login(String email) throws Exception {
        // Registers through the API with a fixed password that the login form repeats below; the
        // map is copied into a HashMap so that it can be changed.
        Map<String, Object> m = new HashMap<>(Map.of("a", "crm_register", "email", email, "confirm_email", email, "pass", "secret1",
                "confirm_password", "secret1", "first_name", "Sam", "last_name", "Blue", "phone", "7700900123"));
        assertTrue(api.customer(m).blockingGet().isSuccessful());
        // confirm, from StadiaTest, confirms the registration before login is tried.
        confirm(email);
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Waits past the splash screen until the login form is shown.
        waitFor(() -> "welcomeFragment".equals(destination(welcome, R.id.navigation_host_welcome)));
        ((EditText) welcome.findViewById(R.id.etEmail)).setText(email);
        ((EditText) welcome.findViewById(R.id.etPassword)).setText("secret1");
        ((CheckBox) welcome.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        welcome.findViewById(R.id.btnLogin).performClick();
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        // StadiaHome is built from the intent that WelcomeActivity started, so it gets the same
        // extras as in the app; the controller is kept for recreate.
        homeController = Robolectric.buildActivity(StadiaHome.class, shadowOf(welcome).getNextStartedActivity()).setup();
        home = homeController.get();
        at("homeFragment");
    }

    /** Home → Eat & drink (no seat) → a match seat in the first section and row with this number → Eat & drink. */
    private void toSeat(String seat) {
        // With no seat saved, the home call to action leads to the screen where a seat is added.
        home.findViewById(R.id.btnCTA).performClick();
        at("addSeasonTicketSeatFragment");
        // "East Stand" showing means the sections have loaded and the seat form can be used.
        waitFor(() -> find("East Stand") != null);
        ((EditText) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText(seat);
        home.findViewById(R.id.btnSetSeat).performClick();
        at("eatDrinkFragment");
    }

    /** Home → Eat & drink (no seat) → "continue without seat": the section and block lists. */
    private void toSections() {
        home.findViewById(R.id.btnCTA).performClick();
        at("addSeasonTicketSeatFragment");
        tap("Continue without a seat");
        at("eatDrinkFragment");
        // Also waits for at least one block row, so that block taps do not run before the blocks
        // are bound.
        waitFor(() -> find("Matthew Harding") != null && ((ViewGroup) home.findViewById(R.id.rvBlock)).getChildCount() > 0);
    }

    /**
     * Section, then block, then the location button, ending on the delivery options.
     */
    private void toBlock(String section, String block) {
        toSections();
        tap(section);
        tap(block);
        home.findViewById(R.id.btnLocation).performClick();
        at("deliveryOptionFragment");
    }

    private void toMenu(String option) {
        // Must be called on the delivery options screen.
        at("deliveryOptionFragment");
        tap(option);
        home.findViewById(R.id.btnDeliveryProceed).performClick();
        at("menuFragment");
        // Cola appears in every menu used here, so it serves as the sign that the menu has loaded.
        waitFor(() -> find("Cola") != null);
    }

    /** From the delivery options: one cola through the cart to the additional info. */
    private void orderCola(String option) {
        // Ends on the additional info screen. No over-18 dialog comes up, because a cola is not
        // alcohol.
        toMenu(option);
        tap("Cola");
        home.findViewById(R.id.ivCart).performClick();
        at("cartFragment");
        home.findViewById(R.id.btnPay).performClick();
        at("orderAditionalInfoFragment");
    }

    /**
     * Places an order directly through the API for the logged-in customer (venue 1, block 102, one
     * product 1002 at 2.5), without any screen; matchId decides which game the order is grouped
     * under.
     */
    private void placeOrder(String matchId) {
        Map<String, Object> m = new HashMap<>(Map.of("a", "new", "cid", ProfileUtils.getCustomerId(home), "vid", 1, "block_id", 102,
                "delivery", "N", "delivery_option", "5 min Collection", "match_id", matchId,
                "products", List.of(Map.of("id", 1002, "qty", 1, "price", 2.5, "combo", 0))));
        assertTrue(api.order(m).blockingGet().isSuccessful());
    }

    /** On the order success screen: the e-mail receipt sent to this address. */
    private void sendReceipt(String email) {
        // Must be called on the order success screen; the address entered replaces what the dialog
        // shows.
        home.findViewById(R.id.btnSendReceipt).performClick();
        // Waits until the dialog is showing, so that the address field exists before it is filled
        // in.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.etSendOrderEmail)).setText(email);
        dialogButton(BUTTON_POSITIVE);
    }

    /**
     * Called through the Otto bus after register(this). Not sent and a valid address gives
     * "failed"; an invalid address gives "bad address" whatever isSent says.
     */
    @Subscribe
    public void onReceipt(OrderReceipt receipt) {
        receipts.add(receipt.isSent() ? "sent" : receipt.isValidEmail() ? "failed" : "bad address");
    }

    /** Holds the app's requests made from now on until release(io); errors in their answers' handlers are kept. */
    private TestScheduler holdRequests() {
        // From now on every request scheduled on Schedulers.io() is queued on this scheduler until
        // triggerActions; callers must pair it with release.
        TestScheduler io = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(s -> io);
        // Errors that RxJava cannot deliver go into rxErrors rather than to the default handler.
        RxJavaPlugins.setErrorHandler(rxErrors::add);
        return io;
    }

    /** Lets the held requests go, runs their answers' handlers and checks none failed. */
    private void release(TestScheduler io) throws InterruptedException {
        // Clearing the handler first means requests made after release run on the normal io
        // scheduler again.
        RxJavaPlugins.setIoSchedulerHandler(null);
        // The queued work runs on a separate thread, and join waits until all of it has run before
        // the handlers are let through and rxErrors is checked.
        Thread t = new Thread(io::triggerActions);
        t.start();
        t.join();
        waitFor(() -> true);
        assertEquals(List.of(), rxErrors);
    }

    private void at(String dest) {
        // Polls until the main navigation host's destination has this name.
        waitFor(() -> dest.equals(destination(home, R.id.navigation_host_main)));
    }

    private void tab(int item) {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(item);
        waitFor(() -> true);
    }

    private Fragment current() {
        // The nav host's primary navigation fragment is the screen shown; tests cast it to call
        // paid() or onRefresh().
        return home.getSupportFragmentManager().findFragmentById(R.id.navigation_host_main).getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private void scrollToEnd() {
        RecyclerView rv = home.findViewById(R.id.rvPastOrders);
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        // Waits until no next page is loading, so the following check sees the page that loaded.
        waitFor(() -> !PastOrderFragment.loadingMore);
    }

    /** Clicks the shown view with this text (or its clickable parent). */
    private void tap(String text) {
        waitFor(() -> find(text) != null);
        View v = find(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
        waitFor(() -> true);
    }

    /** The product tile holding this name. */
    private View tile(String name) {
        waitFor(() -> find(name) != null);
        View v = find(name);
        while (v.getId() != R.id.clItem) v = (View) v.getParent();
        return v;
    }

    private View find(String text) {
        return find(home.getWindow().getDecorView(), text);
    }

    private static View find(View v, String text) {
        // A hidden or gone view is skipped with its whole subtree; the search starts at the decor
        // view, so a view under a hidden ancestor is never found.
        if (v.getVisibility() != View.VISIBLE) return null;
        // Full text must match exactly, so "Cola" does not match "x2 Cola"; the first match found
        // depth first, in child order, wins.
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        }
        return null;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static List<String> textsIn(View v) {
        List<String> t = new ArrayList<>();
        // Collects visible texts depth first in child order, skipping hidden views with everything
        // under them.
        if (v.getVisibility() == View.VISIBLE && v instanceof TextView) t.add(((TextView) v).getText().toString());
        if (v.getVisibility() == View.VISIBLE && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) t.addAll(textsIn(((ViewGroup) v).getChildAt(i)));
        }
        return t;
    }

    private static List<String> dialogTexts() {
        Dialog d = ShadowDialog.getLatestDialog();
        // No dialog or a closed one gives an empty list, so containsAll checks simply fail rather
        // than throwing.
        return d == null || !d.isShowing() ? List.of() : textsIn(d.getWindow().getDecorView());
    }

    private static void dialogButton(int which) {
        // Waits for a showing androidx AlertDialog; a ProgressDialog is a platform AlertDialog,
        // not an androidx one, so it never matches.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        waitFor(() -> true);
    }

    private String lastMail() {
        // The mail added last; with no mail yet the index is -1 and get throws.
        return backend.mails.get(backend.mails.size() - 1);
    }

    private JsonObject account(String email) {
        // First account whose email matches; get() throws if there is none.
        return backend.accounts.values().stream().filter(a -> email.equals(a.get("email").getAsString())).findFirst().get();
    }

    private static List<String> itemNames(JsonObject order) {
        List<String> names = new ArrayList<>();
        // Item names in the order's items array order, so tests can compare them as a list.
        order.getAsJsonArray("items").forEach(i -> names.add(i.getAsJsonObject().get("name").getAsString()));
        return names;
    }

    /** Whether the QR code of this order and status is cached, at the size the screen chose. */
    private boolean qrExists(String number, int status) {
        // Cached QR files are named after the order number and status followed by a size part,
        // ending in .png; File.list returns null when the directory cannot be read, which is taken
        // as not cached.
        String[] names = home.getCacheDir().list((dir, name) -> name.startsWith("qr_" + number + "_" + status + "_") && name.endsWith(".png"));
        return names != null && names.length > 0;
    }

    private static String decodeQr(ImageView view) throws Exception {
        // The image view must hold a BitmapDrawable; its ARGB pixels, read row by row into one
        // array, feed the luminance source.
        Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // QRCodeReader throws when no code is found in the image, which fails the test.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }
}

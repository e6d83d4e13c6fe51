/*
 * Runs the app's backend helper tasks against the test backend and checks what each one leaves
 * behind. Depending on the helper, that is an event on the Otto bus, the backend's recorded
 * account, order or event state, a local database row, a shared preference, a cached value or a
 * log entry. setUp creates a new backend customer for every test and registers the test on the
 * bus, so on() collects every posted event into posted. await then takes events out one at a time
 * by type. Failure cases are checked by pointing the client at a fixed answer or at an address
 * that does not answer, and then creating a new ApiService.
 */
package com.ixvorix.chelsea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.adapter.TokensAdapter;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.custom.*;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.TokenBean;
import com.ixvorix.chelsea.fragments.StripePaymentFragment;
import com.ixvorix.chelsea.rest.*;
import com.ixvorix.chelsea.rest.bean.AdvertScreenBean;
import com.ixvorix.chelsea.rest.bean.SaveOrderBean;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.*;

import io.reactivex.disposables.CompositeDisposable;

/** The public backend calls no screen makes, each called the way its class offers it. */
public class BackendCallsTest extends StadiaTest {

    /**
     * Bus events in arrival order. await removes the one it returns, so a second await of the same
     * type waits for the next post.
     */
    private final List<Object> posted = new ArrayList<>();
    /**
     * All helpers in a test share this disposable. tearDown clears it, which drops calls still
     * pending when the test ends.
     */
    private final CompositeDisposable disposable = new CompositeDisposable();
    private ApiService api;
    private Activity activity;
    private String cid;
    /**
     * A copy of StadiaCache.savedOrder taken when the payment-options event arrives, so the
     * assertions see the order as it was at that moment.
     */
    private SaveOrderBean orderAtPost;

    @Before
    public void setUp() {
        // These cache fields are cleared first, so a value left by an earlier test cannot satisfy
        // a later waitFor or assertion.
        StadiaCache.tokens = null;
        StadiaCache.tokenSeasonRead = false;
        StadiaCache.products = null;
        StadiaCache.mapUrl = null;
        StadiaCache.mapStand = null;
        api = ApiClient.getClient().create(ApiService.class);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A Facebook id built from nanoTime gives every test its own backend customer. The HashMap
        // is a mutable copy of the map that Map.of returns.
        Map<String, Object> m = new HashMap<>(Map.of("a", "crm_create", "source", "FB", "fb_id", "fb" + System.nanoTime()));
        // The id is stored twice: in ProfileUtils, which the helpers send, and in cid, which the
        // test uses to read the backend account.
        ProfileUtils.customerId = cid = api.customer(m).blockingGet().body().get("customer_id").getAsString();
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        disposable.clear();
    }

    /**
     * A subscriber for Object receives every event type, because Otto also delivers an event to
     * subscribers of its supertypes.
     */
    @Subscribe
    public void on(Object event) {
        posted.add(event);
        if (event instanceof OrderPaymentOptionsData) {
            // Only payment-options events take a snapshot; all events still go into posted.
            orderAtPost = StadiaCache.savedOrder;
        }
    }

    /**
     * Waits until any event of the type has arrived, then removes and returns the earliest one.
     * Events of other types stay queued for their own await.
     */
    private <T> T await(Class<T> type) {
        waitFor(() -> posted.stream().anyMatch(type::isInstance));
        Object e = posted.stream().filter(type::isInstance).findFirst().get();
        posted.remove(e);
        return type.cast(e);
    }

    /**
     * Used where a helper reports a failure only by logging under its tag. Any log line under the
     * tag ends the wait.
     */
    private void awaitLog(String tag) {
        waitFor(() -> !ShadowLog.getLogsForTag(tag).isEmpty());
    }

    /**
     * Places a one-item order (product 1002, quantity 1) for this test's customer and returns the
     * order id the backend assigns.
     */
    private int newOrder() {
        Map<String, Object> m = new HashMap<>(Map.of("a", "new", "cid", cid, "vid", 1, "block_id", 102,
                "delivery_option", "5 min Collection", "products", List.of(Map.of("id", 1002, "qty", 1))));
        return api.order(m).blockingGet().body().get("orderId").getAsInt();
    }

    /**
     * Reads the sync flag of one stored token transaction. The row must exist; in these tests "Y"
     * means the backend accepted the transaction and "N" means it did not.
     */
    private String tokenSync(String tx) {
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(activity);
        android.database.Cursor c = db.getReadableDatabase().rawQuery("SELECT sync FROM beer_tokens WHERE transaction_id = ?", new String[]{tx});
        c.moveToFirst();
        String sync = c.getString(0);
        c.close();
        return sync;
    }

    /**
     * Stores a token transaction locally, with tokens added (in) and removed (out), before a
     * helper sends it; the helper then updates that row's sync flag.
     */
    private TokenBean token(String tx, int in, int out) {
        TokenBean t = new TokenBean();
        t.setTransactionId(tx);
        t.setAddTokenCount(in);
        t.setRemoveTokenCount(out);
        t.setDateTime(new Date());
        t.setBeerStand("East Bar");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(activity);
        db.addToken(db.getWritableDatabase(), t);
        return t;
    }

    @Test
    public void beerTokens() {
        // The token list loads into StadiaCache.tokens, and the loaded flag arrives on the posted
        // event.
        new RestTokensAsync(activity, activity, api, disposable, true).execute();
        assertTrue(await(TokensData.class).isLoaded());
        assertEquals(2, StadiaCache.tokens.getProducts().size());
        assertEquals("5 beer tokens", StadiaCache.tokens.getProducts().get(1).getName());
        assertEquals(5, StadiaCache.tokens.getProducts().get(1).getTokenCount());

        // Product 5002 is put in the cart with quantity 2 before the adapter is built. Row 1 then
        // shows "x2" and a remove button, while row 0, which is not in the cart, hides its remove
        // button.
        StadiaCache.tokenCartItems.put(5002, 2);
        TokensAdapter adapter = new TokensAdapter(activity, activity, R.layout.item_token, StadiaCache.tokens.getProducts());
        View first = adapter.getView(0, null, null), second = adapter.getView(1, null, null);
        assertEquals("5 beer tokens", ((TextView) second.findViewById(R.id.tvTokenName)).getText().toString());
        // Only the end of the price is checked, because the currency part comes from price
        // formatting.
        assertTrue(((TextView) second.findViewById(R.id.tvPrice)).getText().toString().endsWith("22.50"));
        assertEquals("x2", ((TextView) second.findViewById(R.id.tvTokenCount)).getText().toString());
        assertEquals(View.VISIBLE, second.findViewById(R.id.ivRemoveToken).getVisibility());
        assertEquals(View.INVISIBLE, first.findViewById(R.id.ivRemoveToken).getVisibility());
        // Tapping add on row 0 posts an add event for that row's product, 5001, and the event
        // carries the row view that holds the button.
        first.findViewById(R.id.ivAddToken).performClick();
        TokensData add = await(TokensData.class);
        assertTrue(add.isAdd());
        assertEquals(5001, add.getProductId());
        assertSame(first.findViewById(R.id.ivAddToken).getParent(), add.getView());
        second.findViewById(R.id.ivRemoveToken).performClick();
        assertTrue(await(TokensData.class).isRemove());
        adapter.getView(0, second, null); // a recycled row for a product not in the cart shows no count
        assertEquals(View.INVISIBLE, second.findViewById(R.id.tvTokenCount).getVisibility());
        assertEquals(View.INVISIBLE, second.findViewById(R.id.ivRemoveToken).getVisibility());

        backend.seed.getAsJsonObject("token_season").add("error", JsonNull.INSTANCE); // an empty error is no error
        new RestTokenServiceAsync(activity, activity, api, disposable).execute();
        TokenServiceData season = await(TokenServiceData.class);
        assertTrue(season.isActive());
        assertEquals("2024/25", season.getSeason());
        assertEquals("2025-05-31", season.getSeasonEnd());
        assertEquals("2024/25", StadiaCache.tokenSeason);

        // The beer codes go into the cache and into preferences as one comma-joined string with a
        // trailing comma.
        new RestBeerCodesAsync(activity, api, disposable).execute();
        waitFor(() -> StadiaCache.validBeerCodes.size() == 2);
        assertEquals(List.of("BEER-EAST-01", "BEER-WEST-02"), StadiaCache.validBeerCodes);
        assertEquals("BEER-EAST-01,BEER-WEST-02,", PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(activity.getString(R.string.pref_beerCodes), null));
    }

    @Test
    public void tokenTransactionInAndOut() throws Exception {
        // The season is set as already read, with a known value, before any transaction is sent.
        StadiaCache.tokenSeasonRead = true;
        StadiaCache.tokenSeason = "2024/25";
        // Adding 3 tokens takes the backend balance from 0 to 3, and the row's sync flag turns to
        // "Y".
        new RestTokenTransactionAsync(activity, api, disposable, token("tx-in", 3, 0)).execute();
        waitFor(() -> "Y".equals(tokenSync("tx-in")));
        assertEquals(3, backend.accounts.get(cid).get("_tokens").getAsInt());

        // Removing 5 tokens with a balance of 3 is refused. The helper only logs, the row stays
        // "N" and the balance stays at 3.
        new RestTokenTransactionAsync(activity, api, disposable, token("tx-out5", 0, 5)).execute();
        awaitLog("RestTokenTransactionAsync");
        assertEquals("N", tokenSync("tx-out5"));
        assertEquals(3, backend.accounts.get(cid).get("_tokens").getAsInt());

        // Removing 2 of the 3 tokens succeeds and leaves a balance of 1.
        new RestTokenTransactionAsync(activity, api, disposable, token("tx-out2", 0, 2)).execute();
        waitFor(() -> "Y".equals(tokenSync("tx-out2")));
        assertEquals(1, backend.accounts.get(cid).get("_tokens").getAsInt());
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(activity);
        // The refused tx-out5 is still reported as unsynced after the two successful transactions.
        assertEquals("tx-out5", db.getUnsyncedToken(db.getReadableDatabase()).getTransactionId());

        // an answer with an error in its body leaves the transaction to be sent again
        pointAtAnswer(200, "{\"success\":\"false\",\"error\":\"Not enough tokens\"}");
        // The service is created after pointAtAnswer, so that its call gets the fixed answer.
        new RestTokenTransactionAsync(activity, ApiClient.getClient().create(ApiService.class), disposable, token("tx-body", 0, 1)).execute();
        // A rejected body gives no event or log to wait for, so the test waits one second before
        // it checks that the row is still "N".
        long until = System.currentTimeMillis() + 1000;
        waitFor(() -> System.currentTimeMillis() > until);
        assertEquals("N", tokenSync("tx-body"));
    }

    @Test
    public void unknownCustomerGetsNoSeasonNorCodes() {
        // With customer id "-1", the season answer is inactive with an empty season, and
        // tokenSeasonRead stays false.
        ProfileUtils.customerId = "-1";
        new RestTokenServiceAsync(activity, activity, api, disposable).execute();
        TokenServiceData season = await(TokenServiceData.class);
        assertFalse(season.isActive());
        assertEquals("", season.getSeason());
        assertFalse(StadiaCache.tokenSeasonRead);

        // A stored code list is put in place first, so the test can show that the failing codes
        // call keeps it and leaves the cache empty.
        StadiaCache.validBeerCodes.clear();
        String key = activity.getString(R.string.pref_beerCodes);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString(key, "BEER-EAST-01,").commit();
        new RestBeerCodesAsync(activity, api, disposable).execute();
        awaitLog("RestBeerCodesAsync");
        assertEquals("BEER-EAST-01,", PreferenceManager.getDefaultSharedPreferences(activity).getString(key, null));
        assertTrue(StadiaCache.validBeerCodes.isEmpty());
    }

    @Test
    public void teamCard() {
        // Linking card 12345678 records it on the backend account and returns a balance of 20.
        new RestTeamCardAssociateAsync(activity, activity, api, disposable, true, "12345678", "J Smith").execute();
        TeamCardBalanceData linked = await(TeamCardBalanceData.class);
        assertTrue(linked.isResult());
        assertEquals(20, linked.getBalance());
        assertEquals("12345678", backend.accounts.get(cid).get("_card").getAsString());

        new RestTeamCardBalanceAsync(activity, activity, api, disposable, true, "12345678").execute();
        TeamCardBalanceData balance = await(TeamCardBalanceData.class);
        assertTrue(balance.isResult());
        assertEquals(20, balance.getBalance());

        new RestTeamCardMessageAsync(activity, activity, api, disposable, true).execute();
        TeamCardMessageData message = await(TeamCardMessageData.class);
        assertTrue(message.isResult());
        assertEquals("Top up your team card at any kiosk", message.getMessage());

        // Removing the card deletes "_card" from the backend account.
        new RestTeamCardRemoveAsync(activity, activity, api, disposable, true, "12345678").execute();
        assertTrue(await(TeamCardRemoveData.class).isResult());
        assertFalse(backend.accounts.get(cid).has("_card"));
    }

    @Test
    public void teamCardErrors() {
        // Every failure below, whether refused by the backend or a network error, reports this
        // same error_activity text.
        String error = activity.getString(R.string.error_activity);
        // 99999999 is a card the backend does not know. The balance and remove calls that follow
        // target a card this new customer never linked.
        new RestTeamCardAssociateAsync(activity, activity, api, disposable, false, "99999999", "Nobody").execute();
        TeamCardBalanceData unknown = await(TeamCardBalanceData.class);
        assertFalse(unknown.isResult());
        assertEquals(error, unknown.getError());

        new RestTeamCardBalanceAsync(activity, activity, api, disposable, false, "12345678").execute();
        TeamCardBalanceData notLinked = await(TeamCardBalanceData.class);
        assertFalse(notLinked.isResult());
        assertEquals(error, notLinked.getError());

        new RestTeamCardRemoveAsync(activity, activity, api, disposable, false, "12345678").execute();
        assertFalse(await(TeamCardRemoveData.class).isResult());

        pointAt("http://127.0.0.1:1/"); // no server answers: a network failure
        // The service is created after pointAt, so every call made through it fails to connect.
        ApiService offline = ApiClient.getClient().create(ApiService.class);
        new RestTeamCardAssociateAsync(activity, activity, offline, disposable, true, "12345678", "J Smith").execute();
        TeamCardBalanceData notAssociated = await(TeamCardBalanceData.class);
        assertFalse(notAssociated.isResult());
        assertEquals(error, notAssociated.getError());
        new RestTeamCardBalanceAsync(activity, activity, offline, disposable, true, "12345678").execute();
        assertEquals(error, await(TeamCardBalanceData.class).getError());
        new RestTeamCardRemoveAsync(activity, activity, offline, disposable, true, "12345678").execute();
        assertFalse(await(TeamCardRemoveData.class).isResult());
    }

    @Test
    public void advertEvents() {
        AdvertScreenBean ad = new AdvertScreenBean();
        // The ad id contains the customer id, so the recorded events cannot be matched by those of
        // another test.
        ad.setAd_id("ad-" + cid);
        new RestSendAdDisplayAsync(activity, api, disposable, ad).execute();
        new RestSendAdCloseAsync(activity, api, disposable, ad).execute();
        new RestSendAdEndAsync(activity, api, disposable, ad).execute();
        // The backend records each event as "advert <ad id> <kind> <customer id>". containsAll is
        // used because the three calls may finish in any order.
        List<String> expected = List.of("advert ad-" + cid + " display " + cid, "advert ad-" + cid + " close " + cid,
                "advert ad-" + cid + " end " + cid);
        waitFor(() -> backend.events.containsAll(expected));
    }

    @Test
    public void orderHelpers() throws Exception {
        int orderId = newOrder();
        // The helper fills StadiaCache.savedOrder before it posts the event, so the snapshot holds
        // the payment flags, the customer reference and the order type that was sent.
        new RestDataOrderPaymentOptionsAsync(activity, activity, api, disposable, orderId, StripePaymentFragment.SHOPPING_ORDER).execute();
        OrderPaymentOptionsData options = await(OrderPaymentOptionsData.class);
        assertTrue(options.isResult());
        assertTrue(orderAtPost.isHasStripe() && orderAtPost.isHasFiserv() && orderAtPost.isSuccess());
        assertEquals("cus_" + cid, orderAtPost.getStripeCustomer());
        assertEquals(StripePaymentFragment.SHOPPING_ORDER, orderAtPost.getOrderType());

        // The new pickup time is only visible on the backend, so the test polls the order until it
        // shows "18:45".
        new RestDataUpdatePreKOPickupTime(api, orderId, "18:45").execute();
        waitFor(() -> "18:45".equals(backend.orders.get(orderId).get("pickup_time").getAsString()));

        // Products arrive grouped by category: the first category is "Drinks", and its first
        // product is "Lager".
        new RestProductsControllerAsync(activity, activity, api, disposable, true).execute();
        waitFor(() -> StadiaCache.products != null);
        assertEquals("Drinks", StadiaCache.products.get(0).getName());
        assertEquals("Lager", StadiaCache.products.get(0).getProducts().get(0).getName());

        // The map URL is the backend's base URL followed by files/map.png; stands hold their
        // venues.
        new RestMapAsync(activity, activity, api, disposable, true).execute();
        assertTrue(await(MapData.class).isMapLoaded());
        assertEquals(backend.url() + "files/map.png", StadiaCache.mapUrl);
        assertEquals("East Stand", StadiaCache.mapStand.get(0).getName());
        assertEquals("East Bar", StadiaCache.mapStand.get(0).getVenues().get(0).getVenue_name());

        // A fixed answer whose "error" field is JSON null.
        pointAtAnswer(200, "{\"success\":\"true\",\"payment_options\":[{\"type\":\"fiserv\"}],\"error\":null}");
        new RestDataOrderPaymentOptionsAsync(activity, activity, ApiClient.getClient().create(ApiService.class), disposable, orderId,
                StripePaymentFragment.SHOPPING_ORDER).execute();
        assertTrue(await(OrderPaymentOptionsData.class).isResult()); // an empty error is no error
    }

    @Test
    public void orderHelperErrors() {
        // Order 99999 does not exist, so the event reports no result and carries an error.
        new RestDataOrderPaymentOptionsAsync(activity, activity, api, disposable, 99999, StripePaymentFragment.BEER_TOKENS).execute();
        OrderPaymentOptionsData unknown = await(OrderPaymentOptionsData.class);
        assertFalse(unknown.isResult());
        assertNotNull(unknown.getError());

        int orderId = newOrder();
        // Setting a pickup time of 17:00 on a new order is refused. The helper only logs, and
        // pickup_time stays empty.
        new RestDataUpdatePreKOPickupTime(api, orderId, "17:00").execute();
        awaitLog("RestDataUpdatePreKOPickupTime");
        assertEquals("", backend.orders.get(orderId).get("pickup_time").getAsString());
    }

    @Test
    public void accountHelpers() {
        int orderId = newOrder();
        // An update_order request sets seat 12 on the new order, while two other helpers update
        // the account. All three run at once, so the test waits for every effect together.
        new RestDataUpdateUserRegAsync(activity, activity, api, disposable, true,
                new HashMap<>(Map.of("a", "update_order", "order_id", orderId, "seat_number", "12"))).execute();
        new RestDataUpdateGCMAsync(activity, api, disposable, "gcm-" + cid).execute();
        new RestDataUpdateApiLogAsync(activity, api, disposable).execute();
        JsonObject account = backend.accounts.get(cid);
        waitFor(() -> account.has("_gcm") && account.has("_api_log")
                && "12".equals(backend.orders.get(orderId).get("seat_number").getAsString()));
        assertEquals("gcm-" + cid, account.get("_gcm").getAsString());
        assertEquals("Y", account.get("_api_log").getAsString());
    }

    @Test
    public void newVersionDownload() throws Exception {
        // The version check posts version 27 and marks the check as done in the cache.
        new RestDataCheckVersionAsync(activity, activity, api, disposable).execute();
        NewVersionData update = await(NewVersionData.class);
        assertEquals(27, update.getVersion());
        assertTrue(StadiaCache.checkedNewVersion);
        // Downloading the link starts an install intent for the saved APK, with read permission
        // granted on its URI.
        new RestDataNewVersionDownloadAsync(activity, activity, update.getLink()).execute();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File apk = new File(install.getData().getPath());
        assertEquals(new File(new File(activity.getFilesDir(), "CAFC-Update"), "update.apk"), apk);
        // The saved file holds the bytes the backend served, which is checked through text they
        // contain.
        assertTrue(new String(Files.readAllBytes(apk.toPath())).contains("update.apk"));

        // A link that is not found makes the task finish without starting any activity.
        RestDataNewVersionDownloadAsync missing = new RestDataNewVersionDownloadAsync(activity, activity, backend.url() + "missing.apk");
        missing.execute();
        waitFor(() -> missing.getStatus() == AsyncTask.Status.FINISHED);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void homeBackgroundDownload() {
        // With no stored timestamp, the downloaded background counts as changed; its path is then
        // cached and saved to preferences.
        StadiaCache.homeBgTimestamp = null;
        new RestDataHomeBgDownloadAsync(activity, api, disposable).execute();
        assertTrue(await(HomeBgChanged.class).isChanged());
        String image = new File(new File(activity.getFilesDir(), "CAFC"), "home_top.png").getPath();
        assertEquals(image, StadiaCache.homeBgFilepath);
        assertTrue(new File(image).exists());
        assertEquals(image, PreferenceManager.getDefaultSharedPreferences(activity).getString(activity.getString(R.string.pref_homeBgFilepath), null));
    }
}

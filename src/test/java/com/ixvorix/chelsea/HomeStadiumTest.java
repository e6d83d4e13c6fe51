/*
 * Drives the app's screens through Robolectric. start() opens WelcomeActivity, follows it into
 * StadiaHome and waits until the home data and both seat-section lists are cached. The tests then
 * click views, pick list rows, and read the navigation destination, its arguments, the texts on
 * screen and the shared preferences. account() registers and confirms a backend customer and saves
 * the profile locally, so calling it before start() makes the run signed in, and leaving it out
 * makes it anonymous. resetCaches clears the static cache and the fragments' section indexes
 * before each test, so earlier runs cannot change where the home button leads or which row is
 * picked.
 */
package com.ixvorix.chelsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.Navigation;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.fragments.AddSeasonTicketSeatFragment;
import com.ixvorix.chelsea.fragments.AwayFansFragment;
import com.ixvorix.chelsea.rest.RestSeasonTicketSeatAddCustomerSeatAsync;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import retrofit2.Response;

/** Home screen, home order button, match/season seat, away fans seat, stadium map. */
public class HomeStadiumTest extends StadiaTest {

    /**
     * Shared by all tests; with the nanoTime it keeps every registered email unique.
     */
    private static int accounts;
    private String customerId;
    /**
     * The StadiaHome from the most recent start(); every view helper reads from it.
     */
    private StadiaHome home;

    @Before
    public void resetCaches() {
        // The cached home data, match, map and section lists are cleared, so start() must load
        // them again from the backend.
        StadiaCache.homeData = null;
        StadiaCache.nextMatch = null;
        StadiaCache.browseMenu = false;
        StadiaCache.lstOpenOrders = new ArrayList<>();
        StadiaCache.mapUrl = null;
        StadiaCache.mapStand = null;
        StadiaCache.stadiumSectionsAddSeasonTicketSeat = null;
        StadiaCache.stadiumSectionsAwayFans = null;
        StadiaCache.userSectionIdAddSeasonTicketSeat = 0;
        StadiaCache.userRowIdAddSeasonTicketSeat = 0;
        // Row and section indexes set to -1 mean no seat has been picked yet.
        StadiaCache.userSectionIndexAddSeasonTicketSeat = -1;
        StadiaCache.userRowIndexAddSeasonTicketSeat = -1;
        AddSeasonTicketSeatFragment.userSectionIndex = 0;
        AwayFansFragment.userSectionIndex = 0;
    }

    @Test
    public void homeScreen() {
        account();
        // An order is placed for this customer before the app starts. Later the open-orders button
        // is checked to lead to past orders with its flag set.
        api().order(map("a", "new", "app_id", "YOUR_APP_ID", "cid", customerId, "vid", "1", "block_id", "101",
                "delivery_option", "5 min Collection", "products", new Object[]{map("id", 1002, "qty", 1)})).blockingGet();
        start();
        assertEquals("homeFragment", destination(home, R.id.navigation_host_main));
        assertEquals("Chelsea", text(R.id.tvHomeTeam1));
        assertEquals("Arsenal", text(R.id.tvHomeTeam2));
        assertEquals(home.getString(R.string.fb_open), text(R.id.tvHomeFB));
        assertEquals("Order food & drink", text(R.id.btnCTA));
        assertEquals("Away fans", text(R.id.btnAwayFans));
        assertEquals("Stadium notice", text(R.id.btnNotice));
        click(R.id.btnNotice);
        assertEquals("webviewFragment", destination(home, R.id.navigation_host_main));
        assertEquals(backend.url() + "files/notice.html", args().getString("webview_url"));
        // Going up returns to home, but the test still waits until the destination has changed.
        Navigation.findNavController(home, R.id.navigation_host_main).navigateUp();
        waitFor(() -> "homeFragment".equals(destination(home, R.id.navigation_host_main)));
        click(R.id.btnOpenOrders);
        assertEquals("pastOrderFragment", destination(home, R.id.navigation_host_main));
        assertTrue(args().getBoolean("pastOrdersFromOpenOrdersButton"));
    }

    @Test
    public void homeOrderButtonWithSeat() {
        account();
        // A season seat saved on the backend before start makes the order button skip the seat
        // screen and open the menu in withoutSectionMode.
        api().stadium(map("a", "add_customer_seat", "app_id", "YOUR_APP_ID", "customer_id", customerId, "type", "season",
                "section_id", "1", "row_id", "11", "seat_number", "9")).blockingGet();
        start();
        click(R.id.btnCTA);
        assertEquals("eatDrinkFragment", destination(home, R.id.navigation_host_main));
        assertTrue(args().getBoolean("withoutSectionMode"));
    }

    @Test
    public void addMatchSeat() {
        account();
        start();
        click(R.id.btnCTA);
        assertEquals("addSeasonTicketSeatFragment", destination(home, R.id.navigation_host_main));
        // Section row 0 and row list position 1 are saved below as section id 1 and row id 12,
        // with seat 7 and the closest venue "East Bar".
        pick(R.id.rvSection, 0);
        pick(R.id.rvRow, 1);
        ((TextView) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText("7");
        click(R.id.btnSetSeat);
        waitFor(() -> "eatDrinkFragment".equals(destination(home, R.id.navigation_host_main)));
        SharedPreferences prefs = prefs();
        assertEquals(1, prefs.getInt("matchSeatSectionId", 0));
        assertEquals(12, prefs.getInt("matchSeatRowId", 0));
        assertEquals(7, prefs.getInt("matchSeatNumber", 0));
        assertEquals("East Bar", prefs.getString("closestVenueName", null));
        assertTrue(texts(home).contains(home.getString(R.string.Your_match_ticket_seat_has_been_added)));
    }

    @Test
    public void awayFansSeat() {
        account();
        start();
        click(R.id.btnAwayFans);
        assertEquals("awayFansFragment", destination(home, R.id.navigation_host_main));
        assertTrue(texts(home).contains("Welcome, away fans! Order from the Away Kiosk in the Shed End."));
        assertTrue(texts(home).contains("Shed End"));
        // The away-fans screen shows a fixed section, so only a row is picked; it is saved as
        // section 3 and row 32, with "Away Kiosk" as the closest venue.
        pick(R.id.rvRow, 1);
        ((TextView) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText("5");
        click(R.id.btnSetSeat);
        waitFor(() -> "eatDrinkFragment".equals(destination(home, R.id.navigation_host_main)));
        assertTrue(args().getBoolean("awayFan"));
        assertEquals(3, prefs().getInt("matchSeatSectionId", 0));
        assertEquals(32, prefs().getInt("matchSeatRowId", 0));
        assertEquals("Away Kiosk", prefs().getString("closestVenueName", null));
    }

    @Test
    public void stadiumMap() {
        account();
        start();
        StadiaCache.mapUrl = null; // as after a start whose map call failed: the map screen asks itself
        StadiaCache.mapStand = null;
        click(R.id.mapFragment);
        assertEquals("mapFragment", destination(home, R.id.navigation_host_main));
        LinearLayout stands = home.findViewById(R.id.llMapStands);
        waitFor(() -> stands.getChildCount() > 0);
        assertTrue(texts(home).containsAll(Arrays.asList("East Stand", "East Bar", "Pop-up Bar", "West Stand",
                "West Kiosk", "Shed End", "Away Kiosk")));
        View popUp = null;
        for (int i = 0; i < stands.getChildCount(); i++) {
            // Each stand entry is tagged "section;block", so "1;103" selects block 103 in section
            // 1, which is then cached as the user's section and block.
            if ("1;103".equals(stands.getChildAt(i).getTag())) {
                popUp = stands.getChildAt(i);
            }
        }
        popUp.performClick();
        waitFor(() -> "eatDrinkFragment".equals(destination(home, R.id.navigation_host_main)));
        assertTrue(args().getBoolean("map_fragment"));
        assertEquals(1, StadiaCache.userSectionId);
        assertEquals(103, StadiaCache.userBlockId);
    }

    @Test
    public void stadiumMapWhenItsCallFails() {
        start();
        StadiaCache.mapUrl = null;
        StadiaCache.mapStand = null;
        // Port 1 on localhost does not answer, so the map call fails. The screen then shows
        // map_error, and the image view still has a drawable.
        pointAt("http://127.0.0.1:1/");
        click(R.id.mapFragment);
        waitFor(() -> texts(home).contains(home.getString(R.string.map_error)));
        assertNotNull(((ImageView) home.findViewById(R.id.ivMap)).getDrawable());
    }

    @Test
    public void leavingHomeBeforeItsDataCame() {
        start();
        // Sales are marked closed before the home screen is left, so that returning to home asks
        // the backend again.
        backend.seed.getAsJsonObject("sales").addProperty("open", false);
        click(R.id.mapFragment);
        List<Throwable> errors = new ArrayList<>();
        // Rx errors that have no subscriber left are collected here instead of being thrown, and
        // the handler is restored in finally.
        RxJavaPlugins.setErrorHandler(errors::add);
        try {
            synchronized (backend) {
                // the backend holds its answers while the user goes home and leaves again
                click(R.id.homeFragment);
                click(R.id.mapFragment);
            }
            // After the backend lock is released, the held answers arrive while home is no longer
            // shown. Two seconds are allowed for them to be handled.
            long end = System.currentTimeMillis() + 2000;
            waitFor(() -> System.currentTimeMillis() > end);
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        assertEquals("mapFragment", destination(home, R.id.navigation_host_main));
        // Neither late answer may move the user off the map screen or raise an Rx error.
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    public void salesOpenOrClosed() {
        account();
        start();
        assertEquals(home.getString(R.string.fb_open), text(R.id.tvHomeFB));
        assertEquals(View.GONE, home.findViewById(R.id.tvHomeFB1).getVisibility());
        assertFalse(StadiaCache.browseMenu);

        // Closing sales and changing the button text in the seed take effect only when home
        // reloads, which the map-and-back round trip causes.
        backend.seed.getAsJsonObject("sales").addProperty("open", false);
        backend.seed.getAsJsonObject("sales").addProperty("button", "See the menu");
        click(R.id.mapFragment);
        click(R.id.homeFragment);
        waitFor(() -> home.getString(R.string.fb_closed).equals(text(R.id.tvHomeFB)));
        // With sales closed, the info line appears, the button keeps working to browse the menu,
        // and the away-fans button is hidden.
        assertEquals("Food and drink sales open 90 minutes before kick-off", text(R.id.tvHomeFB1));
        assertEquals("See the menu", text(R.id.btnCTA));
        assertTrue(home.findViewById(R.id.btnCTA).isEnabled());
        assertEquals(View.GONE, home.findViewById(R.id.btnAwayFans).getVisibility());
        assertTrue(StadiaCache.browseMenu);
    }

    @Test
    public void noNextMatch() {
        // With no match in the seed, nextMatch stays null and both team names fall back to string
        // resources.
        backend.seed.remove("match");
        start();
        assertNull(StadiaCache.nextMatch);
        assertEquals(home.getString(R.string.chelsea), text(R.id.tvHomeTeam1));
        assertEquals(home.getString(R.string.away_team), text(R.id.tvHomeTeam2));
    }

    @Test
    public void homeButton_noProfileOrNoSeat() {
        start();
        click(R.id.btnCTA);
        // With no saved profile, the order button shows the account alert.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(home.getString(R.string.alert_account_text),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The negative button only closes the dialog, and home stays current.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(() -> !dialog.isShowing());
        assertEquals("homeFragment", destination(home, R.id.navigation_host_main));
        click(R.id.btnCTA);
        // The positive button starts WelcomeActivity with goto_cart set and finishes home.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent welcome = shadowOf(home).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), welcome.getComponent().getClassName());
        assertTrue(welcome.getBooleanExtra("goto_cart", false));
        assertTrue(home.isFinishing());

        // After signing in and starting again, the same button opens the match-seat screen, with
        // the "continue without seat" button shown.
        account();
        start();
        click(R.id.btnCTA);
        assertEquals("addSeasonTicketSeatFragment", destination(home, R.id.navigation_host_main));
        assertEquals("match", args().getString("seatTicketType"));
        assertEquals(home.getString(R.string.Add_Match_Ticket_Seat), home.getSupportActionBar().getTitle().toString());
        assertEquals(View.VISIBLE, home.findViewById(R.id.btnContinueWithoutSeat).getVisibility());
    }

    @Test
    public void emptyOrWrongSeatNumberIsRefused() {
        account();
        start();
        click(R.id.btnCTA);
        // Saving with an empty seat number shows the error on the TextInputLayout and sends
        // nothing.
        click(R.id.btnSetSeat);
        TextInputLayout til = home.findViewById(R.id.tilSeatAddSeasonTicketSeat);
        assertEquals(home.getString(R.string.Please_enter_your_seat_number), til.getError().toString());

        ((TextView) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText("41");
        home.findViewById(R.id.btnSetSeat).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        waitFor(() -> !progress.isShowing());
        assertEquals("addSeasonTicketSeatFragment", destination(home, R.id.navigation_host_main));
        assertEquals(0, prefs().getInt("matchSeatNumber", 0));

        // a 2xx answer that reports the error in its body, with no seat: the dialog closes, no seat is saved
        JsonObject refused = new JsonObject();
        refused.addProperty("success", "false");
        refused.addProperty("error", "Seat sales are closed");
        // A proxy whose every ApiService method returns a successful Response with the refused
        // body, so the helper gets a 2xx answer that reports an error.
        ApiService answers = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class},
                (proxy, method, args) -> Single.just(Response.success(refused)));
        new RestSeasonTicketSeatAddCustomerSeatAsync(home, home, answers, new CompositeDisposable(), "match", new HashMap<>()).execute();
        Dialog again = ShadowDialog.getLatestDialog();
        waitFor(() -> !again.isShowing());
        assertEquals(0, prefs().getInt("matchSeatNumber", 0));
    }

    @Test
    public void matchVersusSeasonSeat() {
        account();
        start();
        click(R.id.profileFragment);
        // From the profile, the seat screen opens in season mode with the match-ticket buttons
        // hidden.
        click(R.id.tvAddYourSeasonTicketSeat);
        assertEquals("addSeasonTicketSeatFragment", destination(home, R.id.navigation_host_main));
        assertEquals(home.getString(R.string.Add_Season_Ticket_Seat), home.getSupportActionBar().getTitle().toString());
        assertEquals(View.GONE, home.findViewById(R.id.rlAddMatchTicketSeatButtons).getVisibility());
        // Picking section position 2 with seat 12 saves section 4 and row 41, and no match seat is
        // set.
        pick(R.id.rvSection, 2);
        ((TextView) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText("12");
        click(R.id.btnSetSeatAddSeasonTicketSeat);
        waitFor(() -> "profileFragment".equals(destination(home, R.id.navigation_host_main)));
        assertEquals(4, prefs().getInt("seasonSeatSectionId", 0));
        assertEquals(41, prefs().getInt("seasonSeatRowId", 0));
        assertEquals(12, prefs().getInt("seasonSeatNumber", 0));
        assertTrue(prefs().getInt("matchSeatSectionId", 0) <= 0);
        assertTrue(texts(home).contains(home.getString(R.string.Your_season_ticket_seat_has_been_added)));
    }

    @Test
    public void changingTheSeasonSeatKeepsItsSectionAndRow() {
        account();
        // A season seat in section 2, row 22, seat 9 is stored on the backend. start() copies it
        // into preferences, which the test waits for.
        api().stadium(map("a", "add_customer_seat", "app_id", "YOUR_APP_ID", "customer_id", customerId, "type", "season",
                "section_id", "2", "row_id", "22", "seat_number", "9")).blockingGet();
        start();
        waitFor(() -> prefs().getInt("seasonSeatNumber", 0) == 9);
        click(R.id.profileFragment);
        click(R.id.tvChangeSeat);
        assertEquals("addSeasonTicketSeatFragment", destination(home, R.id.navigation_host_main));
        ((TextView) home.findViewById(R.id.etSeatAddSeasonTicketSeat)).setText("10");
        // Changing only the seat number to 10 keeps section 2 and row 22.
        click(R.id.btnSetSeatAddSeasonTicketSeat);
        waitFor(() -> "profileFragment".equals(destination(home, R.id.navigation_host_main)));
        assertEquals(2, prefs().getInt("seasonSeatSectionId", 0));
        assertEquals(22, prefs().getInt("seasonSeatRowId", 0));
        assertEquals(10, prefs().getInt("seasonSeatNumber", 0));
    }

    /** A confirmed backend account, saved as the app's login saves it. */
    private void account() {
        // The counter and the nanoTime make every email new, so the registration never meets an
        // existing account.
        String email = "home" + (++accounts) + "." + System.nanoTime() + "@example.com";
        customerId = api().customer(map("a", "crm_register", "app_id", "YOUR_APP_ID", "email", email, "confirm_email", email,
                "pass", "secret1", "confirm_password", "secret1", "first_name", "Ann", "last_name", "Fan"))
                .blockingGet().body().get("customer_id").getAsString();
        // The account is confirmed before its profile is saved, as login requires a confirmed
        // account.
        confirm(email);
        ProfileBean profile = new ProfileBean();
        profile.setId(customerId);
        profile.setEmail(email);
        profile.setName("Ann");
        profile.setLastName("Fan");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(RuntimeEnvironment.getApplication());
        db.addProfile(db.getWritableDatabase(), profile);
        db.close();
        prefs().edit().putBoolean("appOpenForFirstTime", false).commit();
        ProfileUtils.customerId = "-2";
    }

    /** Starts the app as the user does: splash, then (without a profile: "continue in app") StadiaHome's home screen. */
    private void start() {
        // Cleared here so that the final wait sees the list loaded by this start.
        StadiaCache.stadiumSectionsAwayFans = null;
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // With a saved profile, the welcome screen starts the next activity by itself; without one
        // it shows welcomeFragment, where "continue in app" is clicked.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null
                || "welcomeFragment".equals(destination(welcome, R.id.navigation_host_welcome)));
        if (shadowOf(welcome).peekNextStartedActivity() == null) {
            welcome.findViewById(R.id.tvContinueInApp).performClick();
        }
        Intent next = shadowOf(welcome).getNextStartedActivity();
        // StadiaHome is built from the intent the welcome screen started, so it gets the same
        // extras.
        home = Robolectric.buildActivity(StadiaHome.class, next).setup().get();
        waitFor(() -> StadiaCache.stadiumSectionsAwayFans != null && StadiaCache.stadiumSectionsAddSeasonTicketSeat != null
                && StadiaCache.homeData != null);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void pick(int recyclerId, int position) {
        RecyclerView list = home.findViewById(recyclerId);
        // Rows exist only after the list's data has arrived and been laid out, so the test waits
        // for the row before clicking it.
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        waitFor(() -> true);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private Bundle args() {
        // The arguments of the current back-stack entry, which are the arguments the screen was
        // opened with.
        return Navigation.findNavController(home, R.id.navigation_host_main).getCurrentBackStackEntry().getArguments();
    }

    private static ApiService api() {
        return ApiClient.getClient().create(ApiService.class);
    }

    /**
     * Reads the arguments as key, value pairs: for example, map("a", "new", "vid", "1") gives
     * {a=new, vid=1}. Keys must be Strings, and an odd count makes the last kv[i + 1] read go out
     * of bounds.
     */
    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new HashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}

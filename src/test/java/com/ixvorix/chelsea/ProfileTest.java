/*
 * Robolectric tests that drive the profile tab of StadiaHome through the real UI and then check
 * the screen, the local database, shared preferences and the backend that the shared base test
 * provides. Each test first builds its state with api() and account(), then enters the app through
 * login() or withoutLogin(), and only then calls openProfile(). The order matters because `home`
 * is set only by startHome(). Every activity controller created along the way is kept in `started`
 * and torn down after the test. Static app fields are reset before each test because they outlive
 * a single test.
 */
package com.ixvorix.chelsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.api.ApiClient;
import com.ixvorix.chelsea.api.ApiService;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.fragments.AddSeasonTicketSeatFragment;
import com.ixvorix.chelsea.rest.RestDataCRMCustomerDetailAsync;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.Single;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Response;

/** The profile screen in StadiaHome and what it leads to, for a user logged in through the app. */
public class ProfileTest extends StadiaTest {

    /**
     * Static, so the value keeps growing across the fresh instance JUnit creates for each test;
     * together with nanoTime it keeps every registered email distinct.
     */
    private static int count;
    /**
     * Filled by welcome() and startHome() in creation order, so close() can tear down every
     * activity a test built, including Welcome screens left behind after StadiaHome starts.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();
    /**
     * Null until startHome() runs, and every screen helper below reads it, so login() or
     * withoutLogin() must come before any of them.
     */
    private StadiaHome home;

    @Before
    public void reset() {
        // These static fields keep their values between tests in the same JVM, so without this a
        // seat picked or a notification flag set by one test would carry into the next.
        StadiaSettings.NOTIF_CHANGED = false;
        AddSeasonTicketSeatFragment.userSectionIndex = 0;
        AddSeasonTicketSeatFragment.userRowIndex = 0;
    }

    @After
    public void close() {
        // Each controller is driven through pause, stop and destroy in turn.
        for (ActivityController<?> c : started) {
            try {
                // The catch sits inside the loop, so a controller whose activity already finished
                // cannot stop the later ones from being destroyed.
                c.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already gone
            }
        }
    }

    @Test
    public void profileScreenShowsTheLoggedInUser() {
        // Registers Jane Doe with initials JD, which the assertions below expect.
        String email = account();
        login(email, "Secret12");
        openProfile();
        // The initials follow the stored names: the next test blanks the last name and only "J"
        // remains.
        assertEquals("JD", text(R.id.tvRoundInitials));
        assertEquals("Jane Doe", text(R.id.tvProfileName));
        assertEquals(email, text(R.id.tvProfileEmail));
        // These views belong to a logged-in profile; withoutProfileOffersCreateProfile expects
        // each of them hidden and the create link shown instead.
        for (int id : new int[]{R.id.llProfileHeader, R.id.tvEditProfile, R.id.tvEditPassword, R.id.tvLogout, R.id.llSeating}) {
            assertTrue(shown(id));
        }
        assertFalse(shown(R.id.tvCreateProfile));
    }

    @Test
    public void profileWithoutALastName() {
        String email = account();
        login(email, "Secret12");
        // The stored row is edited directly in the local database before the profile tab opens, so
        // the screen renders the row with an empty last name.
        ProfileBean p = profile();
        p.setLastName("");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(home);
        db.updateProfile(db.getWritableDatabase(), p);
        db.close();
        openProfile();
        assertEquals("J", text(R.id.tvRoundInitials));
        assertEquals(email, text(R.id.tvProfileEmail));
    }

    @Test
    public void withoutProfileOffersCreateProfile() {
        // Enters through "continue in app", so there is no stored profile and no customer id.
        withoutLogin();
        openProfile();
        for (int id : new int[]{R.id.llProfileHeader, R.id.tvEditProfile, R.id.tvEditPassword, R.id.tvLogout, R.id.llSeating}) {
            assertFalse(shown(id));
        }
        assertTrue(shown(R.id.tvCreateProfile));
        click(R.id.tvCreateProfile);
        // getNextStartedActivity consumes the intent that the create link started; the screen must
        // also finish itself, as the next line checks.
        assertEquals(WelcomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void editProfile() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        click(R.id.tvEditProfile);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        // The same update screen opened from "edit profile" hides email and password; opened from
        // "edit password" it hides the personal details instead, as changePasswordFromTheProfile
        // checks.
        assertFalse(shown(R.id.emailContainer));
        assertFalse(shown(R.id.passContainer));
        assertEquals("Jane", text(R.id.etFirstName));
        // The backend birthdate 1990-05-17 is shown here as day-month-year.
        assertEquals("17-05-1990", text(R.id.etDoB));
        assertEquals("United Kingdom", ((Spinner) home.findViewById(R.id.spCountry)).getSelectedItem().toString());
        type(R.id.etFirstName, "Joan");
        type(R.id.etCity, "Brighton");
        click(R.id.btnUpdate);
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.tvProfileName) != null);
        assertEquals("Account updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("Joan Doe", text(R.id.tvProfileName));
        // The edit reaches both stores: the local profile row here and, through crm_get on the
        // next lines, the backend customer record.
        assertEquals("Brighton", profile().getCity());
        JsonObject c = api("customer", "a", "crm_get", "customer_id", ProfileUtils.customerId).getAsJsonObject("customer");
        assertEquals("Joan", c.get("first_name").getAsString());
        assertEquals("Brighton", c.get("city").getAsString());

        // the profile reload answered by a gateway's HTML error page: the edit screen reports it and closes
        click(R.id.tvEditProfile);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        // The dynamic proxy answers every ApiService method, whatever its arguments, with a 502
        // response whose body is HTML rather than JSON.
        ApiService gateway = (ApiService) Proxy.newProxyInstance(ApiService.class.getClassLoader(), new Class<?>[]{ApiService.class},
                (proxy, method, args) -> Single.just(Response.error(502, ResponseBody.create(MediaType.parse("text/html"), "<html>Bad gateway</html>"))));
        // The detail reload is run directly against the proxy while the edit screen is open; the
        // test expects it to return to the profile and show the failure toast.
        new RestDataCRMCustomerDetailAsync(home, gateway, ProfileUtils.customerId, "").execute();
        waitFor(() -> "profileFragment".equals(screen()));
        assertEquals("Could not update the account.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changePasswordFromTheProfile() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        click(R.id.tvEditPassword);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        assertTrue(shown(R.id.currentPassWrapper));
        assertFalse(shown(R.id.personalDetailsContainer));
        // With a single new password, changePassword types it into both the new and the
        // confirmation fields.
        changePassword("Secret12", "Better34");
        waitFor(() -> "profileFragment".equals(screen()));
        assertEquals("Password changed.", ShadowToast.getTextOfLatestToast());
        // Checked against the backend directly, not through the app: the new password logs in and
        // the old one no longer does.
        assertTrue(loginWorks(email, "Better34"));
        assertFalse(loginWorks(email, "Secret12"));
    }

    @Test
    public void changePasswordRulesAndWrongCurrentPassword() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        click(R.id.tvEditPassword);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        // Rejected on the screen: the error lands on passWrapper and the fragment stays open, so
        // the next call can type over the same fields.
        changePassword("Secret12", "nodigits");
        assertEquals("The password is not valid.", error(R.id.passWrapper));
        // Three values: the first becomes the new password and the last the confirmation, so
        // Better34 is set against Better35.
        changePassword("Secret12", "Better34", "Better35");
        assertEquals("The passwords do not match.", error(R.id.confPassWrapper));
        // A wrong current password passes the screen's checks, and the refusal shown afterwards
        // leaves both the screen and the old password unchanged.
        changePassword("Wrong999", "Better34");
        waitFor(() -> texts(home).contains("Wrong current password"));
        assertEquals("updateAccountFragment", screen());
        assertTrue(loginWorks(email, "Secret12"));
    }

    @Test
    public void errorsWithoutABody() throws Exception {
        String email = account();
        login(email, "Secret12");
        openProfile();
        pointAtAnswer(500, "");
        // Read after pointAtAnswer, so `empty` holds the address that call set, and the test can
        // switch back to it later.
        String empty = HttpUtils.BASE_URL;
        click(R.id.tvEditProfile);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        click(R.id.btnUpdate);
        waitFor(() -> texts(home).contains(home.getString(R.string.account_error)));
        assertEquals("updateAccountFragment", screen());
        waitFor(() -> home.findViewById(com.google.android.material.R.id.snackbar_text) == null); // its snackbar has gone

        // The working backend is restored only for the way back to the profile; the empty-answer
        // address is set again just before the password change.
        pointAt(backend.url());
        back();
        pointAt(empty);
        click(R.id.tvEditPassword);
        waitFor(() -> "updateAccountFragment".equals(screen()));
        changePassword("Secret12", "Better34");
        waitFor(() -> texts(home).contains(home.getString(R.string.account_update_error)));
    }

    @Test
    public void seasonSeatAddedChangedRemoved() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        // A fresh account has no season seat, so only the add link shows.
        assertTrue(shown(R.id.tvAddYourSeasonTicketSeat));
        assertFalse(shown(R.id.tvCustomerSeatInfo));

        click(R.id.tvAddYourSeasonTicketSeat);
        // Section index 0 with its first row and seat 7 reads back below as "East Stand, Row A,
        // Seat 7".
        setSeat(0, "7");
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.tvCustomerSeatInfo) != null);
        assertEquals("East Stand, Row A, Seat 7", text(R.id.tvCustomerSeatInfo));
        assertTrue(shown(R.id.tvChangeSeat) && shown(R.id.tvRemoveSeat) && !shown(R.id.tvAddYourSeasonTicketSeat));
        // The seat is saved at the backend as well as shown.
        assertEquals(7, seasonSeat().get("seat_number").getAsInt());

        click(R.id.tvChangeSeat);
        waitFor(() -> "addSeasonTicketSeatFragment".equals(screen()) && home.findViewById(R.id.etSeatAddSeasonTicketSeat) != null);
        // Changing the seat opens the add screen prefilled with the current number.
        assertEquals("7", text(R.id.etSeatAddSeasonTicketSeat));
        setSeat(1, "12");
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.tvCustomerSeatInfo) != null);
        assertEquals("West Stand, Row A, Seat 12", text(R.id.tvCustomerSeatInfo));
        assertEquals("West Stand", seasonSeat().get("section_name").getAsString());

        // The views switch back at once, before any wait; the confirmation text and the cleared
        // stores are checked afterwards.
        click(R.id.tvRemoveSeat);
        assertTrue(shown(R.id.tvAddYourSeasonTicketSeat));
        assertFalse(shown(R.id.tvCustomerSeatInfo) || shown(R.id.tvChangeSeat) || shown(R.id.tvRemoveSeat));
        waitFor(() -> texts(home).contains("Your season ticket seat has been removed."));
        // Removing the seat drops the number from shared preferences as well as from the backend.
        assertFalse(prefs().contains("seasonSeatNumber"));
        assertNull(seasonSeat());
    }

    @Test
    public void seasonSeatStates() {
        String other = account();
        // The customer id comes from the crm_login answer and is needed to store a seat for this
        // account.
        String otherId = api("auth", "a", "crm_login", "username", other, "password", "Secret12").get("customer_id").getAsString();
        // Another customer holds seat 5 in section 1, row 11.
        api("stadium", "a", "add_customer_seat", "customer_id", otherId, "type", "season", "section_id", "1", "row_id", "11", "seat_number", "5");
        String email = account();
        String id = api("auth", "a", "crm_login", "username", email, "password", "Secret12").get("customer_id").getAsString();
        // This account's own seat is stored at the backend before any login, so the profile can
        // only show it by fetching it.
        api("stadium", "a", "add_customer_seat", "customer_id", id, "type", "season", "section_id", "4", "row_id", "41", "seat_number", "9");

        // a seat saved at the club before this login is fetched and shown
        login(email, "Secret12");
        openProfile();
        assertEquals("Matthew Harding, Row A, Seat 9", text(R.id.tvCustomerSeatInfo));

        // a seat someone else holds is refused: the profile keeps the old one
        click(R.id.tvChangeSeat);
        setSeat(0, "5");
        // A refused seat leaves the app on the add screen instead of returning to the profile.
        assertEquals("addSeasonTicketSeatFragment", screen());
        // Goes back by hand rather than through back(), because here the wait is for the seat
        // line, not for the terms link.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.tvCustomerSeatInfo) != null);
        assertEquals("Matthew Harding, Row A, Seat 9", text(R.id.tvCustomerSeatInfo));
        assertEquals(9, seasonSeat().get("seat_number").getAsInt());
    }

    @Test
    public void notificationPreferences() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        RecyclerView list = home.findViewById(R.id.rvNotificationTypes);
        // Three notification rows; openProfile has already waited for their progress bar to hide.
        assertEquals(3, list.getChildCount());
        CompoundButton promotions = (CompoundButton) list.getChildAt(0);
        assertEquals("Offers and promotions", promotions.getText().toString());
        assertEquals("promotions", promotions.getTag());
        assertTrue(promotions.isChecked());
        promotions.performClick();
        // A click writes the new value to the local database at once.
        assertEquals(Boolean.FALSE, notificationSettings().get("promotions"));

        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.homeFragment);
        waitFor(() -> sentNotif() != null);
        // The backend receives only the changed key, with N for off.
        assertEquals("{\"promotions\":\"N\"}", sentNotif());

        openProfile();
        list = home.findViewById(R.id.rvNotificationTypes);
        assertFalse(((CompoundButton) list.getChildAt(0)).isChecked());
        assertTrue(((CompoundButton) list.getChildAt(1)).isChecked());
        // Binding the switched-off view to position 1 checks that a reused row takes the checked
        // state of the row it now shows.
        RecyclerView.ViewHolder off = list.getChildViewHolder(list.getChildAt(0));
        list.getAdapter().bindViewHolder(off, 1); // the switched-off row reused for "orders", as on scrolling
        assertTrue(((CompoundButton) off.itemView).isChecked());
    }

    @Test
    public void termsHelpAboutFeedback() {
        withoutLogin();
        openProfile();
        click(R.id.tvTerms);
        waitFor(() -> "webviewFragment".equals(screen()) && home.findViewById(R.id.wvContent) != null);
        assertEquals("Terms and Conditions", ((androidx.appcompat.widget.Toolbar) home.findViewById(R.id.toolbar)).getTitle().toString());
        // The shadow WebView records the last URL loaded; only its ending is checked.
        assertTrue(shadowOf((WebView) home.findViewById(R.id.wvContent)).getLastLoadedUrl().endsWith("files/terms.html"));
        back();

        click(R.id.tvHelp);
        waitFor(() -> "webviewFragment".equals(screen()) && home.findViewById(R.id.wvContent) != null);
        assertTrue(shadowOf((WebView) home.findViewById(R.id.wvContent)).getLastLoadedUrl().endsWith("files/help.html"));
        back();

        click(R.id.tvAbout);
        waitFor(() -> "aboutFragment".equals(screen()) && home.findViewById(R.id.tvAboutVersion) != null);
        // The about screen includes the build's version name.
        assertTrue(text(R.id.tvAboutVersion).contains(BuildConfig.VERSION_NAME));
        back();

        click(R.id.tvFeedback);
        waitFor(() -> "feedbackFragment".equals(screen()) && home.findViewById(R.id.etFeedback) != null);
        type(R.id.etFeedback, "Great pies");
        click(R.id.btnSendFeedback);
        // Sending feedback starts a chooser that wraps an ACTION_SEND intent carrying the typed
        // text.
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("Great pies", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void logOut() {
        String email = account();
        login(email, "Secret12");
        openProfile();
        click(R.id.tvLogout);
        // The logout confirmation is the latest dialog; its negative button keeps the profile and
        // the screen.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals("profileFragment", screen());
        assertTrue(profile() != null);

        click(R.id.tvLogout);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The positive button logs out and the app moves to the home tab.
        waitFor(() -> "homeFragment".equals(screen()));
        assertNull(profile());
        // Logout resets the customer id to "-1", sets the deleted-account preference and drops the
        // stored seat section.
        assertEquals("-1", ProfileUtils.customerId);
        assertTrue(prefs().getBoolean(home.getString(R.string.pref_deletedAccount), false));
        assertFalse(prefs().contains("seasonSeatSectionId"));
        openProfile();
        assertTrue(shown(R.id.tvCreateProfile));
        assertFalse(shown(R.id.llProfileHeader));
    }

    // --- how the user gets there

    /** An account registered and confirmed through the mailed link, as the register screen leaves it. */
    private String account() {
        // The counter plus nanoTime make the address unique, so registrations across tests do not
        // collide.
        String email = "profile" + (++count) + "." + System.nanoTime() + "@example.com";
        // Key-value pairs for crm_register; the values here become the Jane Doe, JD, 1990-05-17
        // and United Kingdom data the tests read back.
        api("customer", "a", "crm_register", "source", "CRM", "email", email, "confirm_email", email, "first_name", "Jane",
                "last_name", "Doe", "initials", "JD", "gender", "F", "birthdate", "1990-05-17", "phone", "7700900123",
                "phone_prefix", "+44", "address_primary", "Y", "address_line1", "1 Fulham Road", "address_city", "London",
                "address_zip", "SW6 1HS", "address_country", "United Kingdom", "pass", "Secret12", "confirm_password", "Secret12");
        // Registration alone is not used; the account is confirmed before it is returned.
        confirm(email);
        return email;
    }

    /** Logs in on the Welcome screen and follows the app into StadiaHome. */
    private void login(String email, String password) {
        // Login always starts from a fresh Welcome activity.
        WelcomeActivity welcome = welcome();
        ((EditText) welcome.findViewById(R.id.etEmail)).setText(email);
        ((EditText) welcome.findViewById(R.id.etPassword)).setText(password);
        ((CompoundButton) welcome.findViewById(R.id.cbTermsAndConditions)).setChecked(true);
        // The login click is followed by waiting for Welcome to start StadiaHome.
        welcome.findViewById(R.id.btnLogin).performClick();
        // Hands over to StadiaHome with the intent Welcome issued.
        startHome(welcome);
        // Waits until login has written the seat section preference, so tests do not read the
        // profile before that step.
        waitFor(() -> prefs().contains("seasonSeatSectionId"));
    }

    private void withoutLogin() {
        WelcomeActivity welcome = welcome();
        // Entering without an account leaves no profile stored.
        welcome.findViewById(R.id.tvContinueInApp).performClick();
        startHome(welcome);
    }

    private WelcomeActivity welcome() {
        // setup() drives the activity through create, start and resume.
        ActivityController<WelcomeActivity> c = Robolectric.buildActivity(WelcomeActivity.class).setup();
        started.add(c);
        // Waits until the Welcome nav host reaches its start destination before any field is
        // touched.
        waitFor(() -> "welcomeFragment".equals(destination(c.get(), R.id.navigation_host_welcome)));
        return c.get();
    }

    private void startHome(WelcomeActivity welcome) {
        // peek leaves the intent in place; getNextStartedActivity on the next line consumes it and
        // starts StadiaHome with exactly what Welcome sent.
        waitFor(() -> shadowOf(welcome).peekNextStartedActivity() != null);
        ActivityController<StadiaHome> c = Robolectric.buildActivity(StadiaHome.class, shadowOf(welcome).getNextStartedActivity()).setup();
        started.add(c);
        home = c.get();
        // The home tab is the first screen after start, so later navigation begins from a known
        // place.
        waitFor(() -> "homeFragment".equals(screen()));
    }

    private void openProfile() {
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.profileFragment);
        // Waits until the notification progress bar exists and is no longer visible, so the
        // notification list is filled before any test reads it.
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.pbNotifications) != null
                && home.findViewById(R.id.pbNotifications).getVisibility() != View.VISIBLE);
    }

    /**
     * password[0] is the new password and the last element the confirmation; with one element both
     * are the same.
     */
    private void changePassword(String current, String... password) {
        type(R.id.etCurrentPass, current);
        type(R.id.etPass, password[0]);
        type(R.id.etConfPass, password[password.length - 1]);
        click(R.id.btnChangePass);
    }

    /** On the add-seat screen: picks a section (first row), types the seat number and sets it. */
    private void setSeat(int section, String seat) {
        // Waits until the section list holds more rows than the wanted index, so
        // getChildAt(section) finds a row.
        waitFor(() -> "addSeasonTicketSeatFragment".equals(screen()) && home.findViewById(R.id.rvSection) != null
                && ((ViewGroup) home.findViewById(R.id.rvSection)).getChildCount() > section);
        ((ViewGroup) home.findViewById(R.id.rvSection)).getChildAt(section).performClick();
        waitFor(() -> true);
        type(R.id.etSeatAddSeasonTicketSeat, seat);
        click(R.id.btnSetSeatAddSeasonTicketSeat);
        // && binds tighter than ||, so waiting ends once the screen has changed, or once a dialog
        // exists and is no longer showing, which is how a refused seat ends the wait.
        waitFor(() -> !"addSeasonTicketSeatFragment".equals(screen()) || ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
    }

    private void back() {
        // Back goes through the dispatcher, then waits for the profile with its terms link
        // present.
        home.getOnBackPressedDispatcher().onBackPressed();
        waitFor(() -> "profileFragment".equals(screen()) && home.findViewById(R.id.tvTerms) != null);
    }

    // --- what the screen, the device and the backend hold

    private String screen() {
        // The current destination of the main nav host, compared by its name such as
        // "profileFragment".
        return destination(home, R.id.navigation_host_main);
    }

    private void click(int id) {
        home.findViewById(id).performClick();
        waitFor(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) home.findViewById(id)).setText(text);
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private String error(int id) {
        CharSequence e = ((com.google.android.material.textfield.TextInputLayout) home.findViewById(id)).getError();
        // Null when the layout shows no error.
        return e == null ? null : e.toString();
    }

    private boolean shown(int id) {
        // Only VISIBLE counts as shown; INVISIBLE and GONE both count as hidden.
        return home.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private ProfileBean profile() {
        // A new helper is opened for each read and closed before returning.
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(home);
        ProfileBean p = db.getProfile(db.getReadableDatabase());
        db.close();
        return p;
    }

    private Map<String, Boolean> notificationSettings() {
        // Notification values keyed by type name, as the promotions check reads them.
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(home);
        Map<String, Boolean> m = db.getAllNotificationValues(db.getReadableDatabase());
        db.close();
        return m;
    }

    /** The notification settings the backend holds for the logged-in customer. */
    private static String sentNotif() {
        // Locks `backend` for the read, so it does not overlap other code that holds the same
        // lock.
        synchronized (backend) {
            JsonObject c = backend.accounts.get(ProfileUtils.customerId);
            // Null until the backend has been sent notification settings for this customer.
            return c.has("_notif") ? c.get("_notif").toString() : null;
        }
    }

    private JsonObject seasonSeat() {
        // Null when the customer has no season seat.
        JsonObject r = api("stadium", "a", "get_customer_season_seat", "customer_id", ProfileUtils.customerId);
        return r.has("seat") ? r.getAsJsonObject("seat") : null;
    }

    private boolean loginWorks(String email, String password) {
        // A login counts as working only when the answer carries "authenticated".
        return api("auth", "a", "crm_login", "username", email, "password", password).has("authenticated");
    }

    /** Calls the backend through the app's own ApiService; answers the body, or the error body on a 4xx. */
    private static JsonObject api(String endpoint, String... kv) {
        // Every call carries app_id; the remaining arguments are read as key-value pairs, e.g.
        // ("a", "crm_get", "customer_id", id) gives a:crm_get and customer_id:id.
        Map<String, Object> m = new HashMap<>();
        m.put("app_id", "YOUR_APP_ID");
        // The array must have an even length, otherwise kv[i + 1] throws on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        ApiService s = ApiClient.getClient().create(ApiService.class);
        try {
            // "auth" and "stadium" pick their own calls; any other endpoint goes to customer.
            // blockingGet waits for the answer.
            retrofit2.Response<JsonObject> r = ("auth".equals(endpoint) ? s.auth(m) : "stadium".equals(endpoint) ? s.stadium(m) : s.customer(m)).blockingGet();
            // Any unsuccessful answer is read from its error body as JSON, so the tests can check
            // error fields as well.
            return r.isSuccessful() ? r.body() : com.google.gson.JsonParser.parseString(r.errorBody().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            // A failed read of the error body fails the test instead of being declared.
            throw new AssertionError(e);
        }
    }
}

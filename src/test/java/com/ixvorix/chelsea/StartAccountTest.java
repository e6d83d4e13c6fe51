/*
 * Drives WelcomeActivity under Robolectric against the stub backend through start, log in,
 * registration, social sign-up, guest entry and device registration. Backend state is set up
 * directly over HTTP: post sends a JSON body, and account registers a customer and can confirm it
 * through the mailed link. launch builds the activity and waits until the splash has gone. login,
 * register and type fill fields and click, and every click idles the main looper. started consumes
 * the next started Intent, and profile reads the saved profile row, so assertions see what the app
 * stored. resetState runs after the base class's @Before, because JUnit runs superclass @Before
 * methods first.
 */
package com.ixvorix.chelsea;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixvorix.chelsea.db.IxvoRixDatabaseHelper;
import com.ixvorix.chelsea.db.bean.ProfileBean;
import com.ixvorix.chelsea.fragments.WelcomeFragment;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;

import io.reactivex.plugins.RxJavaPlugins;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** App start, log in, register, social sign-up, continue without account, device registration. */
public class StartAccountTest extends StadiaTest {

    /**
     * The nav host whose current destination is read through destination(...).
     */
    private static final int HOST = R.id.navigation_host_welcome;

    @Before
    public void resetState() {
        // The static caches persist between tests in the same JVM. They are cleared so that the
        // start test can wait for them to be filled again.
        StadiaCache.homeData = null;
        StadiaCache.nextMatch = null;
        StadiaCache.stadiumSections = null;
        StadiaCache.venues = new HashMap<>();
        StadiaCache.mapUrl = null;
        StadiaCache.mapStand = null;
        StadiaCache.ignoredBlocks = new ArrayList<>();
        StadiaCache.stadiumSectionsAddSeasonTicketSeat = null;
        StadiaCache.stadiumSectionsAwayFans = null;
        StadiaCache.lstOpenOrders = new ArrayList<>();
        // Emptied so that the start test proves the app set it from the backend.
        HttpUtils.TERMS_URL = "";
    }

    @Test
    public void appStartWithoutProfile() {
        WelcomeActivity a = launch(null);
        assertEquals("welcomeFragment", destination(a, HOST));
        // These caches are filled by separate background loads, so the test waits for the last
        // ones before checking the rest.
        waitFor(() -> StadiaCache.stadiumSectionsAwayFans != null && StadiaCache.stadiumSectionsAddSeasonTicketSeat != null
                && !StadiaCache.ignoredBlocks.isEmpty());
        assertEquals("Next match", "Chelsea", StadiaCache.nextMatch.getHomeName());
        assertNotNull(StadiaCache.homeData);
        assertEquals(backend.url() + "files/terms.html", HttpUtils.TERMS_URL);
        // The counts 4, 4 and the single ignored block 202 come from the backend's seed data.
        assertEquals(4, StadiaCache.stadiumSections.size());
        assertEquals(4, StadiaCache.venues.size());
        assertNotNull(StadiaCache.mapUrl);
        assertEquals(Collections.singletonList(202), StadiaCache.ignoredBlocks);
        assertTrue(StadiaCache.lstOpenOrders.isEmpty());
        // the flag is cleared on the first start even without a profile
        assertFalse(prefs().getBoolean("appOpenForFirstTime", true));
    }

    @Test
    public void restartWithSavedProfileGoesHomeWithOpenOrders() throws Exception {
        String id = account("a1@start.example.com", true);
        // Creates an open order for this customer directly on the backend, before any app start.
        JsonObject order = post("order", "a", "new", "app_id", "YOUR_APP_ID", "customer_id", id, "vid", 1, "block_id", 102,
                "delivery_option", "5 min Collection", "products", JsonParser.parseString("[{\"id\":1002,\"qty\":1}]"));
        int orderId = order.get("orderId").getAsInt();
        WelcomeActivity first = launch(null);
        login(first, "a1@start.example.com", "Secret12", true);
        assertEquals(StadiaHome.class.getName(), started(first).getComponent().getClassName());
        // A login does not load open orders; only the later start does.
        assertTrue(StadiaCache.lstOpenOrders.isEmpty());

        // the next start (the first login is not wiped) goes home and keeps the single open order
        WelcomeActivity next = launch(null);
        assertEquals(StadiaHome.class.getName(), started(next).getComponent().getClassName());
        // With a saved profile the start goes straight home and finishes the welcome screen.
        assertTrue(next.isFinishing());
        assertEquals("a1@start.example.com", profile().getEmail());
        // The start loads the customer's open orders, here exactly the one created above.
        assertEquals(Collections.singletonList(orderId), StadiaCache.lstOpenOrders);
    }

    @Test
    public void startAfterUpdateFromDatabaseVersion9KeepsTheProfile() throws Exception {
        String id = account("a1@update.example.com", true);
        // the profile table as version 9 of the database had it: no phone and address columns
        IxvoRixDatabaseHelper helper = new IxvoRixDatabaseHelper(RuntimeEnvironment.getApplication());
        SQLiteDatabase db = helper.getWritableDatabase();
        db.execSQL("DROP TABLE profile");
        // Recreates the profile table without the phone and address columns, then stamps version 9
        // so the next open of the helper upgrades it.
        db.execSQL("create table profile(id text not null default '0', phone text null, email text not null, password text not null, "
                + "radius_username text null, mac_address text null, name text null, last_name text null, five_ghz text not null default 'N', "
                + "phone_name text null, phone_os text null, phone_type text null, carrier text null, stripe_customer_id text null, "
                + "card_last_four text null, fb_id text null, gp_id text null, tw_id text null, li_id text null, "
                + "gender text not null default '', age INTEGER default 0, conf_code text null, activated text not null default 'N', "
                + "api_log text null default 'Y', conf_18 text null default 'N', team_card_number text null, team_card_name text null)");
        db.execSQL("insert into profile(id, email, password, name, last_name) values (?, 'a1@update.example.com', 'Secret12', 'Ann', 'Lee')", new Object[]{id});
        db.setVersion(9);
        helper.close();
        // The flag is cleared so that the start does not treat this as a first start.
        prefs().edit().putBoolean("appOpenForFirstTime", false).commit();

        WelcomeActivity a = launch(null);
        assertEquals(StadiaHome.class.getName(), started(a).getComponent().getClassName());
        assertEquals("a1@update.example.com", profile().getEmail());
        // After the upgrade the row keeps its email and id, so the start goes home.
        assertEquals(id, profile().getId());
    }

    @Test
    public void firstStartWhenTheOldProfileCannotBeDeleted() throws Exception {
        ProfileBean old = new ProfileBean();
        old.setId(account("old@start.example.com", true));
        old.setEmail("old@start.example.com");
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(RuntimeEnvironment.getApplication());
        db.addProfile(db.getWritableDatabase(), old);
        // the database refuses to delete the row
        db.getWritableDatabase().execSQL("CREATE TRIGGER keep BEFORE DELETE ON profile BEGIN SELECT RAISE(ABORT, 'kept'); END");
        db.close();
        WelcomeActivity a = launch(null);
        assertEquals("welcomeFragment", destination(a, HOST));
        assertFalse(prefs().getBoolean("appOpenForFirstTime", true));
    }

    @Test
    public void seasonSeatIsSavedAfterTheSplashHasGone() throws Exception {
        String id = account("seat@start.example.com", true);
        // A season seat stored on the backend: section 4, row 41, seat 27.
        post("stadium", "a", "add_customer_seat", "app_id", "YOUR_APP_ID", "customer_id", id, "type", "season",
                "section_id", "4", "row_id", "41", "seat_number", "27");
        // a login whose customer details never came: the profile has no e-mail, so the start goes to Welcome
        ProfileBean saved = new ProfileBean();
        saved.setId(id);
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(RuntimeEnvironment.getApplication());
        db.addProfile(db.getWritableDatabase(), saved);
        db.close();
        prefs().edit().putBoolean("appOpenForFirstTime", false).commit();
        WelcomeActivity a = launch(null);
        assertEquals("welcomeFragment", destination(a, HOST));
        // The seat is fetched after the welcome screen is shown and saved as three int
        // preferences.
        waitFor(() -> prefs().getInt("seasonSeatNumber", 0) == 27);
        assertEquals(4, prefs().getInt("seasonSeatSectionId", 0));
        assertEquals(41, prefs().getInt("seasonSeatRowId", 0));
    }

    @Test
    public void loginWithEmailAndPassword() throws Exception {
        String id = account("a2@start.example.com", true);
        // A cart entry that a login not coming from the cart must discard.
        StadiaCache.cartItems.put(1002, 1);
        WelcomeActivity a = launch(null);
        login(a, "a2@start.example.com", "Secret12", true);
        Intent home = started(a);
        assertEquals(StadiaHome.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
        ProfileBean p = profile();
        assertEquals(id, p.getId());
        assertEquals("a2@start.example.com", p.getEmail());
        assertEquals("Ann Lee", p.getName() + " " + p.getLastName());
        assertEquals(id, ProfileUtils.getCustomerId(a));
        assertTrue("not from the cart: the cart is reset", StadiaCache.cartItems.isEmpty());

        // Starts home with the same Intent the login produced and waits until its nav host shows
        // the home fragment.
        StadiaHome h = Robolectric.buildActivity(StadiaHome.class, home).setup().get();
        waitFor(() -> "homeFragment".equals(destination(h, R.id.navigation_host_main)));
    }

    @Test
    public void loginMistakes() throws Exception {
        // The account is left unconfirmed, so a correct login ends in the confirmation dialog.
        account("a2m@start.example.com", false);
        WelcomeActivity a = launch(null);
        TextInputLayout email = a.findViewById(R.id.emailWrapper), pass = a.findViewById(R.id.passwordWrapper);
        login(a, "", "", true);
        assertEquals(a.getString(R.string.email_error), String.valueOf(email.getError()));
        assertEquals(a.getString(R.string.password_error), String.valueOf(pass.getError()));
        login(a, "not-an-email", "x", true);
        assertEquals(a.getString(R.string.email_invalid_error), String.valueOf(email.getError()));
        // The password "x" raises no error; only the invalid email is reported.
        assertNull(pass.getError());
        login(a, "a2m@start.example.com", "Secret12", false);
        // With the terms box unchecked, the login shows terms_error text on screen.
        waitFor(() -> texts(a).contains(a.getString(R.string.terms_error)));
        login(a, "a2m@start.example.com", "Wrong123", true);
        // The backend's own message for a wrong password is shown as it came.
        waitFor(() -> texts(a).contains("Wrong password"));
        assertNull(profile());

        login(a, "a2m@start.example.com", "Secret12", true);
        // An unconfirmed account answers with a dialog; its positive button opens the verify
        // screen for that address.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.confirmation_required), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "verifyAccountFragment".equals(destination(a, HOST)));
        assertTrue(texts(a).contains(a.getString(R.string.text_verify_account, "a2m@start.example.com")));
        assertNull(profile());
    }

    @Test
    public void errorsWithoutABody() throws Exception {
        Map<String, String> answers = new ConcurrentHashMap<>();
        // Every call answers 500 with an empty body unless its path is put in answers later.
        pointAtAnswers(answers, 500, "");
        List<Throwable> errors = new ArrayList<>();
        // Collects errors that reach RxJava's global handler; the list must end empty, so each
        // failure is handled by the screen.
        RxJavaPlugins.setErrorHandler(errors::add);
        WelcomeActivity a = launch(null);
        Method save = WelcomeFragment.class.getDeclaredMethod("saveProfileFB", JSONObject.class);
        save.setAccessible(true);
        // saveProfileFB is private and takes the Facebook profile JSON; calling it starts the
        // date-of-birth step.
        save.invoke(welcome(a), new JSONObject("{\"id\":\"fb-8\",\"name\":\"Finn Fox\",\"email\":\"fox@start.example.com\"}"));
        pick(picker(), new java.util.GregorianCalendar(1990, Calendar.JANUARY, 5));
        waitFor(() -> texts(a).contains(a.getString(R.string.account_error)));

        login(a, "x@start.example.com", "Secret12", true);
        waitFor(() -> texts(a).contains(a.getString(R.string.login_error)));

        // Only "auth" now succeeds with customer 77, while every other call still fails.
        answers.put("auth", "{\"authenticated\":true,\"customer_id\":\"77\"}");
        login(a, "x@start.example.com", "Secret12", true);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Auth passed but a later call failed, so the app stays on welcome and starts nothing.
        assertEquals("welcomeFragment", destination(a, HOST));
        assertNull(shadowOf(a).peekNextStartedActivity());
        // Waits until no snackbar is shown, so the next text check cannot match a leftover one.
        waitFor(() -> a.findViewById(com.google.android.material.R.id.snackbar_text) == null); // the last snackbar has gone

        register(a, "r@start.example.com");
        waitFor(() -> texts(a).contains(a.getString(R.string.account_error)));
        // The handler is reset before the assertion, so a failure does not leave it installed for
        // later tests.
        RxJavaPlugins.setErrorHandler(null);
        assertEquals(new ArrayList<>(), errors);
    }

    @Test
    public void registerThenVerifyThenLogIn() throws Exception {
        WelcomeActivity a = launch(null);
        register(a, "a3@start.example.com");
        waitFor(() -> "verifyAccountFragment".equals(destination(a, HOST)));
        assertTrue(texts(a).contains(a.getString(R.string.text_verify_account, "a3@start.example.com")));

        click(a.findViewById(R.id.btnBackToLogin));
        waitFor(() -> "welcomeFragment".equals(destination(a, HOST)));
        // Confirms through the mailed link while the app waits on welcome; only then can the login
        // succeed.
        confirm("a3@start.example.com");
        login(a, "a3@start.example.com", "Secret12", true);
        assertEquals(StadiaHome.class.getName(), started(a).getComponent().getClassName());
        ProfileBean p = profile();
        // The gender comes from the rbFemale click; the birthdate typed as 01-02-1990
        // (day-month-year) is stored as 1990-02-01.
        assertEquals("Rita Reg F 1990-02-01", p.getName() + " " + p.getLastName() + " " + p.getGender() + " " + p.getBirthdate());
        // The phone typed as "7700 900123" is stored without the space.
        assertEquals("7700900123 London United Kingdom", p.getPhone() + " " + p.getCity() + " " + p.getCountry());
    }

    @Test
    public void registerFieldChecks() throws Exception {
        account("taken@start.example.com", false);
        WelcomeActivity a = launch(null);
        click(a.findViewById(R.id.tvRegister));
        waitFor(() -> "registerFragment".equals(destination(a, HOST)));
        click(a.findViewById(R.id.btnRegister));
        // An empty form: each of the twelve fields reports its own "missing" error.
        assertErrors(a, R.string.email_error, R.string.conf_email_error, R.string.first_name_error, R.string.last_name_error,
                R.string.dob_error, R.string.phone_prefix_error, R.string.phone_error, R.string.address_error, R.string.city_error,
                R.string.postcode_error, R.string.password_error, R.string.conf_password_error);

        type(a, "bad", "other@example.com", "Rita", "Reg", "1990/02/01", "+44", "7700900123", "1 Fulham Road", "London", "SW6", "abc", "abd");
        click(a.findViewById(R.id.btnRegister));
        // A slash date gives dob_error2, and "abc" is too short. The confirmation fields report
        // mismatches, and the other fields pass.
        assertErrors(a, R.string.email_invalid_error, R.string.conf_email_matching_error, 0, 0, R.string.dob_error2, 0, 0, 0, 0, 0,
                R.string.password_length_error, R.string.conf_password_matching_error);

        // Uses the same day-month-year form the form expects, so only the age check fails.
        String young = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(yearsAgo(10).getTime());
        type(a, "taken@start.example.com", "taken@start.example.com", "Rita", "Reg", young, "+44", "7700900123", "1 Fulham Road", "London", "SW6",
                "abcdefg", "abcdefg");
        click(a.findViewById(R.id.btnRegister));
        // Ten years old gives error_18_account, and "abcdefg" passes the length check but fails
        // another password rule.
        assertErrors(a, 0, 0, 0, 0, R.string.error_18_account, 0, 0, 0, 0, 0, R.string.password_invalid_error, 0);

        ((EditText) a.findViewById(R.id.etDoB)).setText("01-02-1990");
        ((EditText) a.findViewById(R.id.etPass)).setText("Secret12");
        ((EditText) a.findViewById(R.id.etConfPass)).setText("Secret12");
        click(a.findViewById(R.id.btnRegister));
        // With a valid form, the backend refuses the taken address and the screen stays on
        // register.
        waitFor(() -> texts(a).contains("This e-mail address is already registered"));
        assertEquals("registerFragment", destination(a, HOST));
    }

    @Test
    public void googleSignUp() throws Exception {
        WelcomeActivity a = launch(null);
        View google = a.findViewById(R.id.btnGoogle);
        // The Google button may be a ViewGroup whose first child takes the click.
        click(google instanceof ViewGroup ? ((ViewGroup) google).getChildAt(0) : google);
        Intent signIn = shadowOf(a).getNextStartedActivity();
        // The account returned in the sign-in result.
        GoogleSignInAccount account = GoogleSignInAccount.zaa("{\"id\":\"g-42\",\"email\":\"gina@start.example.com\",\"displayName\":\"Gina Grey\","
                + "\"givenName\":\"Gina\",\"familyName\":\"Grey\",\"expirationTime\":\"4102444800\",\"obfuscatedIdentifier\":\"g-42\",\"grantedScopes\":[]}");
        // Delivers the sign-in result under the extra key the app reads.
        shadowOf(a).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("googleSignInAccount", account));

        DatePickerDialog picker = picker();
        pick(picker, yearsAgo(17));
        // A birthdate 17 years back is refused with a toast, and a new picker opens without any
        // profile being saved.
        assertEquals(a.getString(R.string.error_18_account), ShadowToast.getTextOfLatestToast());
        assertNotSame(picker, picker());
        assertNull(profile());
        pick(picker(), new java.util.GregorianCalendar(1985, Calendar.MAY, 20));

        assertEquals(StadiaHome.class.getName(), started(a).getComponent().getClassName());
        ProfileBean p = profile();
        assertEquals("gina@start.example.com Gina Grey 1985-05-20", p.getEmail() + " " + p.getName() + " " + p.getLastName() + " " + p.getBirthdate());
        // The saved Stripe customer id is "cus_" followed by the customer id.
        assertEquals("cus_" + p.getId(), p.getStripeCustomerId());
    }

    @Test
    public void facebookSignUpSplitsTheFullName() throws Exception {
        WelcomeActivity a = launch(null);
        Method save = WelcomeFragment.class.getDeclaredMethod("saveProfileFB", JSONObject.class);
        save.setAccessible(true);
        save.invoke(welcome(a), new JSONObject("{\"id\":\"fb-7\",\"name\":\"Finn Fox\",\"email\":\"finn@start.example.com\","
                + "\"picture\":{\"data\":{\"url\":\"" + backend.url() + "files/finn.png\"}}}"));
        pick(picker(), new java.util.GregorianCalendar(1990, Calendar.JANUARY, 5));
        assertEquals(StadiaHome.class.getName(), started(a).getComponent().getClassName());
        ProfileBean p = profile();
        // The single Facebook "name" "Finn Fox" is split into first name Finn and last name Fox.
        assertEquals("finn@start.example.com Finn Fox 1990-01-05", p.getEmail() + " " + p.getName() + " " + p.getLastName() + " " + p.getBirthdate());
    }

    @Test
    public void continueWithoutAccount() {
        WelcomeActivity a = launch(null);
        TextView link = a.findViewById(R.id.tvContinueInApp);
        assertEquals(a.getString(R.string.continue_without_account), link.getText().toString());
        click(link);
        Intent home = started(a);
        assertEquals(StadiaHome.class.getName(), home.getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(profile());
        // A guest uses customer id "-1" and has no saved profile.
        assertEquals("-1", ProfileUtils.getCustomerId(a));
        StadiaHome h = Robolectric.buildActivity(StadiaHome.class, home).setup().get();
        waitFor(() -> "homeFragment".equals(destination(h, R.id.navigation_host_main)));
    }

    @Test
    public void deviceRegistrationAndAssociation() throws Exception {
        MyFcmListenerService fcm = Robolectric.setupService(MyFcmListenerService.class);
        fcm.onNewToken("token-1");
        waitFor(() -> !prefs().getString("device_id", "").isEmpty());
        String device = prefs().getString("device_id", "");
        // The first token registers the device: the backend stores action register_device with
        // that token, and the app keeps the token under the gcm_id preference.
        assertEquals("register_device token-1", device(device, "a") + " " + device(device, "pushtoken"));
        assertEquals("token-1", prefs().getString(RuntimeEnvironment.getApplication().getString(R.string.gcm_id), ""));

        fcm.onNewToken("token-2");
        waitFor(() -> "token-2".equals(device(device, "pushtoken")));
        // A second token updates the same device record; the device_id preference does not change.
        assertEquals("update_device", device(device, "a"));
        assertEquals(device, prefs().getString("device_id", ""));

        String id = account("a6@start.example.com", true);
        WelcomeActivity a = launch(null);
        login(a, "a6@start.example.com", "Secret12", true);
        started(a);
        // After login the backend device record gets the customer id as "cid".
        waitFor(() -> id.equals(device(device, "cid")));
    }

    @Test
    public void gotoCart_loginFromTheCartKeepsTheCart() throws Exception {
        account("cart@start.example.com", true);
        StadiaCache.cartItems.put(1002, 2);
        // the Intent CartFragment's "register" button starts
        WelcomeActivity a = launch(new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("goto_cart", true));
        login(a, "cart@start.example.com", "Secret12", true);
        Intent home = started(a);
        // A login started with goto_cart passes the flag on to home and keeps the cart, here
        // quantity 2 of product 1002.
        assertTrue(home.getBooleanExtra("goto_cart", false));
        assertEquals(Integer.valueOf(2), StadiaCache.cartItems.get(1002));
    }

    // ---- helpers

    /** Welcome → Register, a whole valid form with this e-mail, Register. */
    private static void register(WelcomeActivity a, String email) {
        click(a.findViewById(R.id.tvRegister));
        waitFor(() -> "registerFragment".equals(destination(a, HOST)));
        // The values fill FIELDS in order; the spaced phone and postcode are the form as a user
        // would type it.
        type(a, email, email, "Rita", "Reg", "01-02-1990", "+44", "7700 900123", "1 Fulham Road", "London",
                "SW6 1HS", "Secret12", "Secret12");
        click(a.findViewById(R.id.rbFemale));
        click(a.findViewById(R.id.btnRegister));
    }

    private static WelcomeActivity launch(Intent intent) {
        WelcomeActivity a = Robolectric.buildActivity(WelcomeActivity.class, intent).setup().get();
        // The start either leaves the splash destination or starts another activity straight away;
        // either one ends the wait.
        waitFor(() -> !"splashscreenFragment".equals(destination(a, HOST)) || shadowOf(a).peekNextStartedActivity() != null);
        return a;
    }

    private static Intent started(Activity a) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // getNextStartedActivity removes the Intent, so a later call sees only activities started
        // after it.
        return shadowOf(a).getNextStartedActivity();
    }

    private static WelcomeFragment welcome(WelcomeActivity a) {
        Fragment host = a.getSupportFragmentManager().findFragmentById(HOST);
        // The primary navigation fragment of the nav host's child manager is the fragment on
        // screen, here the welcome fragment.
        return (WelcomeFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    private static void click(View v) {
        // Idles the looper after the click, so the handlers' posted work has run before the caller
        // checks anything.
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void login(WelcomeActivity a, String email, String pass, boolean terms) {
        ((EditText) a.findViewById(R.id.etEmail)).setText(email);
        ((EditText) a.findViewById(R.id.etPassword)).setText(pass);
        ((CheckBox) a.findViewById(R.id.cbTermsAndConditions)).setChecked(terms);
        click(a.findViewById(R.id.btnLogin));
    }

    /**
     * FIELDS and WRAPPERS list the register form in the same order; type and assertErrors depend
     * on that alignment.
     */
    private static final int[] FIELDS = {R.id.etEmail, R.id.etConfEmail, R.id.etFirstName, R.id.etLastName, R.id.etDoB,
            R.id.etPhonePrefix, R.id.etPhone, R.id.etAddress, R.id.etCity, R.id.etPostcode, R.id.etPass, R.id.etConfPass};
    private static final int[] WRAPPERS = {R.id.emailWrapper, R.id.confEmailWrapper, R.id.firstNameWrapper, R.id.lastNameWrapper,
            R.id.dobWrapper, R.id.phonePrefixWrapper, R.id.phoneWrapper, R.id.addressWrapper, R.id.cityWrapper, R.id.postcodeWrapper,
            R.id.passWrapper, R.id.confPassWrapper};

    private static void type(Activity a, String... values) {
        // Expects exactly one value per field; fewer values throw.
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) a.findViewById(FIELDS[i])).setText(values[i]);
        }
    }

    /** The error each register field shows (0: none), in the order of FIELDS. */
    private static void assertErrors(Activity a, int... errors) {
        for (int i = 0; i < WRAPPERS.length; i++) {
            CharSequence shown = ((TextInputLayout) a.findViewById(WRAPPERS[i])).getError();
            // The wrapper's resource name labels a failure. A 0 expects no error, and any other
            // value expects that string's text.
            assertEquals(a.getResources().getResourceEntryName(WRAPPERS[i]),
                    errors[i] == 0 ? null : a.getString(errors[i]), shown == null ? null : shown.toString());
        }
    }

    private static DatePickerDialog picker() {
        // Waits for a showing date picker, because the app opens it after asynchronous work.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof DatePickerDialog && ShadowDialog.getLatestDialog().isShowing());
        return (DatePickerDialog) ShadowDialog.getLatestDialog();
    }

    private static void pick(DatePickerDialog picker, Calendar date) {
        // Calendar months are zero-based, as updateDate expects, so the value passes straight
        // through.
        picker.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static Calendar yearsAgo(int years) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, -years);
        return c;
    }

    private static ProfileBean profile() {
        IxvoRixDatabaseHelper db = new IxvoRixDatabaseHelper(RuntimeEnvironment.getApplication());
        // A fresh helper reads the current row each time; the tests expect null when no profile is
        // saved.
        return db.getProfile(db.getReadableDatabase());
    }

    private static String device(String id, String key) {
        // Reads under the backend's monitor and returns "" when the device or key is absent, so
        // waitFor conditions simply stay false.
        synchronized (backend) {
            JsonObject d = backend.devices.get(id);
            return d == null || !d.has(key) ? "" : d.get(key).getAsString();
        }
    }

    /** A backend account with password Secret12, registered as the app does; confirmed through the mailed link if asked. */
    static String account(String email, boolean confirmed) throws Exception {
        // Registers the way the app's form does, with fixed details: Ann Lee, born 1990-02-01,
        // password Secret12.
        JsonObject r = post("customer", "a", "crm_register", "app_id", "YOUR_APP_ID", "source", "CRM", "email", email, "confirm_email", email,
                "first_name", "Ann", "last_name", "Lee", "birthdate", "1990-02-01", "phone_prefix", "+44", "phone", "7700900123",
                "address_line1", "1 Fulham Road", "address_city", "London", "address_zip", "SW6 1HS", "address_country", "United Kingdom",
                "pass", "Secret12", "confirm_password", "Secret12");
        if (confirmed) {
            confirm(email);
        }
        // The backend's customer_id, which the tests compare with the profile id and the device
        // cid.
        return r.get("customer_id").getAsString();
    }

    static JsonObject post(String endpoint, Object... keysAndValues) throws Exception {
        LinkedHashMap<String, Object> body = new LinkedHashMap<>();
        // Arguments alternate key and value, and the map keeps their order. A JsonElement value
        // such as products is written as nested JSON rather than as a string.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            body.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url() + endpoint).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.getOutputStream().write(new Gson().toJson(body).getBytes(UTF_8));
        // Any status other than 200 fails the test before the body is parsed.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), UTF_8)).getAsJsonObject();
        }
    }
}

package com.ixvorix.chelsea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.Navigation;

import com.ixvorix.chelsea.custom.BusProvider;
import com.google.gson.JsonObject;
import com.ixvorix.chelsea.utils.HttpUtils;
import com.ixvorix.chelsea.utils.ProfileUtils;
import com.ixvorix.chelsea.utils.StadiaCache;
import com.squareup.otto.Bus;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import backend.StubBackend;

/** Base of the app's tests: the app runs in Robolectric against the backend stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public abstract class StadiaTest {

    /**
     * Static, so one server serves every test in the JVM. Port 0 lets the system pick a free port.
     */
    protected static StubBackend backend;
    private static JsonObject seed;

    @Before
    public void pointAtBackend() throws Exception {
        if (backend == null) {
            backend = StubBackend.start(0);
        }
        pointAt(backend.url());
        // The seed is copied once, before any test writes to it. Each test then starts from its
        // own deep copy, so data one test creates never reaches the next.
        if (seed == null) {
            seed = backend.seed.deepCopy();
        }
        backend.seed = seed.deepCopy();
        ProfileUtils.customerId = "-2";
        StadiaCache.resetUserCache();
        // The host starts the manifest's content providers as a device does at app start.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // Each test is a fresh app process: nothing subscribed or queued by an earlier test's screens stays.
        for (String field : new String[]{"handlersByType", "producersByType"}) {
            // These are private fields of Otto's Bus. If a new Otto version renames them,
            // getDeclaredField throws and every test fails here.
            Field handlers = Bus.class.getDeclaredField(field);
            handlers.setAccessible(true);
            ((Map<?, ?>) handlers.get(BusProvider.getInstance())).clear();
        }
        // The snackbar manager is a static singleton. Clearing it drops any snackbar still queued
        // for an earlier test's activity, which would otherwise delay the next one.
        Field snackbars = Class.forName("com.google.android.material.snackbar.SnackbarManager").getDeclaredField("snackbarManager");
        snackbars.setAccessible(true);
        snackbars.set(null, null);
    }

    /** Points every URL the app calls at the backend stand-in. */
    static void pointAt(String url) {
        HttpUtils.BASE_URL = url;
        HttpUtils.PRODUCT_IMAGE_BASE_URL = url + "files/";
        HttpUtils.TEAM_LOGO_BASE_URL = url + "files/";
        HttpUtils.HELP_MENU_URL = url + "files/help.html";
        HttpUtils.TERMS_URL = url + "files/terms.html";
        HttpUtils.ALLERGEN_INFO_URL = url + "files/allergen.html";
    }

    /** Points every URL the app calls at a server on this machine that gives every call this answer. */
    static void pointAtAnswer(int code, String body) throws IOException {
        pointAtAnswers(Map.of(), code, body);
    }

    /** The same, but a call whose path (e.g. "auth") is a key of answers gets that body with status 200. */
    static void pointAtAnswers(Map<String, String> answers, int code, String body) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            // The request body is read to the end before the answer is sent.
            ex.getRequestBody().readAllBytes();
            // The leading slash is cut, so a call to "/auth" looks up the key "auth".
            String answer = answers.get(ex.getRequestURI().getPath().substring(1));
            byte[] out = (answer != null ? answer : body).getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // A length of -1 sends no body at all, which is how an empty answer such as a bare 500
            // goes out.
            ex.sendResponseHeaders(answer != null ? 200 : code, out.length == 0 ? -1 : out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        pointAt("http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    /** Opens the confirmation link of the last mail sent to the address, as its reader would. */
    protected static void confirm(String email) {
        String mail = null;
        // This loops over a copy of the list. The last matching mail wins, so a resent
        // confirmation is the one opened.
        for (String m : new ArrayList<>(backend.mails)) {
            if (m.startsWith("To: " + email + "\nSubject: Confirm your account")) {
                mail = m;
            }
        }
        assertNotNull("confirmation mail to " + email, mail);
        try {
            // The link runs from the first "http" to the end of the mail.
            HttpURLConnection c = (HttpURLConnection) new URL(mail.substring(mail.indexOf("http"))).openConnection();
            assertEquals(200, c.getResponseCode());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    protected static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper (and its clock) until the condition holds, for at most 20 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // The deadline uses wall-clock time, not the looper clock, which the loop itself advances.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Each round moves the looper clock 100 ms so delayed posts run. The short sleep lets
            // network threads get ahead.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last drain runs whatever the change that met the condition posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The id name of the nav destination the activity shows. */
    protected static String destination(FragmentActivity activity, int hostId) {
        NavController nav = Navigation.findNavController(activity, hostId);
        // Null while the nav graph has no current destination.
        return nav.getCurrentDestination() == null ? null
                : activity.getResources().getResourceEntryName(nav.getCurrentDestination().getId());
    }

    /** The texts of the shown views, in layout order. */
    protected static List<String> texts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // A view that is not visible is skipped together with all its children. TextViews with
        // empty text are skipped too.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}

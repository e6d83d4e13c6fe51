/*
 * Stand-in for the app's backend server (api/ApiService), which can't be had here. A small HTTP server on 127.0.0.1
 * (JDK HttpServer + Gson): POST <endpoint> with a JSON body whose key "a" selects the operation. State (accounts, devices,
 * seats, orders, team cards, tokens) is kept in memory; the catalogue comes from the classpath resource backend/seed.json.
 * Errors answer 4xx {"error": "..."}. E-mail it would send goes to `mails` and System.out; the account confirmation link
 * is a GET this server answers. Run alone: java backend.StubBackend [port] (default 8080).
 */
package backend;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;

import static java.nio.charset.StandardCharsets.UTF_8;

/**
 * A single handler takes every request and runs it while holding the instance lock, so the plain
 * maps below are only touched by one request at a time. GET requests serve files or confirmation
 * links. POST requests go to call, which switches on "path/a" and reads the parsed seed or changes
 * the in-memory records. Lookup helpers (who, order, venue, card) throw Fail, which handle turns
 * into the status and error body. Keys that start with an underscore hold server-side data, and
 * pub strips them before a record is returned. Build instances with start, which loads the seed
 * before the server accepts requests.
 */
public class StubBackend {

    /**
     * obj uses this to turn plain Java values into JSON trees.
     */
    private static final Gson GSON = new Gson();
    /**
     * Zone used for the age check, for order timestamps and for the hour-truncated start time that
     * match kickoffs count from.
     */
    private static final ZoneId LONDON = ZoneId.of("Europe/London");
    private static final String EMAIL = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+";
    /**
     * These bytes are returned for every GET of a files/ path ending in .png, whatever the file
     * name.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");

    /**
     * Synchronized lists, so other threads can read them while handlers append; events holds
     * advert and notification-stats records as space-separated text.
     */
    public final List<String> mails = Collections.synchronizedList(new ArrayList<>());
    public final List<String> events = Collections.synchronizedList(new ArrayList<>());
    /**
     * Set once by start before the server starts; every catalogue lookup in call reads it and
     * assumes it is non-null.
     */
    public JsonObject seed;
    /**
     * Keyed by order id. Insertion order is kept, and order/customer relies on it to list the
     * newest orders first.
     */
    public final Map<Integer, JsonObject> orders = new LinkedHashMap<>();
    /**
     * Keyed by user_id. Iteration follows insertion order, so byEmail returns the first match and
     * social uses the last match.
     */
    public final Map<String, JsonObject> accounts = new LinkedHashMap<>();
    /**
     * Maps each confirmation token to a user_id; GET confirm removes the entry, so each link works
     * once.
     */
    private final Map<String, String> confirmations = new HashMap<>();
    public final Map<String, JsonObject> devices = new HashMap<>();
    /**
     * Keys have the form "cid|season" or "cid|match|matchId", as built by seatKey.
     */
    private final Map<String, JsonObject> seats = new HashMap<>();
    /**
     * Truncated to the hour and fixed for the server's life, so kickoff times and the background
     * change_timestamp stay the same across requests.
     */
    private final ZonedDateTime started = ZonedDateTime.now(LONDON).truncatedTo(ChronoUnit.HOURS);
    private final HttpServer server;
    /**
     * One counter is shared by user ids and device ids, so their numbers never repeat; the first
     * id handed out is 1001.
     */
    private int nextId = 1000;

    private StubBackend(int port) throws IOException {
        // Binds to loopback only; a backlog of 0 means the system default is used.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        // The single root context sends every path to handle.
        server.createContext("/", this::handle);
    }

    /**
     * The seed is loaded before server.start so no request can see a null seed. The constructor
     * has already bound the port, so url() is usable here.
     */
    public static StubBackend start(int port) throws IOException {
        StubBackend backend = new StubBackend(port);
        try (InputStream in = StubBackend.class.getResourceAsStream("/backend/seed.json")) {
            // Every "{base}" in the seed text is replaced with this server's url() before parsing,
            // so seed URLs point back to this server.
            backend.seed = JsonParser.parseString(new String(in.readAllBytes(), UTF_8).replace("{base}", backend.url())).getAsJsonObject();
        }
        backend.server.start();
        return backend;
    }

    /**
     * The URL ends with "/", so paths such as "files/x.png" are appended directly.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 means exchanges still in progress are not waited for.
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubBackend listening on " + backend.url());
    }

    private void handle(HttpExchange ex) throws IOException {
        // Drops the leading slash, for example "/fnb/menu" becomes "fnb/menu"; `what` is used only
        // for the log line.
        String path = ex.getRequestURI().getPath().substring(1), what = ex.getRequestMethod() + " /" + path, type = "application/json; charset=utf-8";
        int code = 200;
        byte[] out;
        try {
            synchronized (this) {
                if ("GET".equals(ex.getRequestMethod())) {
                    // Any files/ path is answered. A .png path gets the fixed image and any other
                    // path gets an HTML page naming the file. A .apk path gets the APK content
                    // type but the same HTML body, for example "files/fiserv.html" returns
                    // "<html><body>fiserv.html</body></html>".
                    if (path.startsWith("files/")) {
                        type = path.endsWith(".png") ? "image/png" : path.endsWith(".apk") ? "application/vnd.android.package-archive" : "text/html; charset=utf-8";
                        out = path.endsWith(".png") ? PNG : ("<html><body>" + path.substring(6) + "</body></html>").getBytes(UTF_8);
                    } else if (path.equals("confirm")) {
                        // Strips a leading "token=" from the query, so "token=abc" looks up "abc".
                        // Removing the entry makes the link single-use.
                        String q = ex.getRequestURI().getQuery(), id = confirmations.remove(q == null ? "" : q.replaceFirst("^token=", ""));
                        if (id == null) throw fail(404, "Unknown or used confirmation link");
                        accounts.get(id).addProperty("_verified", true);
                        type = "text/html; charset=utf-8";
                        out = "<html><body><h1>Your account is confirmed</h1><p>You can log in to the app now.</p></body></html>".getBytes(UTF_8);
                    } else throw fail(404, "Not found");
                } else {
                    // A body that is valid JSON but not an object becomes an empty object, so "a"
                    // reads as empty and call treats it as having no operation.
                    JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), UTF_8));
                    JsonObject b = body.isJsonObject() ? body.getAsJsonObject() : new JsonObject();
                    what += " a=" + s(b, "a");
                    out = call(path, b).toString().getBytes(UTF_8);
                }
            }
        } catch (Fail f) {
            code = f.code;
            out = obj("error", f.getMessage()).toString().getBytes(UTF_8);
        } catch (Exception e) {
            code = 400;
            out = obj("error", "Bad request: " + e).toString().getBytes(UTF_8);
        }
        // The response body is logged only for error codes, meaning 300 and above.
        System.out.println("[backend] " + what + " -> " + code + (code >= 300 ? " " + new String(out, UTF_8) : ""));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * The switch key is path + "/" + a; for example, POST /auth with a=crm_login gives
     * "auth/crm_login". An unmatched key gives 404.
     */
    private JsonObject call(String path, JsonObject b) {
        String a = s(b, "a");
        switch (path + "/" + a) {
            case "auth/crm_login": {
                // The username is trimmed and matched case-insensitively against stored e-mail
                // addresses.
                JsonObject c = byEmail(s(b, "username").trim());
                if (c == null) throw fail(401, "Unknown e-mail address");
                // Accounts created through social sign-in have no _pass, so they always fail here
                // with "Wrong password".
                if (!c.has("_pass") || !s(c, "_pass").equals(s(b, "password"))) throw fail(401, "Wrong password");
                // register sets _verified to false until the confirmation link is opened; social
                // sets it to true.
                if (!c.get("_verified").getAsBoolean()) throw fail(403, "Email not verified");
                return obj("authenticated", true, "customer_id", s(c, "user_id"));
            }
            case "customer/crm_register": return register(b);
            case "customer/crm_create": return social(b);
            // pub hides the password, tokens, linked card and other underscore keys.
            case "customer/crm_get": return obj("success", "true", "customer", pub(who(b, "customer_id")));
            // Unlike register, this update reads address fields without a prefix ("line1", not
            // "address_line1").
            case "customer/crm_customer_update": profile(who(b, "cid"), b, ""); return ok();
            case "customer/crm_change_password": {
                JsonObject c = who(b, "cid");
                String np = s(b, "new_password");
                // The checks run in order: current password first, then length, then confirmation.
                // The first check that fails decides the error.
                if (!s(c, "_pass").equals(s(b, "current_password"))) throw fail(400, "Wrong current password");
                if (np.length() < 6) throw fail(400, "Password must be at least 6 characters");
                if (!np.equals(s(b, "confirm_password"))) throw fail(400, "Passwords do not match");
                c.addProperty("_pass", np);
                return ok();
            }
            case "customer/register_device":
            case "customer/update_device": {
                String id = s(b, "device_id");
                // register_device always issues a fresh id and ignores any id sent. update_device
                // keeps a known id; an unknown one also gets a fresh id, for example "D1002".
                if (a.equals("register_device") || !devices.containsKey(id)) id = "D" + (++nextId);
                JsonObject d = devices.computeIfAbsent(id, k -> new JsonObject());
                // Every request field, including "a", is copied into the device record; device_id
                // is then overwritten with the assigned id.
                b.entrySet().forEach(e -> d.add(e.getKey(), e.getValue()));
                d.addProperty("device_id", id);
                return obj("success", "true", "device_id", id);
            }
            case "customer/associate_device": {
                JsonObject d = devices.get(s(b, "device_id"));
                if (d == null) throw fail(404, "Unknown device");
                // Links the device to the customer's user_id; an unknown customer fails with 401
                // before anything changes.
                d.addProperty("cid", s(who(b, "cid"), "user_id"));
                return ok();
            }
            case "customer/notif": {
                JsonObject c = who(b, "customer_id"), set = new JsonObject();
                JsonElement n = b.get("notif");
                // notif may arrive as a JSON array or as a string holding one; a string is parsed
                // first.
                if (n != null && n.isJsonPrimitive()) n = JsonParser.parseString(n.getAsString());
                // Merges the keys of all array elements into one object, with later elements
                // overriding earlier ones. The result replaces the whole stored _notif, and an
                // absent notif stores an empty object.
                if (n != null) for (JsonElement e : n.getAsJsonArray()) e.getAsJsonObject().entrySet().forEach(x -> set.add(x.getKey(), x.getValue()));
                c.add("_notif", set);
                return ok();
            }
            // These values are kept under underscore keys, so customer/crm_get never returns them.
            case "customer/updateconf": who(b, "customer_id").addProperty("_conf18", s(b, "conf18")); return ok();
            case "customer/updatelog": who(b, "customer_id").addProperty("_api_log", s(b, "log")); return ok();
            case "customer/updategcm": who(b, "cid").addProperty("_gcm", s(b, "gcm")); return ok();
            case "notification/types": return obj("success", "true", "types", seed.get("notification_types"));
            case "notification/stats":
                if (s(b, "notification_id").isEmpty()) throw fail(400, "Missing notification_id");
                events.add("stats " + s(b, "notification_id") + " " + s(b, "stats") + " " + s(b, "device_id"));
                return ok();
            case "general/privacy_link": return obj("success", "true", "URL", seed.get("terms_url"));
            // The change_timestamp is the start hour in epoch seconds, so it stays constant while
            // the server runs.
            case "general/background": return obj("success", "true", "change_timestamp", String.valueOf(started.toEpochSecond()), "background_url", url() + "files/background.png");
            case "version/check": return obj("success", "true", "version", seed.get("version"), "link", seed.get("version_link"));
            case "schedule/matchday": return obj("success", "true", "matchday", seed.get("matchday"), "fnb_message", seed.get("fnb_message"));
            case "fnb/home_screen": {
                JsonArray m = new JsonArray();
                // match_data is an array holding either one match or nothing.
                if (seed.has("match")) m.add(match());
                return obj("success", true, "sales", seed.get("sales"), "match_data", m, "notice", seed.get("notice"), "away_fan_info", seed.get("away_fan_info"));
            }
            case "fnb/now": return now(b);
            case "fnb/menu": {
                // Works on a deep copy because expand adds fields in place; without the copy,
                // those fields would build up in the seed.
                JsonArray cats = list("menu").deepCopy();
                for (JsonElement c : cats) for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) expand(p.getAsJsonObject());
                return obj("success", "true", "data", cats);
            }
            case "fnb/tokens": {
                JsonObject t = seed.getAsJsonObject("tokens").deepCopy();
                for (JsonElement p : t.getAsJsonArray("products")) expand(p.getAsJsonObject());
                return obj("success", "true", "data", t);
            }
            case "stadium/section": {
                JsonArray sales = new JsonArray();
                for (JsonElement e : list("block_sales")) {
                    JsonObject x = e.getAsJsonObject().deepCopy();
                    // A block sale with no products of its own lists every menu product id.
                    if (!x.has("products")) x.add("products", productIds());
                    sales.add(x);
                }
                return obj("success", "true", "data", list("sections"), "blocks", sales, "venues", list("venues"));
            }
            case "stadium/map": return map();
            case "stadium/ignore_blocks": return obj("success", "true", "ignore", seed.get("ignore_blocks"));
            case "stadium/seating": return obj("success", "true", "data", seed.get("seating"));
            case "stadium/away_seating": return obj("success", "true", "data", seed.get("away_seating"));
            case "stadium/get_customer_season_seat": {
                JsonObject st = seats.get(s(who(b, "customer_id"), "user_id") + "|season");
                // When the customer has no seat, the reply is a plain success with no "seat" key.
                return st == null ? ok() : obj("success", "true", "seat", st);
            }
            case "stadium/get_customer_seat": {
                String cid = s(who(b, "customer_id"), "user_id");
                // A match seat for the given match, or for the seed's current match, takes
                // precedence over the season seat.
                JsonObject st = seats.containsKey(seatKey(cid, "match", b)) ? seats.get(seatKey(cid, "match", b)) : seats.get(cid + "|season");
                if (st == null) return ok();
                // Copied so that the venue fields added by venueInfo are not stored with the seat.
                st = st.deepCopy();
                venueInfo(st);
                return obj("success", "true", "seat", st);
            }
            case "stadium/add_customer_seat": return addSeat(b);
            // Any type other than "match" maps to the season key. Removing a seat that does not
            // exist still answers success.
            case "stadium/remove_customer_seat": seats.remove(seatKey(s(who(b, "customer_id"), "user_id"), s(b, "type"), b)); return ok();
            case "teamcard/associate": {
                // The card comes from the seed, so its balance is whatever the seed holds; nothing
                // here changes it.
                JsonObject c = who(b, "customer_id"), card = find(list("team_cards"), "number", s(b, "card_number"));
                if (card == null) throw fail(404, "Unknown team card");
                // Only one card is linked per customer; associating another card replaces the
                // first.
                c.addProperty("_card", s(card, "number"));
                return obj("success", "true", "card_number", s(card, "number"), "card_name", s(card, "name"), "card_balance", n(card, "balance"));
            }
            case "teamcard/balance": return obj("success", "true", "balance", n(card(b), "balance"));
            case "teamcard/message": return obj("success", "true", "message", seed.get("team_card_message"));
            // card runs first, so removal fails with 404 unless the number sent matches the linked
            // card.
            case "teamcard/remove": card(b); who(b, "customer_id").remove("_card"); return ok();
            case "advertisement/event":
                if (!Arrays.asList("display", "close", "end").contains(s(b, "ad_event")) || s(b, "ad_id").isEmpty()) throw fail(400, "Bad advert event");
                events.add("advert " + s(b, "ad_id") + " " + s(b, "ad_event") + " " + s(b, "customer_id"));
                return ok();
            case "order/open_orders": {
                String cid = s(who(b, "customer_id"), "user_id");
                JsonArray ids = new JsonArray();
                // Lists only this customer's orders whose status is "new", by id.
                for (JsonObject o : orders.values()) if (cid.equals(s(o, "_customer")) && "new".equals(s(o, "status"))) ids.add(s(o, "id"));
                return obj("success", "true", "orders", ids);
            }
            case "order/new": return newOrder(b);
            case "order/update_order": {
                JsonObject o = order(b, "order_id");
                // pickup_time must equal one of the seed's pre_ko_times entries as a JSON value,
                // so the number 5 and the string "5" do not match.
                if (b.has("pickup_time") && !list("pre_ko_times").contains(b.get("pickup_time"))) throw fail(400, "Unknown pickup time");
                for (String k : new String[]{"seat_number", "pickup_time"}) if (b.has(k)) o.addProperty(k, s(b, k));
                // The note and phone are stored under underscore keys, so order listings hide
                // them.
                for (String k : new String[]{"order_note", "phone"}) if (b.has(k)) o.addProperty("_" + k, s(b, k));
                return ok();
            }
            case "order/pre_ko_pickup_times": return obj("success", "true", "option", seed.get("pre_ko_times"));
            case "order/gateway_webview": return obj("success", "true", "url", url() + "files/fiserv.html?order=" + s(order(b, "order_id"), "id"));
            // Payment options are built for the order's owner, not for the caller.
            case "order/get_payment_options": return obj("success", "true", "payment_options", payOptions(accounts.get(s(order(b, "order_id"), "_customer"))));
            case "order/customer": {
                // Accepts cid or customer_id; if both are present, cid is used.
                String cid = s(who(b, b.has("cid") ? "cid" : "customer_id"), "user_id");
                // Pages hold 10 orders and any page below 1 becomes page 1. With 25 orders, page 2
                // covers indices 10 to 19 and page 3 covers 20 to 24.
                int page = Math.max(1, n(b, "page"));
                List<JsonObject> mine = new ArrayList<>();
                // Inserting at index 0 reverses insertion order, so orders 1, 2, 3 are listed as
                // 3, 2, 1.
                for (JsonObject o : orders.values()) if (cid.equals(s(o, "_customer"))) mine.add(0, pub(o));
                JsonArray data = new JsonArray();
                for (int i = (page - 1) * 10; i < Math.min(mine.size(), page * 10); i++) data.add(mine.get(i));
                return obj("success", "true", "data", data);
            }
            // who is called only to reject an unknown customer with 401.
            case "order/token_codes": who(b, "customer_id"); return obj("success", "true", "data", seed.get("token_codes"));
            case "order/token_service": who(b, "customer_id"); return seed.getAsJsonObject("token_season").deepCopy();
            case "order/token_transaction": return tokenTransaction(b);
            // Matches POST /send_order with no "a".
            case "send_order/": {
                JsonObject o = order(b, "oid");
                String to = s(b, "email").trim();
                if (!to.matches(EMAIL)) throw fail(400, "Invalid e-mail address");
                StringBuilder sb = new StringBuilder("Dear " + s(b, "name").trim() + ",\n\nthank you for your order " + s(o, "number") + " at " + s(o, "venue_name") + ".\n\n");
                for (JsonElement e : o.getAsJsonArray("items")) {
                    JsonObject i = e.getAsJsonObject();
                    // Each line shows the quantity times the unit price; for example, qty 2 at 3.5
                    // prints "2 x Pie  £7.00". Combo parts are stored at price 0, so they show
                    // £0.00.
                    sb.append(String.format(Locale.UK, "%d x %s  £%.2f\n", n(i, "qty"), s(i, "name"), n(i, "qty") * i.get("price").getAsDouble()));
                }
                mail(to, "Your receipt for order " + s(o, "number"), sb.append(String.format(Locale.UK, "Total: £%.2f", o.get("amount").getAsDouble())).toString());
                return ok();
            }
            default: throw fail(404, "Unknown operation: " + path + (a.isEmpty() ? "" : " a=" + a));
        }
    }

    /**
     * Validation runs in order and the first failure decides the error. The duplicate check is
     * case-insensitive, and profile can still reject the country or age before the account is
     * stored.
     */
    private JsonObject register(JsonObject b) {
        String email = s(b, "email").trim(), pass = s(b, "pass");
        if (!email.matches(EMAIL)) throw fail(400, "Invalid e-mail address");
        if (!email.equalsIgnoreCase(s(b, "confirm_email").trim())) throw fail(400, "E-mail addresses do not match");
        if (pass.length() < 6) throw fail(400, "Password must be at least 6 characters");
        if (!pass.equals(s(b, "confirm_password"))) throw fail(400, "Passwords do not match");
        if (s(b, "first_name").isEmpty() || s(b, "last_name").isEmpty()) throw fail(400, "First and last name are required");
        if (byEmail(email) != null) throw fail(409, "This e-mail address is already registered");
        JsonObject c = newAccount(email);
        profile(c, b, "address_");
        c.addProperty("_pass", pass);
        c.addProperty("_verified", false);
        accounts.put(s(c, "user_id"), c);
        // Login stays refused with 403 until the mailed link is opened through GET confirm.
        String token = UUID.randomUUID().toString();
        confirmations.put(token, s(c, "user_id"));
        mail(email, "Confirm your account", "Hello " + s(c, "first_name") + ",\n\nplease confirm your account: " + url() + "confirm?token=" + token);
        return obj("success", "true", "customer_id", s(c, "user_id"));
    }

    private JsonObject social(JsonObject b) {
        String src = s(b, "source"), key = "FB".equals(src) ? "fb_id" : "google_id", sid = s(b, key), email = s(b, "email").trim();
        // Read as (neither FB nor GOOGLE) or an empty social id.
        if (!"FB".equals(src) && !"GOOGLE".equals(src) || sid.isEmpty()) throw fail(400, "Unknown social account");
        JsonObject c = null;
        // Matches an account with the same social id, or one with the same non-empty e-mail
        // ignoring case. If several match, the last one in insertion order wins.
        for (JsonObject x : accounts.values()) if (sid.equals(s(x, "_" + key)) || email.equalsIgnoreCase(s(x, "email")) && !email.isEmpty()) c = x;
        if (c == null) {
            c = newAccount(email);
            profile(c, b, "");
            accounts.put(s(c, "user_id"), c);
        }
        // A matched account, including one registered by e-mail and never confirmed, gains the
        // social id and becomes verified.
        c.addProperty("_" + key, sid);
        c.addProperty("_verified", true);
        // The stripe id is "cus_" + user_id, the same value that payOptions adds to Stripe
        // options.
        return obj("success", "true", "customer_id", s(c, "user_id"), "stripe_customer_id", "cus_" + s(c, "user_id"));
    }

    /**
     * phone_id and address_id reuse the new user id. The defaults are +44 and United Kingdom, and
     * profile accepts that default only if the seed's countries list contains it.
     */
    private JsonObject newAccount(String email) {
        String id = String.valueOf(++nextId);
        return obj("user_id", id, "email", email, "first_name", "", "middle_name", "", "last_name", "", "initials", "", "gender", "",
                "birthdate", "", "phone_prefix", "+44", "phone_id", id, "phone_raw", "", "phone_formatted", "", "phone_number", "",
                "address_id", id, "line1", "", "city", "", "zip", "", "country", "United Kingdom");
    }

    // Copies the profile fields of a request into the account (address keys carry `pre`), checked before anything changes.
    private void profile(JsonObject c, JsonObject b, String pre) {
        // Changes are made on a copy and copied back only after every check passes, so a rejected
        // request leaves the account unchanged.
        JsonObject u = c.deepCopy();
        for (String k : new String[]{"first_name", "middle_name", "last_name", "initials", "gender", "birthdate", "phone_prefix"})
            if (b.has(k)) u.addProperty(k, s(b, k));
        for (String k : new String[]{"line1", "city", "zip", "country"}) if (b.has(pre + k)) u.addProperty(k, s(b, pre + k));
        // The country is compared as a JSON value against the entries of the seed's countries
        // list.
        if (!list("countries").contains(u.get("country"))) throw fail(400, "Unknown country");
        String bd = s(u, "birthdate"), pp = s(u, "phone_prefix"), p = s(b, "phone").replace(" ", "");
        // The birthdate must be ISO format; an unparsable value throws and handle answers 400.
        // Someone who turns 18 today passes, while someone who turns 18 tomorrow is refused.
        if (!bd.isEmpty() && LocalDate.parse(bd).plusYears(18).isAfter(LocalDate.now(LONDON))) throw fail(400, "You must be 18 or over");
        // The phone fields change only when the request has "phone". A leading prefix is stripped,
        // so prefix "+44" with phone "+44 1234" gives raw "1234", formatted "+44 1234" and number
        // "+441234".
        if (b.has("phone")) {
            if (!pp.isEmpty() && p.startsWith(pp)) p = p.substring(pp.length());
            u.addProperty("phone_raw", p);
            u.addProperty("phone_formatted", p.isEmpty() ? "" : pp + " " + p);
            u.addProperty("phone_number", p.isEmpty() ? "" : pp + p);
        }
        u.entrySet().forEach(e -> c.add(e.getKey(), e.getValue()));
    }

    private JsonObject now(JsonObject b) {
        // "3, 5" becomes {"3", "5"}; empty entries are dropped. If no ids remain, the reply is an
        // HTTP 200 with success "false".
        Set<String> vids = new HashSet<>(Arrays.asList(s(b, "vid").replace(" ", "").split(",")));
        vids.remove("");
        if (vids.isEmpty()) return obj("success", "false", "error", "No venue serves this block");
        boolean closed = true, seatDelivery = false;
        // Closed only if every listed venue is closed; an unknown venue id throws 400 through
        // venue.
        for (String v : vids) closed &= venue(Integer.parseInt(v)).get("closed").getAsBoolean();
        for (JsonElement e : list("block_sales")) {
            JsonObject x = e.getAsJsonObject();
            // Seat delivery is allowed when some block sale links this block to a listed venue
            // with delivery "1".
            seatDelivery |= n(x, "block_id") == n(b, "bid") && vids.contains(s(x, "venue_id")) && "1".equals(s(x, "delivery"));
        }
        JsonArray opts = new JsonArray(), slots = new JsonArray();
        Set<String> slotIds = new HashSet<>();
        if (!closed) for (JsonElement e : list("delivery_options")) {
            JsonObject o = e.getAsJsonObject();
            boolean here = false;
            for (JsonElement v : o.getAsJsonArray("venues")) here |= vids.contains(v.getAsString());
            // An option is skipped unless it lists one of the venues; options with delivery 1 also
            // need seat delivery.
            if (!here || n(o, "delivery") == 1 && !seatDelivery) continue;
            JsonArray prods = new JsonArray();
            for (JsonElement id : productIds()) {
                JsonObject p = obj("id", id);
                // Every menu product is offered. A product gets a discount_price only when the
                // option's discounts map has an entry for its id.
                JsonElement d = o.has("discounts") ? o.getAsJsonObject("discounts").get(id.getAsString()) : null;
                if (d != null) p.add("discount_price", d);
                prods.add(p);
            }
            opts.add(obj("id", n(o, "id"), "desc", s(o, "desc"), "delivery", n(o, "delivery"), "collection", n(o, "collection"),
                    "products", prods, "timeslots", o.get("timeslots")));
            for (JsonElement t : o.getAsJsonArray("timeslots")) slotIds.add(t.getAsString());
        }
        // Only the seed timeslots referenced by an included option are returned, in seed order; a
        // closed venue therefore gets none.
        for (JsonElement t : list("timeslots")) if (slotIds.contains(s(t.getAsJsonObject(), "id"))) slots.add(t);
        return obj("success", "true", "venue_closed", closed, "timeslots", slots, "delivery_options", opts);
    }

    // Stands of the map: each section with the venues that sell to its blocks.
    private JsonObject map() {
        JsonArray stands = new JsonArray();
        for (JsonElement se : list("sections")) {
            JsonObject sec = se.getAsJsonObject();
            JsonArray vs = new JsonArray();
            // Each venue is listed once per section, tagged with the first of the section's blocks
            // it sells to.
            Set<String> seen = new HashSet<>();
            for (JsonElement bl : sec.getAsJsonArray("blocks")) for (JsonElement sa : list("block_sales")) {
                JsonObject sale = sa.getAsJsonObject();
                if (n(sale, "block_id") != n(bl.getAsJsonObject(), "id") || !seen.add(s(sale, "venue_id"))) continue;
                JsonObject v = venue(n(sale, "venue_id"));
                vs.add(obj("venue_id", n(v, "id"), "venue_name", s(v, "name"), "venue_map_location", s(v, "location"),
                        "venue_logo_url", s(v, "logo"), "venue_section_id", n(sec, "id"), "venue_block_id", n(sale, "block_id")));
            }
            // Sections without any venue are left out, and a stand is named by its section code.
            if (vs.size() > 0) stands.add(obj("name", s(sec, "code"), "venues", vs));
        }
        return obj("success", "true", "map", obj("url", seed.get("map_url")), "venues", stands);
    }

    private JsonObject match() {
        JsonObject m = seed.getAsJsonObject("match").deepCopy();
        // Kickoff is the start hour plus kickoff_in_hours; for example, a 14:00 start with 3 gives
        // dateHour "17:00". UK locale gives English day and month names.
        ZonedDateTime k = started.plusHours(n(m, "kickoff_in_hours"));
        if (m.has("homeLogo")) m.addProperty("homeLogoUrl", img(s(m, "homeLogo")));
        if (m.has("guestLogo")) m.addProperty("awayLogoUrl", img(s(m, "guestLogo")));
        String[][] f = {{"dateTime", "yyyy-MM-dd HH:mm:ss"}, {"dateDayWeek", "EEEE"}, {"dateDay", "dd"}, {"dateMonth", "MMMM"}, {"dateYear", "yyyy"}, {"dateHour", "HH:mm"}};
        for (String[] x : f) m.addProperty(x[0], k.format(DateTimeFormatter.ofPattern(x[1], Locale.UK)));
        return m;
    }

    private String seatKey(String cid, String type, JsonObject b) {
        String m = s(b, "match_id");
        // For example, "1001|season", or "1001|match|" followed by the match_id, or by the seed
        // match's id when match_id is missing. Any type other than "match" gives the season key.
        return cid + ("match".equals(type) ? "|match|" + (m.isEmpty() ? s(seed.getAsJsonObject("match"), "id") : m) : "|season");
    }

    private JsonObject addSeat(JsonObject b) {
        String cid = s(who(b, "customer_id"), "user_id"), type = s(b, "type"), key = seatKey(cid, type, b);
        if (!type.equals("season") && !type.equals("match")) throw fail(400, "Unknown seat type");
        // The id passes through n and String.valueOf, so "12.0" is looked up as "12". Match seats
        // may also come from the away seating.
        JsonObject sec = find(list("seating"), "id", String.valueOf(n(b, "section_id")));
        if (sec == null && type.equals("match")) sec = find(list("away_seating"), "id", String.valueOf(n(b, "section_id")));
        if (sec == null) throw fail(400, "Unknown section");
        JsonObject row = find(sec.getAsJsonArray("rows"), "id", String.valueOf(n(b, "row_id")));
        if (row == null) throw fail(400, "Unknown row");
        int num = n(b, "seat_number");
        // Valid seats are numbered from 1 to seats_per_row.
        if (num < 1 || num > n(seed, "seats_per_row")) throw fail(400, "There is no seat " + num + " in row " + s(row, "name"));
        JsonObject seat = obj("section_id", n(sec, "id"), "section_name", s(sec, "name"), "row_id", n(row, "id"), "row_name", s(row, "name"),
                "seat_number", num, "type", type);
        for (Map.Entry<String, JsonObject> e : seats.entrySet()) {
            JsonObject o = e.getValue();
            // Compares entries with the same suffix as this key (same type and same match) but a
            // different customer. For example, "1002|match|7" is checked against key
            // "1001|match|7". Only row id and seat number are compared, and the customer's own
            // entry is skipped so re-adding replaces it.
            if (!e.getKey().equals(key) && e.getKey().endsWith(key.substring(cid.length())) && n(o, "row_id") == n(seat, "row_id") && n(o, "seat_number") == num)
                throw fail(409, "This seat is already taken");
        }
        seats.put(key, seat);
        return obj("success", "true", "seat", seat);
    }

    // The venue nearest a seat: the first block of the seat's section that a venue sells to.
    private void venueInfo(JsonObject st) {
        JsonArray pv = new JsonArray();
        String inactive = "";
        JsonObject sec = find(list("sections"), "id", s(st, "section_id"));
        if (sec != null) for (JsonElement bl : sec.getAsJsonArray("blocks")) {
            // Only the first block of the section that some venue sells to is used, which is why
            // the loop breaks.
            JsonObject sale = find(list("block_sales"), "block_id", s(bl.getAsJsonObject(), "id"));
            if (sale == null) continue;
            JsonObject v = venue(n(sale, "venue_id"));
            pv.add(obj("name", s(v, "name"), "stadium_block_id", n(sale, "block_id")));
            if (v.get("closed").getAsBoolean()) inactive = s(v, "name") + " is closed at the moment";
            break;
        }
        st.add("primary_venue", pv);
        st.addProperty("inactive_venue_message", inactive);
        st.addProperty("no_venue_message", pv.size() == 0 ? "No food and drink venue serves this section" : "");
    }

    private JsonObject newOrder(JsonObject b) {
        JsonObject c = who(b, b.has("cid") ? "cid" : "customer_id");
        if (!seed.getAsJsonObject("sales").get("open").getAsBoolean()) throw fail(400, "Food and drink sales are closed");
        // The delivery option is found by matching its desc to the delivery_option text. If none
        // matches, no discounts apply.
        JsonObject v = venue(n(b, "vid")), opt = find(list("delivery_options"), "desc", s(b, "delivery_option"));
        if (v.get("closed").getAsBoolean()) throw fail(400, s(v, "name") + " is closed");
        JsonArray lines = b.getAsJsonArray("products"), items = new JsonArray();
        if (lines == null || lines.size() == 0) throw fail(400, "Your order is empty");
        double total = 0;
        for (JsonElement le : lines) {
            JsonObject l = le.getAsJsonObject(), p = product(n(l, "id"));
            int q = n(l, "qty");
            if (p == null || q < 1) throw fail(400, "Unknown product " + n(l, "id"));
            // s accepts a null object and returns "", so a missing option or discount means the
            // list price is used.
            String name = s(p, "Product_Name"), d = s(opt == null ? null : opt.getAsJsonObject("discounts"), s(p, "id"));
            if (p.has("sold_out") && p.get("sold_out").getAsBoolean()) throw fail(400, "Sorry, " + name + " is sold out");
            // For example, qty 2 with a discount of "4" adds 8, whatever the product's list price.
            double unit = d.isEmpty() ? p.get("price").getAsDouble() : Double.parseDouble(d);
            total += q * unit;
            items.add(item(n(p, "id"), name, q, unit, n(p, "combo"), 0, 0));
            if (n(p, "combo") == 1) combo(p, l, items, q);
            if (l.has("cross_sale_products")) total += extras(p, l, items);
        }
        String section = "";
        // Takes the code of the section whose blocks contain block_id; if several sections match,
        // the last one wins, and if none does, the name stays empty.
        for (JsonElement se : list("sections"))
            if (find(se.getAsJsonObject().getAsJsonArray("blocks"), "id", String.valueOf(n(b, "block_id"))) != null) section = s(se.getAsJsonObject(), "code");
        // Ids follow the count of existing orders, so the first order is id 1 with number CH1001.
        int oid = orders.size() + 1;
        // The amount is rounded to cents; for example, a total of 7.499999 is stored as 7.5.
        JsonObject o = obj("id", oid, "number", "CH" + (1000 + oid), "amount", Math.round(total * 100) / 100.0, "service_fee", 0.0,
                "delivery", "Y".equals(s(b, "delivery")) ? "Y" : "N", "delivery_type", s(b, "delivery_option"), "status", "new",
                "datetime", ZonedDateTime.now(LONDON).format(DateTimeFormatter.ofPattern("dd.MM.yyyy HH:mm")), "block_id", n(b, "block_id"),
                "match_id", s(b, "match_id"), "venue_id", n(v, "id"), "venue_name", s(v, "name"), "section_name", section,
                "seat_number", s(b, "seat_number"), "paid", "N", "pickup_time", "", "items", items,
                "_customer", s(c, "user_id"), "_timeslot", s(b, "timeslot_id"));
        orders.put(oid, o);
        return obj("success", "true", "orderId", oid, "orderNumber", s(o, "number"), "orderAmount", o.get("amount"), "paymentOptions", payOptions(c));
    }

    // A combo line must hold, per group of the combo, exactly the group's qty of that group's products.
    private void combo(JsonObject p, JsonObject l, JsonArray items, int q) {
        Map<String, Integer> got = new HashMap<>();
        JsonArray chosen = l.has("combo_products") ? l.getAsJsonArray("combo_products") : new JsonArray();
        for (JsonElement ce : chosen) {
            JsonObject cp = ce.getAsJsonObject();
            String g = null;
            for (JsonElement ge : p.getAsJsonArray("combo_data"))
                for (JsonElement x : ge.getAsJsonObject().getAsJsonArray("products")) if (x.getAsInt() == n(cp, "product_id")) g = s(ge.getAsJsonObject(), "id");
            if (g == null) throw fail(400, "Invalid choice for " + s(p, "Product_Name"));
            got.merge(g, n(cp, "qty"), Integer::sum);
            // Combo parts are added at price 0 with combo 1, under the parent product's id.
            items.add(item(n(cp, "product_id"), s(product(n(cp, "product_id")), "Product_Name"), n(cp, "qty"), 0, 1, n(p, "id"), 0));
        }
        for (JsonElement ge : p.getAsJsonArray("combo_data")) {
            JsonObject g = ge.getAsJsonObject();
            // Each group's chosen total must equal the group qty times the line qty. For a group
            // qty of 1 and a line qty of 2, exactly 2 items are needed, and a group with no
            // choices counts as 0.
            if (got.getOrDefault(s(g, "id"), 0) != n(g, "qty") * q) throw fail(400, "Please complete your " + s(p, "Product_Name") + ": " + s(g, "name"));
        }
    }

    private double extras(JsonObject p, JsonObject l, JsonArray items) {
        JsonObject setup = p.has("cross_sell_setup") ? p.getAsJsonObject("cross_sell_setup") : null;
        JsonArray xs = l.getAsJsonArray("cross_sale_products");
        String name = s(p, "Product_Name");
        // max_items limits the number of extra entries, not their summed quantity. max_per_item
        // limits each entry's quantity, and -1 means no limit.
        int max = setup != null && setup.has("max_items") ? n(setup, "max_items") : -1, per = setup != null && setup.has("max_per_item") ? n(setup, "max_per_item") : -1;
        double t = 0;
        if (max >= 0 && xs.size() > max) throw fail(400, "Too many extras for " + name);
        for (JsonElement xe : xs) {
            JsonObject x = xe.getAsJsonObject(), cs = find(p.getAsJsonArray("cross_sell_products"), "id", String.valueOf(n(x, "product_id")));
            int q = n(x, "qty");
            if (cs == null || q < 1 || per >= 0 && q > per) throw fail(400, "Invalid extra for " + name);
            t += q * cs.get("price").getAsDouble();
            // Extras are recorded with related_item 1 under the parent product. Their prices come
            // from the product's own cross_sell_products list, and the returned subtotal is added
            // to the order total.
            items.add(item(n(cs, "id"), s(cs, "name"), q, cs.get("price").getAsDouble(), 0, n(p, "id"), 1));
        }
        return t;
    }

    private JsonObject tokenTransaction(JsonObject b) {
        JsonObject c = who(b, "customer_id");
        String tx = s(b, "transaction_id");
        if (tx.isEmpty()) throw fail(400, "Missing transaction_id");
        if (!c.has("_tx")) c.add("_tx", new JsonArray());
        int bal = n(c, "_tokens"), amount = n(b, "amount");
        // Transactions are idempotent by id: a repeated transaction_id changes nothing and just
        // returns the current balance. The balance starts at 0. For example, a balance of 5 with
        // out 3 becomes 2, and resending the same id leaves it at 2. Types other than in or out
        // are recorded without changing the balance.
        if (!c.getAsJsonArray("_tx").contains(new JsonPrimitive(tx))) {
            if ("out".equals(s(b, "type")) && amount > bal) throw fail(400, "Not enough tokens");
            bal += "in".equals(s(b, "type")) ? amount : "out".equals(s(b, "type")) ? -amount : 0;
            c.getAsJsonArray("_tx").add(tx);
            c.addProperty("_tokens", bal);
        }
        return obj("success", "true", "balance", bal);
    }

    private JsonObject card(JsonObject b) {
        String linked = s(who(b, "customer_id"), "_card");
        // Requires the number sent to equal the card linked to the account; the card's data then
        // comes from the seed.
        if (linked.isEmpty() || !linked.equals(s(b, "card_number"))) throw fail(404, "This team card is not linked to your account");
        return find(list("team_cards"), "number", linked);
    }

    private JsonArray payOptions(JsonObject c) {
        JsonArray r = new JsonArray();
        for (JsonElement e : list("payment_options")) {
            JsonObject p = e.getAsJsonObject().deepCopy();
            // Each option is copied, so adding stripeCustomer does not alter the seed.
            if ("stripe".equals(s(p, "type"))) p.addProperty("stripeCustomer", "cus_" + s(c, "user_id"));
            r.add(p);
        }
        return r;
    }

    private JsonObject order(JsonObject b, String key) {
        // The id is read through n, so both "3" and 3 work. Ownership is checked only when the
        // request carries customer_id.
        JsonObject o = orders.get(n(b, key));
        if (o == null) throw fail(404, "Unknown order");
        if (b.has("customer_id") && !s(b, "customer_id").equals(s(o, "_customer"))) throw fail(403, "Not your order");
        return o;
    }

    // Adds image URLs (served by this server) and fills combo groups with their products.
    private void expand(JsonObject p) {
        // Modifies p in place, so callers pass copies. An unknown combo product gives empty fields
        // and an image URL ending in "files/.png".
        p.addProperty("image_url", img(s(p, "product_Image")));
        if (p.has("combo_data")) for (JsonElement g : p.getAsJsonArray("combo_data")) {
            JsonArray items = new JsonArray();
            for (JsonElement id : g.getAsJsonObject().getAsJsonArray("products")) {
                JsonObject q = product(id.getAsInt());
                items.add(obj("id", id, "name", s(q, "Product_Name"), "description", s(q, "description"), "image", s(q, "product_Image"), "image_url", img(s(q, "product_Image"))));
            }
            g.getAsJsonObject().add("products", items);
        }
        if (p.has("cross_sell_products")) for (JsonElement x : p.getAsJsonArray("cross_sell_products")) x.getAsJsonObject().addProperty("image_url", img(s(x.getAsJsonObject(), "image")));
    }

    /**
     * Returns the first product with this id across all menu categories, or null if there is none.
     */
    private JsonObject product(int id) {
        for (JsonElement c : list("menu")) {
            JsonObject p = find(c.getAsJsonObject().getAsJsonArray("products"), "id", String.valueOf(id));
            if (p != null) return p;
        }
        return null;
    }

    /**
     * Ids come in menu order; a product listed in several categories appears more than once.
     */
    private JsonArray productIds() {
        JsonArray ids = new JsonArray();
        for (JsonElement c : list("menu")) for (JsonElement p : c.getAsJsonObject().getAsJsonArray("products")) ids.add(p.getAsJsonObject().get("id"));
        return ids;
    }

    private JsonObject venue(int id) {
        JsonObject v = find(list("venues"), "id", String.valueOf(id));
        if (v == null) throw fail(400, "Unknown venue " + id);
        return v;
    }

    /**
     * Account ids are numbers from the counter, so a missing or unknown id answers 401.
     */
    private JsonObject who(JsonObject b, String key) {
        JsonObject c = accounts.get(s(b, key));
        if (c == null) throw fail(401, "Unknown customer");
        return c;
    }

    private JsonObject byEmail(String email) {
        // An empty address never matches. Comparison ignores case, and the first matching account
        // in insertion order is returned.
        for (JsonObject c : accounts.values()) if (!email.isEmpty() && email.equalsIgnoreCase(s(c, "email"))) return c;
        return null;
    }

    /**
     * Nothing is sent; the message is only recorded in mails and printed.
     */
    private void mail(String to, String subject, String body) {
        String m = "To: " + to + "\nSubject: " + subject + "\n\n" + body;
        mails.add(m);
        System.out.println("[backend] mail sent:\n" + m);
    }

    private String img(String name) {
        // For example, "pie" becomes url() + "files/pie.png", which handle answers with the PNG
        // bytes.
        return url() + "files/" + name + ".png";
    }

    /**
     * Returns the seed's own array, so callers that change entries must deep-copy them first.
     */
    private JsonArray list(String key) {
        return seed.getAsJsonArray(key);
    }

    /**
     * parent is 0 for top-level lines and otherwise the parent product id; related is 1 only for
     * extras.
     */
    private static JsonObject item(int id, String name, int qty, double price, int combo, int parent, int related) {
        return obj("id", id, "name", name, "qty", qty, "price", price, "combo", combo, "parent_id", parent, "related_item", related);
    }

    /**
     * Shallow: nested values are shared with the stored record.
     */
    private static JsonObject pub(JsonObject o) {
        JsonObject r = new JsonObject();
        o.entrySet().forEach(e -> { if (!e.getKey().startsWith("_")) r.add(e.getKey(), e.getValue()); });
        return r;
    }

    private static JsonObject find(JsonArray arr, String key, String val) {
        // Values are compared as strings from s, so a numeric id 12 matches "12". A null array
        // gives null.
        if (arr != null) for (JsonElement e : arr) if (s(e.getAsJsonObject(), key).equals(val)) return e.getAsJsonObject();
        return null;
    }

    /**
     * Takes alternating keys and values and skips null values. JsonElements are added as they are,
     * and other values go through Gson, so ints stay numbers while the string "true" stays a
     * string.
     */
    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2)
            if (kv[i + 1] != null) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : GSON.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject ok() {
        return obj("success", "true");
    }

    private static String s(JsonObject o, String k) {
        JsonElement e = o == null ? null : o.get(k);
        // A null object, a missing key or a JSON null gives "". Primitives give their string form,
        // and arrays or objects give their JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static int n(JsonObject o, String k) {
        String v = s(o, k).trim();
        // Parses as a double and truncates, so "3.9" gives 3 and a missing value gives 0. Text
        // that is not numeric throws, and handle answers 400.
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    /**
     * The Fail is returned rather than thrown, so call sites can write "throw fail(...)".
     */
    private static Fail fail(int code, String message) {
        return new Fail(code, message);
    }

    /**
     * Carries the HTTP status that handle sends with the error message.
     */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }
}

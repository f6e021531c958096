// Stand-in for the Opal website (login, card list, card details, activity pages) and the bug-report endpoint: a loopback HTTP server working from a JSON data file.
package com.obrevex.opalsense.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.IntStream;

/**
 * Data file (JSON):
 * <pre>
 * {"unavailable": false,                 // optional; true: every site page is the outage page
 *  "accounts": [{"username": "u", "password": "p", "holder": "Account Holder",
 *                "blocked": false,       // optional
 *                "cards": [{"number": "3085220012345678", "name": "Work",   // name optional
 *                           "type": "adult|child|concession|pensioner", "status": "Active",
 *                           "balance": "12.34",
 *                           "trips": [{"seq": 7, "daysAgo": 2, "time": "08:15",
 *                                      "mode": "train|bus|ferry|light rail|pay",   // optional
 *                                      "location": "Central to Town Hall",
 *                                      "journey": 3,                                // optional
 *                                      "product": "Opal",                           // optional
 *                                      "fare": "$2.10", "discount": "$0.00", "amount": "-$2.10"}]}]}]}
 * </pre>
 * A trip's date is today in Australia/Sydney minus daysAgo. cardIndex is the card's 0-based
 * position in "cards". Activity pages list trips newest first by seq, PAGE_SIZE per page.
 */
public final class OpalSite {
    /**
     * Page n holds the sorted trips at positions (n-1)*10 to n*10-1, so 25 trips give page 1 and
     * page 2 ten rows each and page 3 five rows.
     */
    public static final int PAGE_SIZE = 10;
    /**
     * POSTs to this path are routed before the outage check in handle, so reports are still
     * accepted while the data marks the site unavailable.
     */
    public static final String REPORT_PATH = "/v1/fcen/bug/submit";
    private static final ZoneId SYDNEY = ZoneId.of("Australia/Sydney");
    /**
     * Day and month are not zero-padded, and the fixed English locale keeps weekday names the same
     * whatever the JVM's default locale is.
     */
    private static final DateTimeFormatter ROW_DATE = DateTimeFormatter.ofPattern("EEE'<br/>'d/M/yyyy", java.util.Locale.ENGLISH);
    /**
     * The same name is written by setCookie and searched for by sessionId, so sessions work only
     * through this one cookie.
     */
    private static final String COOKIE = "JSESSIONID";
    /**
     * Maps a trip's "mode" to its table cell; the empty key covers trips that have no "mode",
     * because activities reads the mode with "" as the default.
     */
    private static final Map<String, String> MODE_CELLS = Map.of(
            "train", "<img src=\"/images/mode-train.png\" alt=\"train\"/>",
            "bus", "<img src=\"/images/mode-bus.png\" alt=\"bus\"/>",
            "ferry", "<img src=\"/images/mode-ferry.png\" alt=\"ferry\"/>",
            "light rail", "<img src=\"/images/mode-lightrail.png\" alt=\"LR\"/>",
            "pay", "<img src=\"/images/mode-pay.png\" alt=\"pay\"/>",
            "", "");

    /**
     * Set in start only after the data has loaded, so url, reportUrl and stop need start to have
     * returned.
     */
    private HttpServer server;
    /**
     * Volatile so that a load on another thread is seen by the server's handler threads; handle
     * reads it once per request.
     */
    private volatile JSONObject data;
    /**
     * Each session's current login token, issued by loginPage and checked by login; a successful
     * login removes the entry.
     */
    private final Map<String, String> csrfTokens = new ConcurrentHashMap<>(); // session id -> token
    /**
     * Stores the username rather than the account object, so a session finds its account again
     * after load replaces the data.
     */
    private final Map<String, String> loggedIn = new ConcurrentHashMap<>();   // session id -> username
    /**
     * Raw bodies of accepted reports, in arrival order; copy-on-write lets reports() read while
     * handler threads add.
     */
    private final List<String> reports = new CopyOnWriteArrayList<>();
    /**
     * Source of both session ids and login tokens, through newId.
     */
    private final SecureRandom random = new SecureRandom();

    private OpalSite() {
    }

    /**
     * The data is loaded before binding, so a bad file throws before any server exists; the server
     * binds the loopback address on port 0, letting the OS choose a free port, and the single "/"
     * context sends every path to handle.
     */
    public static OpalSite start(Path dataFile) throws IOException {
        OpalSite site = new OpalSite();
        site.load(dataFile);
        site.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        site.server.createContext("/", site::handle);
        site.server.start();
        return site;
    }

    /**
     * The port is read from the bound server, so it is the one the OS picked in start.
     */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public String reportUrl() {
        return url() + REPORT_PATH;
    }

    /**
     * Returns a snapshot: reports that arrive later do not appear in a list already returned.
     */
    public List<String> reports() {
        return List.copyOf(reports);
    }

    public void stop() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
    }

    /** Replaces the data; sessions stay, and follow their account by username. */
    public void load(Path dataFile) {
        try {
            // The text is parsed fully before it is assigned, so when reading or parsing fails the
            // previous data stays in use.
            data = new JSONObject(Files.readString(dataFile, StandardCharsets.UTF_8));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (JSONException e) {
            // Parse errors are rethrown with the file path added to the message.
            throw new IllegalArgumentException(dataFile + ": " + e.getMessage(), e);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            // Percent-escapes in the query are decoded once, by params; a malformed escape throws,
            // and the catch below turns that into a 500 page.
            Map<String, String> query = params(ex.getRequestURI().getRawQuery());
            if (method.equals("POST") && path.equals(REPORT_PATH)) {
                report(ex);
                return;
            }
            // One snapshot of the data serves the whole request, so a concurrent load cannot mix
            // two data files within one response.
            JSONObject d = data;
            if (d.optBoolean("unavailable", false)) {
                // While unavailable, every request except a report POST gets this 503 page,
                // including the login pages.
                html(ex, 503, page("Unavailable", "<p>Opal.com.au is currently unavailable. Please try again later.</p>"));
            } else if (method.equals("GET") && path.equals("/login/forgotten-index")) {
                loginPage(ex);
            } else if (method.equals("POST") && path.equals("/login/registeredUserUsernameAndPasswordLogin")) {
                login(ex, d);
            } else if (!method.equals("GET") || !path.startsWith("/registered/")) {
                html(ex, 404, page("Not found", "<p>The page you requested could not be found.</p>"));
            } else {
                // A session whose username is missing from freshly loaded data counts as not
                // logged in.
                JSONObject account = sessionAccount(ex, d);
                // A missing, non-numeric or out-of-range cardIndex gives null; that matters only
                // for the card pages, because the index page is matched first.
                JSONObject card = account == null ? null : card(account, query.get("cardIndex"));
                if (account == null) {
                    // Not being logged in gives status 200 with a login prompt, not a redirect or
                    // a 401.
                    html(ex, 200, page("Log in", "<p>You are not logged into the Opal website. Please log in to continue.</p>"));
                } else if (path.equals("/registered/index")) {
                    index(ex, account);
                } else if (card == null) {
                    html(ex, 404, page("Not found", "<p>No such card.</p>"));
                } else if (path.equals("/registered/dashboard-card-status")) {
                    html(ex, 200, cardDetails(account, card));
                } else if (path.equals("/registered/opal-card-transactions/opal-card-activities-list")) {
                    activities(ex, card, query);
                } else {
                    html(ex, 404, page("Not found", "<p>The page you requested could not be found.</p>"));
                }
            }
        } catch (RuntimeException e) {
            // Any runtime failure while building a reply, such as a card type that is an empty
            // string, becomes a 500 page showing the escaped exception text.
            html(ex, 500, page("Error", "<p>" + esc(String.valueOf(e)) + "</p>"));
        } finally {
            // Closing in finally ends the exchange on every path, the error path included.
            ex.close();
        }
    }

    private void loginPage(HttpExchange ex) throws IOException {
        // The caller's session is kept only if the server knows it, through a pending token or a
        // login; a missing or unknown cookie gets a new id and cookie.
        String sid = sessionId(ex);
        if (sid == null || !(csrfTokens.containsKey(sid) || loggedIn.containsKey(sid))) {
            sid = newId();
            setCookie(ex, sid);
        }
        String token = newId();
        // Each visit replaces the session's token, so only the form served most recently can log
        // in.
        csrfTokens.put(sid, token);
        html(ex, 200, page("Log in", "<form id=\"loginForm\" method=\"post\" action=\"/login/registeredUserUsernameAndPasswordLogin\">"
                + "<input type=\"hidden\" name=\"CSRFToken\" value=\"" + token + "\"/>"
                + "<label>Username <input type=\"text\" name=\"h_username\"/></label>"
                + "<label>Password <input type=\"password\" name=\"h_password\"/></label>"
                + "<input type=\"hidden\" name=\"attempt\" value=\"\"/>"
                + "<button type=\"submit\">Log in</button></form>"));
    }

    private void login(HttpExchange ex, JSONObject d) throws IOException {
        // The form body is decoded the same way as a query string, so "+" becomes a space.
        Map<String, String> form = params(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String sid = sessionId(ex);
        String expected = sid == null ? null : csrfTokens.get(sid);
        // No cookie, an unknown session or a stale token gives validationFailure true, and the
        // credentials are never checked.
        if (expected == null || !expected.equals(form.get("CSRFToken"))) {
            loginReply(ex, "Your session has expired. Please try again.", false, true, false);
            return;
        }
        JSONObject account = account(d, form.getOrDefault("h_username", ""));
        // An unknown username and a wrong password give the same reply; a missing field is
        // compared as an empty string.
        if (account == null || !account.optString("password").equals(form.getOrDefault("h_password", ""))) {
            loginReply(ex, "The username or password you have entered does not match our records", true, false, false);
        } else if (account.optBoolean("blocked", false)) {
            loginReply(ex, "Your Opal account has been blocked. Please contact Opal Customer Care.", false, false, true);
        } else {
            // The old session id is dropped and a new one is set, so the pre-login cookie stops
            // working and the token cannot be used again.
            csrfTokens.remove(sid);
            loggedIn.remove(sid);
            String fresh = newId();
            loggedIn.put(fresh, account.optString("username"));
            setCookie(ex, fresh);
            loginReply(ex, "", false, false, false);
        }
    }

    private static void loginReply(HttpExchange ex, String message, boolean failed, boolean validation, boolean blocked) throws IOException {
        // The status is always 200 and the outcome is carried in the flags; success has an empty
        // message and all three flags false. quote escapes the message as a JSON string.
        send(ex, 200, "application/json; charset=UTF-8", "{\"errorMessage\":" + JSONObject.quote(message)
                + ",\"failedLoginAttempt\":" + failed + ",\"validationFailure\":" + validation
                + ",\"accountBlocked\":" + blocked + "}");
    }

    /**
     * Cards are grouped by status; the LinkedHashMap puts "Active" first and other statuses follow
     * in the order they first appear. Each option's value is the card's position in "cards", the
     * same cardIndex the card pages read.
     */
    private void index(HttpExchange ex, JSONObject account) throws IOException {
        JSONArray cards = account.optJSONArray("cards");
        Map<String, StringBuilder> groups = new LinkedHashMap<>();
        groups.put("Active", new StringBuilder());
        for (int i = 0; i < cards.length(); i++) {
            JSONObject card = cards.optJSONObject(i);
            groups.computeIfAbsent(card.optString("status"), k -> new StringBuilder())
                  .append("<option value=\"").append(i).append("\">").append(esc(displayName(card))).append("</option>");
        }
        StringBuilder body = new StringBuilder("<h1>Welcome, ").append(esc(account.optString("holder"))).append("</h1>")
                .append("<form id=\"cardSelectForm\"><select id=\"selectCardIndex\" name=\"cardIndex\">");
        groups.forEach((status, options) -> {
            // Groups with no cards, including an empty "Active" group, are left out of the list.
            if (options.length() > 0) body.append("<optgroup label=\"").append(esc(status)).append("\">").append(options).append("</optgroup>");
        });
        body.append("</select></form><div id=\"card-status\">");
        // With one active card the index holds that card's details.
        int[] active = IntStream.range(0, cards.length()).filter(i -> cards.optJSONObject(i).optString("status").equals("Active")).toArray();
        // With zero active cards, or two or more, the card-status div stays empty.
        if (active.length == 1) body.append(cardDetails(account, cards.optJSONObject(active[0])));
        html(ex, 200, page("My Opal account", body.append("</div>").toString()));
    }

    private static String cardDetails(JSONObject account, JSONObject card) {
        String name = card.optString("name", "");
        // The balance is rounded half-up to two places, and the sign goes before the dollar sign:
        // "-3.005" gives -3.01 and is shown as "-$3.01", while "12.3" is shown as "$12.30".
        BigDecimal balance = new BigDecimal(card.optString("balance")).setScale(2, RoundingMode.HALF_UP);
        // The type's first letter is upper-cased for display, so "concession" shows as
        // "Concession"; an empty type throws at charAt(0), and handle shows a 500 page.
        String type = card.optString("type");
        return "<input id=\"cardIconName\" value=\"opal-card-" + type + "\" type=\"hidden\"/>"
                + "<div id=\"card-details\"><table class=\"narrow\"><caption><span>" + esc(displayName(card)) + "</span></caption>"
                + "<thead><tr><th colspan=\"2\">Card details</th></tr></thead><tbody>"
                + "<tr><td class=\"label\"><strong>Opal card balance</strong></td><td class=\"value\"><strong>"
                + (balance.signum() < 0 ? "-$" + balance.negate().toPlainString() : "$" + balance.toPlainString()) + "</strong></td></tr>"
                + (name.isEmpty() ? "" : "<tr><td class=\"label\">Opal card name</td><td class=\"value\">" + esc(name) + "</td></tr>")
                + "<tr><td class=\"label\">Opal account holder</td><td class=\"value\">" + esc(account.optString("holder")) + "</td></tr>"
                + "<tr><td class=\"label\">Opal Card number</td><td class=\"value\">" + spaced(card.optString("number")) + "</td></tr>"
                + "<tr><td class=\"label\">Card type</td><td class=\"value\">" + Character.toUpperCase(type.charAt(0)) + type.substring(1) + "</td></tr>"
                + "<tr><td class=\"label\">Status</td><td class=\"value\">" + esc(card.optString("status")) + "</td></tr>"
                + "</tbody></table></div>";
    }

    private void activities(HttpExchange ex, JSONObject card, Map<String, String> query) throws IOException {
        // pageIndex defaults to 1 when it is missing or not a number.
        int pageIndex = number(query.get("pageIndex"), 1);
        LocalDate today = LocalDate.now(SYDNEY);
        JSONArray all = card.optJSONArray("trips");
        List<JSONObject> trips = new ArrayList<>();
        for (int i = 0; i < all.length(); i++) {
            trips.add(all.optJSONObject(i));
        }
        // Sorted by seq from highest to lowest; List.sort is stable, so trips with equal seq keep
        // their order in the file, and a trip without seq counts as 0.
        trips.sort((a, b) -> Integer.compare(b.optInt("seq"), a.optInt("seq")));
        int from = (pageIndex - 1) * PAGE_SIZE;
        // A page below 1 or past the last one gives this message with status 200; for example,
        // with 10 trips page 2 starts at 10, which is not below 10. A card with no trips gets the
        // same message.
        if (pageIndex < 1 || from >= trips.size()) {
            html(ex, 200, page("Opal activity", "<p class=\"info\">There are no activities for the selected date range.</p>"));
            return;
        }
        StringBuilder rows = new StringBuilder("<table id=\"transaction-data\"><thead><tr><th>Transaction number</th><th>Date/time</th>"
                + "<th>Mode</th><th>Details</th><th>Journey number</th><th>Fare applied</th><th>Fare</th><th>Discount</th><th>Amount</th></tr></thead><tbody>");
        // The end is capped at the list size, so 25 trips on page 3 give positions 20 to 24, five
        // rows.
        for (JSONObject t : trips.subList(from, Math.min(from + PAGE_SIZE, trips.size()))) {
            // daysAgo 0 dates a trip today; a trip without daysAgo also counts as 0.
            rows.append("<tr><td>").append(t.optInt("seq"))
                .append("</td><td class=\"date-time\">").append(ROW_DATE.format(today.minusDays(t.optInt("daysAgo"))))
                .append(' ').append(t.optString("time"))
                .append("</td><td class=\"center\">").append(MODE_CELLS.get(t.optString("mode", "")))
                .append("</td><td>").append(esc(t.optString("location")))
                .append("</td><td>").append(t.has("journey") ? String.valueOf(t.optInt("journey")) : "")
                .append("</td><td>").append(esc(t.optString("product", "")))
                .append("</td><td>").append(t.optString("fare", ""))
                .append("</td><td>").append(t.optString("discount", ""))
                .append("</td><td>").append(t.optString("amount", ""))
                .append("</td></tr>");
        }
        html(ex, 200, page("Opal activity", rows.append("</tbody></table>").toString()));
    }

    private void report(HttpExchange ex) throws IOException {
        // A report is stored exactly as sent, but only if it parses as a JSON object; an array or
        // invalid text gets a 400 and is not stored.
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            new JSONObject(body);
        } catch (JSONException e) {
            send(ex, 400, "application/json; charset=UTF-8", "{\"message\":\"Report is not valid JSON\"}");
            return;
        }
        reports.add(body);
        send(ex, 200, "application/json; charset=UTF-8", "{\"message\":\"Report received\"}");
    }

    // ---- helpers ----

    private JSONObject sessionAccount(HttpExchange ex, JSONObject d) {
        // Returns null when there is no cookie, or when the session holds only a login token.
        String sid = sessionId(ex);
        String username = sid == null ? null : loggedIn.get(sid);
        return username == null ? null : account(d, username);
    }

    private static JSONObject account(JSONObject d, String username) {
        // The search is linear and the username must match exactly; if two accounts share a
        // username, the first one is used.
        JSONArray accounts = d.optJSONArray("accounts");
        for (int i = 0; i < accounts.length(); i++) {
            if (accounts.optJSONObject(i).optString("username").equals(username)) return accounts.optJSONObject(i);
        }
        return null;
    }

    private static JSONObject card(JSONObject account, String index) {
        // A negative, missing or non-numeric index gives -1, which the range check below turns
        // into null.
        int i = number(index, -1);
        JSONArray cards = account.optJSONArray("cards");
        return i >= 0 && i < cards.length() ? cards.optJSONObject(i) : null;
    }

    private static String displayName(JSONObject card) {
        String name = card.optString("name", "");
        // Cards without a name are shown by their spaced number.
        return name.isEmpty() ? spaced(card.optString("number")) : name;
    }

    private static String spaced(String number) {
        // Adds a space after each run of four digits that is followed by another digit:
        // "3085220012345678" becomes "3085 2200 1234 5678", and the lookahead keeps a space off
        // the end.
        return number.replaceAll("(\\d{4})(?=\\d)", "$1 ");
    }

    private static int number(String s, int fallback) {
        try {
            // Surrounding spaces are trimmed, so " 2 " gives 2; null, non-numeric or
            // out-of-int-range text gives the fallback.
            return s == null ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String sessionId(HttpExchange ex) {
        // Every Cookie header and each ";"-separated pair in it is scanned; the first JSESSIONID
        // found wins, and double quotes around the value are removed.
        for (String header : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
            for (String part : header.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals(COOKIE)) return kv[1].replace("\"", "");
            }
        }
        return null;
    }

    private String newId() {
        byte[] b = new byte[16];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        // Each of the 16 bytes becomes two lowercase hex digits, negative bytes included, so every
        // id is 32 characters.
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static void setCookie(HttpExchange ex, String sid) {
        // Path=/ makes the browser send the cookie on every page; HttpOnly keeps it out of page
        // scripts.
        ex.getResponseHeaders().add("Set-Cookie", COOKIE + "=" + sid + "; Path=/; HttpOnly");
    }

    private static Map<String, String> params(String raw) {
        Map<String, String> out = new HashMap<>();
        if (raw == null || raw.isEmpty()) return out;
        for (String pair : raw.split("&")) {
            // The split is at the first "=" only, so values may contain "="; a pair without "="
            // maps to "", and a repeated key keeps its last value.
            String[] kv = pair.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return out;
    }

    private static String esc(String s) {
        // "&" is replaced first, so the entities added by the later replacements are not escaped a
        // second time.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    private static String page(String title, String body) {
        // The title goes in as given; every caller in this class passes fixed text.
        return "<!DOCTYPE html><html><head><meta charset=\"UTF-8\"/><title>" + title + " | Opal</title></head><body>"
                + "<div id=\"content\">" + body + "</div></body></html>";
    }

    private static void html(HttpExchange ex, int status, String body) throws IOException {
        send(ex, status, "text/html; charset=UTF-8", body);
    }

    private static void send(HttpExchange ex, int status, String contentType, String body) throws IOException {
        // Content-Length is the UTF-8 byte count, not the character count, so non-ASCII text is
        // not cut short; Content-Type must be set before sendResponseHeaders sends the headers.
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}

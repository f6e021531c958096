/*
 * Signs in to the card website over HTTP, then scrapes card summaries and paged activity lists out
 * of the returned HTML with regular expressions. login must run first: it stores the credentials
 * whose card number each parsed card carries as its username, clears the shared cookie store, and
 * decides whether later fetches take the registered or the unregistered path. On the unregistered
 * path fetchCards must come before fetchActivities, because it caches the one index page that
 * activity parsing reads. matchGroups records each input as lastResponse and the request helpers
 * record lastUrl, and parse failures report both.
 */
package com.obrevex.opalsense.app.service;

import android.text.Html;
import android.text.TextUtils;

import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;

import com.google.common.collect.FluentIterable;

import lombok.SneakyThrows;

import okhttp3.JavaNetCookieJar;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.CookieManager;
import java.net.HttpCookie;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.MatchResult;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.DateTimeFormatterBuilder;
import org.json.JSONException;
import org.json.JSONObject;

public class OpalWebClient {
    private static final Logger LOG = LoggerFactory.getLogger("OpalDataProvider");

    /**
     * Holds every cookie the server sets; login clears it and transferCookiesToWebview copies from
     * it.
     */
    private CookieManager cookieManager;
    private OkHttpClient httpClient;

    public static final MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8");

    /**
     * Set by login before any validation and read by the parsers for each card's username, so
     * login must have been called before cards are parsed.
     */
    private Credentials credentials;
    /**
     * Volatile so that a stop() call made on another thread is seen by the fetchActivities loop;
     * set true when fetchActivities starts and cleared by stop() or a normal finish.
     */
    private volatile boolean fetching;
    /**
     * Last URL requested; lastResponse is the last text passed to matchGroups or the login post
     * reply, and both go into OpalParseException.
     */
    private String lastUrl;
    private String lastResponse;

    /**
     * Takes the value of credentials.isValid() in login; it chooses which index page fetchCards
     * reads and whether activities come from the cached page.
     */
    private boolean unregistered;
    private String loginError;
    private String unregisteredIndexPage; // unregistered cards have all information on index page

    private static DateTimeFormatter timeFormatter;

    static {
        // d/M/yyyy HH:mm in Sydney local time
        DateTimeFormatterBuilder formatBuilder = new DateTimeFormatterBuilder();
        // A minimum of one digit for day and month lets both single and double digit values parse;
        // the year must have exactly four digits, hour and minute two.
        formatBuilder.appendDayOfMonth(1).appendLiteral('/').appendMonthOfYear(1).appendLiteral('/').appendYear(4, 4)
                     .appendLiteral(' ').appendHourOfDay(2).appendLiteral(':').appendMinuteOfHour(2);
        timeFormatter = formatBuilder.toFormatter().withZone(DateTimeZone.forID("Australia/Sydney"));
    }

    /**
     * Matches either of two outage messages; login checks it on the login page and again when the
     * login reply is not JSON.
     */
    private static final Pattern unavailablePattern = Pattern.compile("(Opal\\.com\\.au\\s+is\\s+currently\\s+unavailable|We were unable to process your request please try again)", Pattern.DOTALL);
    private static final Pattern csrfTokenPattern = Pattern.compile("name=\"CSRFToken\" value=\"([^\"]*)", Pattern.DOTALL); // first match is our token
    /**
     * The card name row sits in an alternation with an empty branch after a lazy gap, so group 4
     * is filled only when that row comes straight after the balance row; otherwise the empty
     * branch matches and the group is null. The other lazy gaps let extra rows sit between the
     * captured ones.
     */
    private static final Pattern cardDetailsPattern
            = Pattern.compile(
            "<input id=\"cardIconName\" value=\"([^\"]+)\" type=\"hidden\"/><div id=\"card-details\"><table class=\"narrow\"><caption><span>([^<]+)</span></caption><thead><tr><th colspan=\"2\">Card details</th></tr></thead><tbody>.*?<tr><td[^>]*><strong>Opal card balance</strong></td><td[^>]*><strong>([^<]+)</strong></td></tr>.*?(?:<tr><td[^>]*>Opal card name</td><td[^>]*>([^<]+)</td></tr>|).*?<tr><td[^>]*>Opal account holder</td><td[^>]*>([^<]+)</td></tr>.*?<tr><td[^>]*>Opal Card number</td><td[^>]*>([^<]+)</td></tr>.*?<tr><td[^>]*>Card type</td><td[^>]*>([^<]+)</td></tr>.*?<tr><td[^>]*>Status</td><td[^>]*>([^<]+)</td></tr>.*?</tbody></table></div>", Pattern.DOTALL
    );
    /**
     * Used for unregistered cards; unlike cardDetailsPattern it needs the balance, card number and
     * status rows back to back with nothing between them.
     */
    private static final Pattern cardSummaryPattern
            = Pattern.compile("Card details</th></tr></thead><tbody><tr><td[^>]*><strong>Opal card balance</strong></td><td[^>]*><strong>([^<]+)</strong></td></tr><tr><td[^>]*>Opal Card number</td><td[^>]*>([^<]+)</td></tr><tr><td[^>]*>Status</td><td[^>]*>([^<]+)</td></tr></tbody></table></div>", Pattern.DOTALL);

    /**
     * Either this text or the next pattern's text on an activity page ends paging in
     * fetchActivityPage.
     */
    private static final Pattern noActivitiesPattern = Pattern.compile("no activities for the selected date", Pattern.DOTALL);
    private static final Pattern notLoggedInPattern = Pattern.compile("You are not logged into the Opal website", Pattern.DOTALL);
    /**
     * Groups are sequence, date-time, mode cell, location, journey number, product, then three money
     * columns read as delta, index and balance.
     */
    private static final Pattern activityRowPattern
            = Pattern.compile( "<tr><td>\\s*([0-9]+)\\s*</td><td class=\"date-time\">([<br/> a-zA-Z0-9:]+?)</td><td class=\"center\">(.*?)</td><td[^>]*>([^<]+)</td><td[^>]*>\\s*([0-9]*)\\s*</td><td[^>]*>([^<]*)</td><td[^>]*>\\s*([\\$0-9\\.\\-]*)\\s*</td><td[^>]*>\\s*([\\$0-9\\.\\-]*)\\s*</td><td[^>]*>\\s*([\\$0-9\\.\\-]*)\\s*</td></tr>", Pattern.DOTALL);
    /**
     * The lazy first group splits at the first " to ": "A to B to C" gives route "A" and station
     * "B to C"; a label without " to " gives no match.
     */
    private static final Pattern routePattern = Pattern.compile("(.+?) to (.+)", Pattern.DOTALL);
    /**
     * Only options inside the Active option group are seen, so card indices listed in any other
     * group are never fetched.
     */
    private static final Pattern cardSelectPattern = Pattern.compile("<select id=\"selectCardIndex\" name=\"cardIndex\"><optgroup label=\"Active\">(.+?)</optgroup>", Pattern.DOTALL);
    /**
     * Group 1 is the numeric card index used in later requests; group 2, the label, is not read.
     */
    private static final Pattern cardOptionPattern = Pattern.compile("<option[^>]*value=\"([0-9]+)\">([^<]+)</option>", Pattern.DOTALL);

    /**
     * The website's base address. The system property opalsense.site points the app at another
     * server, such as the stand-in on loopback.
     */
    public static String site() {
        // Read on every call, so changing the property affects later requests; the mobile login
        // addresses in login do not go through it.
        return System.getProperty("opalsense.site", "https://www.opal.com.au");
    }

    public OpalWebClient() {
        cookieManager = new CookieManager();

        OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        // Wrapping cookieManager in the jar is what keeps the login session across calls: cookies
        // from each response are sent with later requests.
        httpBuilder.cookieJar(new JavaNetCookieJar(cookieManager));
        // A timeout surfaces as an IOException, which httpGet and postForm pass on unchecked.
        httpBuilder.connectTimeout(15, TimeUnit.SECONDS);
        httpBuilder.readTimeout(20, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(50, TimeUnit.SECONDS);

        httpClient = httpBuilder.build();
    }

    // an IOException from the request is passed on unchecked
    @SneakyThrows
    protected String httpGet(String url) {
        LOG.debug("GET " + url);
        // Recorded before the call, so an OpalParseException built after a failed parse names the
        // page that was requested.
        lastUrl = url;
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.header("User-Agent", "Mozilla/5.0");
        reqBuilder.url(url);
        Request req = reqBuilder.build();
        Response r = httpClient.newCall(req).execute();
        LOG.debug(url + " " + r.code());
        // The body is returned whatever the status code; only the log shows the code. string()
        // reads the whole body into memory.
        return r.body().string();
    }

    protected String[] matchGroups(Pattern p, String input) {
        // Every input is kept as lastResponse, even when nothing matches, so a later
        // OpalParseException carries the text that failed; this includes short strings such as
        // activity labels.
        lastResponse = input;
        Matcher m = p.matcher(input);
        if (m.find()) {
            MatchResult mr = m.toMatchResult();
            // Slot 0 is the whole match and slot i holds group i; groups that took no part in the
            // match stay null. Returns null when there is no match.
            String[] out = new String[mr.groupCount() + 1];
            for (int i = 0; i <= mr.groupCount(); i++) {
                out[i] = mr.group(i);
            }
            return out;
        }
        return null;
    }

    protected String matchFirstGroup(Pattern p, String input) {
        String[] g = matchGroups(p, input);
        // Null for no match, for a pattern with no groups, or when group 1 did not take part.
        if (g != null && g.length >= 2) {
            return g[1];
        } else {
            return null;
        }
    }

    // an IOException from the request is passed on unchecked
    @SneakyThrows
    protected String postForm(String url, MediaType mediaType, String content) {
        // Unlike httpGet this neither logs nor records the body; login assigns lastResponse itself
        // after posting.
        lastUrl = url;
        RequestBody rqb = RequestBody.create(mediaType, content);
        Request.Builder reqBuilder = new Request.Builder();
        reqBuilder.header("User-Agent", "Mozilla/5.0");
        reqBuilder.url(url);
        reqBuilder.post(rqb);
        Request req = reqBuilder.build();
        Response r = httpClient.newCall(req).execute();
        return r.body().string();
    }

    /**
     * When unregistered is set, the single page at /unregistered/index is fetched and cached.
     * Otherwise the registered card list is read.
     */
    public Journey[] fetchCards() throws OpalParseException {
        if (unregistered) return fetchUnregisteredCards();
        else return fetchRegisteredCards();
    }

    private Journey[] fetchUnregisteredCards() throws OpalParseException {
        // Cached for fetchActivityPage, which parses activities from this same page instead of
        // requesting another.
        unregisteredIndexPage = httpGet(site() + "/unregistered/index");
        Journey j = parseUnregisteredCard(unregisteredIndexPage);
        return new Journey[]{j};
    }

    private Journey parseUnregisteredCard(String pageSource) throws OpalParseException {
        String[] m = matchGroups(cardSummaryPattern, pageSource);
        // lastResponse here is the index page just matched.
        if (m == null) throw new OpalParseException("Parsing error", lastResponse, lastUrl);

        Journey j = new Journey();
        // Opal card balance | Opal Card number | Status
        j.setBalance(new BigDecimal(m[1].replace("$", "").trim()));
        // Spaces are removed, so "1234 5678" becomes "12345678" and serves as both name and
        // number.
        String cardnum = m[2].replace(" ", "");
        j.setName(cardnum);
        j.setOwner("Unregistered");
        j.setNumber(cardnum);
        // Unregistered pages are checked for "Enabled", while parseCardStatus looks for "Active";
        // any other status text means inactive.
        j.setActive(m[3].equals("Enabled"));
        j.setCardType("unknown");
        j.setCardIndex(0); // This is not a multicard
        j.setUsername(credentials.getCardNumber());

        return j;
    }

    private Journey[] fetchRegisteredCards() throws OpalParseException {
        String pageSource = httpGet(site() + "/registered/index");
        // Keys are card indices; values stay null until filled below. The HashMap collapses a
        // repeated index and returns cards in its own iteration order, not the page's option
        // order.
        Map<Integer, Journey> outs = new HashMap<>();
        String[] m = matchGroups(cardSelectPattern, pageSource);
        // With no card selector, outs stays empty and the method returns an empty array with no
        // further requests.
        if (m != null) {
            Matcher m2 = cardOptionPattern.matcher(m[1]);
            while (m2.find()) {
                MatchResult mr = m2.toMatchResult();
                outs.put(Integer.parseInt(mr.group(1)), null);
            }
        }
        if (outs.size() == 1) { // no need to use the separate card status page - index has everything we need
            // With exactly one card the index page is parsed directly under that card's index; a
            // parse failure here propagates instead of becoming an error card.
            return new Journey[]{parseCardStatus((Integer) outs.keySet().toArray()[0], pageSource)};
        }
        // Each card needs its own status request; a failure on one becomes a placeholder Journey
        // carrying the message, so the other cards are still returned.
        for (Map.Entry<Integer, Journey> card : outs.entrySet()) {
            try {
                card.setValue(fetchCardStatus(card.getKey()));
            } catch (Exception e) {
                LOG.error("A card in the multi-card set had an error", e);
                Journey jerr = new Journey();
                jerr.setName("card#" + card.getKey() + " - Error");
                jerr.setError(e.getMessage());
                jerr.setCardIndex(card.getKey());
                jerr.setUsername(credentials.getCardNumber());
                card.setValue(jerr);
            }
        }
        return outs.values().toArray(new Journey[0]);
    }

    private Journey fetchCardStatus(int cardIdx) throws OpalParseException {
        // The _ parameter is the current time in whole seconds, so successive request URLs differ.
        String url = site() + "/registered/dashboard-card-status?cardIndex=" + cardIdx + "&_=" + (System.currentTimeMillis()/1000);
        String pageSource = httpGet(url);
        return parseCardStatus(cardIdx, pageSource);
    }

    private Journey parseCardStatus(int cardIdx, String pageSource) throws OpalParseException {
        // matchGroups overwrites lastResponse with this page, so the exception below carries it.
        String[] m = matchGroups(cardDetailsPattern, pageSource);
        if (m == null) {
            LOG.warn("Parsing error on card {} page source: {}", cardIdx, pageSource);
            throw new OpalParseException("Parsing error on card " + cardIdx, lastResponse, lastUrl);
        }
        Journey j = new Journey();
        // icon name | caption | balance | card name | account holder | card number | card type | status
        j.setBalance(new BigDecimal(m[3].replace("$", "").trim()));
        // Group 4 is null when the card name row was not captured; TextUtils.isEmpty treats null
        // and "" alike, so the name falls back to the card number. Html.fromHtml decodes entities
        // such as &amp;.
        if (!TextUtils.isEmpty(m[4])) {
            j.setName(Html.fromHtml(m[4]).toString());
        } else {
            j.setName(Html.fromHtml(m[6]).toString());
        }
        j.setOwner(Html.fromHtml(m[5]).toString());
        j.setNumber(m[6].replace(" ", ""));
        j.setActive(m[8].equals("Active"));

        // The type comes from the hidden icon name, not the Card type row; checks run in order, so
        // a name containing both "adult" and "child" counts as adult.
        if (m[1].indexOf("adult") != -1) {
            j.setCardType("adult");
        } else if (m[1].indexOf("child") != -1) {
            j.setCardType("child");
        } else if (m[1].indexOf("pensioner") != -1) {
            j.setCardType("pensioner");
        } else if (m[1].indexOf("concession") != -1) {
            j.setCardType("concession");
        } else {
            j.setCardType("unknown");
        }

        j.setCardIndex(cardIdx);
        j.setUsername(credentials.getCardNumber());

        return j;
    }

    /**
     * Collects transactions page by page from page 1 until a page adds nothing, stop() is called,
     * or a threshold ends it. synThres (when non-zero) and timeThres (when non-null) are checked
     * only against the newest page's transactions, and each hit uses up one of synThresRemainder's
     * extra pages before the loop breaks. Example: remainder 1 and page 1 holds a sequence at or
     * below synThres, so remainder becomes 0 and page 2 is fetched; if page 2 also hits, the loop
     * stops with pages 1 and 2 in the list.
     */
    public List<Transaction> fetchActivities(final int cardIdx, int synThres, DateTime timeThres, int synThresRemainder, PageListener pl) throws IOException {
        List<Transaction> trans = new ArrayList<>();
        int pageIdx = 1;
        fetching = true;
        // Page 1 is reported before its request; each later call reports the next index before the
        // threshold checks, so the last index reported may never be requested.
        if (pl != null) pl.onPageFetched(1);
        int svPos = 0; // start of the transactions added by the latest page

        while (fetchActivityPage(cardIdx, pageIdx, trans)) {
            pageIdx++;
            // The pages read so far are returned at once.
            if (!fetching) return trans;
            if (pl != null) pl.onPageFetched(pageIdx);
            if (synThres != 0 && FluentIterable.from(trans).skip(svPos).firstMatch(t -> t.getSequence() <= synThres).isPresent()) {
                if (synThresRemainder > 0) synThresRemainder--;
                else break;
            }
            // One page can hit both checks and so use two units of synThresRemainder.
            if (timeThres != null && FluentIterable.from(trans).skip(svPos).firstMatch(t -> t.getTime().isBefore(timeThres)).isPresent()) {
                if (synThresRemainder > 0) synThresRemainder--;
                else break;
            }
            svPos = trans.size(); // continue filtering from this position next time
        }

        fetching = false;
        return trans;
    }

    // returns true if there may be additional pages
    private boolean fetchActivityPage(int cardIdx, int pageIdx, List<Transaction> trans) throws IOException {
        String pageBody;
        long now = System.currentTimeMillis()/1000;
        try {
            if (unregistered) {
                // No request on the unregistered path; the page cached by fetchCards is reparsed,
                // so fetchCards must have run first.
                pageBody = unregisteredIndexPage;
            } else {
                String url = site() + "/registered/opal-card-transactions/opal-card-activities-list?AMonth=-1&AYear=-1&cardIndex=" + cardIdx + "&pageIndex=" + pageIdx + "&_=" + now;
                pageBody = httpGet(url);
            }

            // A notice of no activities or of a lost session ends paging without an error, keeping
            // whatever was collected.
            if (matchGroups(noActivitiesPattern, pageBody) != null) {
                return false;
            } else if (matchGroups(notLoggedInPattern, pageBody) != null) {
                LOG.info("getDataFromPage logged out");
                return false;
            }

            boolean anyAdded = parseActivities(trans, pageBody);
            // The unregistered page holds everything, so it is read once and paging stops even
            // when rows were added.
            return anyAdded && !unregistered; // may be more if at least one was added
        } catch (Exception e) {
            // only request failures are logged here; everything is rethrown as is
            if (e instanceof IOException) {
                LOG.error("Error occurred getting data from page", e);
            }
            throw e;
        }
    }

    /**
     * Adds one Transaction per matching table row in page order and reports whether any row
     * matched.
     */
    private boolean parseActivities(List<Transaction> trans, String pageSource) {
        Matcher m2 = activityRowPattern.matcher(pageSource);
        boolean anyAdded = false;
        while (m2.find()) {
            MatchResult mr2 = m2.toMatchResult();
            Transaction t = new Transaction();
            t.setSequence(Integer.parseInt(mr2.group(1)));
            // The first three characters of the date-time cell are dropped and each <br/> becomes
            // a space before parsing in Sydney local time; a cell that does not fit the format
            // throws IllegalArgumentException.
            t.setTime(DateTime.parse(mr2.group(2).substring(3).replace("<br/>", " ").trim(), timeFormatter));
            String pos = Html.fromHtml(mr2.group(4)).toString();
            t.setLabel(pos);
            String kind = mr2.group(3);

            // This call replaces lastResponse with the label.
            String[] routeStation = matchGroups(routePattern, pos);

            // The mode cell is searched in this order; a train row whose label ends in " LR" or
            // contains " LR to " counts as light rail. If no word matches, kind stays unset.
            if (kind.indexOf("train") != -1) { // special casing for combined station
                if (t.getLabel() != null && (t.getLabel().endsWith(" LR") || t.getLabel().contains(" LR to "))) {
                    t.setKind("light rail");
                } else {
                    t.setKind("train");
                }
            } else if (kind.indexOf("LR") != -1) {
                t.setKind("light rail");
            } else if (kind.indexOf("bus") != -1) {
                t.setKind("bus");
            } else if (kind.indexOf("ferry") != -1) {
                t.setKind("ferry");
            } else if (kind.indexOf("pay") != -1) {
                t.setKind("pay");
            }
            if (routeStation != null) {
                t.setRoute(routeStation[1]);
                t.setStation(routeStation[2]);
            }
            // Checks are case-insensitive; a label can set refund, pending, both or neither.
            if (pos.toLowerCase().indexOf("no tap off") != -1) t.setRefund(true);
            if (pos.toLowerCase().indexOf("no tap on") != -1) t.setPending(true);

            // Journey number, product and money cells may be empty; an empty numeric cell leaves
            // its field unset.
            if (mr2.group(5).length() > 0) {
                t.setJourneyNumber(Integer.parseInt(mr2.group(5)));
            }
            t.setProduct(mr2.group(6));
            if (mr2.group(7).length() > 0) {
                // Amounts become cents: "$-3.45" loses the $ and gives -3.45 × 100 = -345.
                // Rounding matters because 0.29 × 100 is 28.999999999999996 as a double, which a
                // plain cast would cut to 28.
                t.setDelta((int) Math.round(Double.parseDouble(mr2.group(7).replace("$", ""))*100));
            }
            if (mr2.group(8).length() > 0) {
                t.setIndex((int) Math.round(Double.parseDouble(mr2.group(8).replace("$", ""))*100));
            }
            if (mr2.group(9).length() > 0) {
                t.setBalanceCents((int) Math.round(Double.parseDouble(mr2.group(9).replace("$", ""))*100));
            }
            trans.add(t);
            anyAdded = true;
        }
        return anyAdded;
    }

    public boolean isUnregistered() {
        return unregistered;
    }

    public boolean login(Credentials credentials) throws Exception {
        return login(credentials, false);
    }

    public boolean login(Credentials credentials, boolean mobile) throws Exception {
        // Stored before checking, so a null or incomplete set still replaces the previous
        // credentials.
        this.credentials = credentials;
        loginError = null;
        // A missing card number or PIN fails without any request, with loginError set for display.
        if (credentials == null || TextUtils.isEmpty(credentials.getCardNumber()) || TextUtils.isEmpty(credentials.getPin())) {
            LOG.info("No credentials setup!");
            loginError = "Please enter your username and password";
            return false;
        }

        // This flag picks the login form below and the fetch paths used afterwards.
        unregistered = credentials.isValid();

        // Clearing the store first means no cookie from an earlier session is sent with the login
        // page request.
        cookieManager.getCookieStore().removeAll(); // reset any cookies to play it safe

        // The page fetched here must hold either the outage text or a CSRF token; the token is
        // sent back with the credentials.
        String page = httpGet(mobile ? "https://m.opal.com.au/" : site() + "/login/forgotten-index?mobile_redirect=true");

        String[] unavailable = matchGroups(unavailablePattern, page);
        if (unavailable != null) {
            throw new Exception("Opal.com.au is unavailable. Please try again later.");
        }

        // An empty token value counts as missing.
        String csrfToken = matchFirstGroup(csrfTokenPattern, page);
        if (TextUtils.isEmpty(csrfToken)) {
            LOG.info("No CSRF token!");
            throw new Exception("Unexpected web page. No CSRF token.");
        }

        if (!mobile) {
            // With mobile false and unregistered set, login always throws.
            if (unregistered) {
                throw new Exception("Sorry, due to the requirement of CAPTCHA on the Opal website, Opal Sense no longer supports unregistered cards. Please register your card with Opal and change to enter your Username and Password to continue using Opal Sense.");
            } else {
                String url = site() + "/login/registeredUserUsernameAndPasswordLogin";
                String postBody = "h_username=" + URLEncoder.encode(credentials.getCardNumber(), "UTF-8")
                        + "&h_password=" + URLEncoder.encode(credentials.getPin(), "UTF-8")
                        + "&attempt=&CSRFToken=" + URLEncoder.encode(csrfToken, "UTF-8");
                // postForm does not set lastResponse, so it is set here for the JSON error path
                // below.
                page = lastResponse = postForm(url, formMediaType, postBody);
                JSONObject jsonResult;
                try {
                    // getString and getBoolean throw JSONException when a key is missing or the
                    // reply is not JSON, which lands in the catch below. Any of the three flags
                    // being true means a rejected login with the server's message.
                    jsonResult = new JSONObject(page);
                    String message = jsonResult.getString("errorMessage");
                    if (jsonResult.getBoolean("failedLoginAttempt")
                            || jsonResult.getBoolean("validationFailure")
                            || jsonResult.getBoolean("accountBlocked")) {
                        LOG.warn("Opal web login failed: {}", message);
                        loginError = message;
                        return false;
                    }
                } catch (JSONException e) {
                    LOG.error("Cannot parse JSON", e);
                    // A non-JSON reply is checked for the outage text before being reported as a
                    // parse failure.
                    String[] unavailable2 = matchGroups(unavailablePattern, lastResponse);
                    if (unavailable2 != null) {
                        throw new Exception("Opal.com.au is unavailable. Please try again later.");
                    } else {
                        throw new OpalParseException("JSON parsing failed", lastResponse, lastUrl);
                    }
                }
            }
        } else {
            if (unregistered) {
                String url = "https://m.opal.com.au/enterSecurityNumber/login_submit_security_number";
                String postBody = "login_cardNumber=" + URLEncoder.encode(credentials.getCardNumber(), "UTF-8")
                        + "&login_ssn=" + URLEncoder.encode(credentials.getPin(), "UTF-8")
                        + "&CSRFToken=" + URLEncoder.encode(csrfToken, "UTF-8");
                // The mobile forms return HTML; the reply counts as success unless it contains the
                // known mismatch text.
                page = postForm(url, formMediaType, postBody);
                String error = "The Opal card number or security number you have entered does not match our records";
                if (page.indexOf(error) != -1) {
                    LOG.warn("Opal web login failed: {}", error);
                    loginError = error;
                    return false;
                }
            } else {
                String url = "https://m.opal.com.au/login_processor";
                String postBody = "login_username=" + URLEncoder.encode(credentials.getCardNumber(), "UTF-8")
                        + "&login_password=" + URLEncoder.encode(credentials.getPin(), "UTF-8")
                        + "&CSRFToken=" + URLEncoder.encode(csrfToken, "UTF-8");
                page = postForm(url, formMediaType, postBody);
                String error = "The username or password you have entered does not match our records";
                if (page.indexOf(error) != -1) {
                    LOG.warn("Opal web login failed: {}", error);
                    loginError = error;
                    return false;
                }
            }
        }

        // True means no failure was recognised in the reply; it does not check that a session
        // exists.
        return true;
    }

    public String getLoginError() {
        return loginError;
    }

    /**
     * Copies each stored cookie into the WebView store as its text form plus its domain and path,
     * keyed by an http address built from the cookie's domain, so a WebView opened afterwards
     * shares the login session.
     */
    public void transferCookiesToWebview(android.webkit.CookieManager cm) {
        for (HttpCookie cookie : cookieManager.getCookieStore().getCookies()) {
            StringBuilder sb = new StringBuilder(cookie.toString());
            sb.append("; domain=").append(cookie.getDomain());
            sb.append("; path=").append(cookie.getPath());
            String sbs = sb.toString();
            LOG.trace("transferCookiesToWebview " + sbs);
            cm.setCookie("http://" + cookie.getDomain(), sbs);
        }
    }

    /**
     * Only ends paging in fetchActivities after its current page; a request in flight is not
     * cancelled.
     */
    public void stop() {
        fetching = false;
    }

    public interface PageListener {
        /**
         * Called from fetchActivities on the thread running the fetch.
         */
        void onPageFetched(int pageIndex);
    }

    /**
     * An inner class, so each instance holds a reference to the OpalWebClient that created it; it
     * keeps the failing page text and URL for diagnostics.
     */
    public class OpalParseException extends Exception {
        private String pageSource;
        private String url;

        public OpalParseException(String message, String pageSource, String url) {
            super(message);
            this.pageSource = pageSource;
            this.url = url;
        }

        public String getPageSource() {
            return pageSource;
        }

        public String getUrl() {
            return url;
        }
    }
}

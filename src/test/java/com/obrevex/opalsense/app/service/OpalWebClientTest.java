/*
 * Exercises the Opal web client against the site served by SiteRule: login and its failures,
 * reading cards from the dashboard or index page, and paging through activity rows with
 * thresholds, grace pages and stop. The Client subclass lets each request reach the site, then
 * swaps in fixed HTML for URLs that match a key. A test can therefore inject a broken, empty or
 * unusual page at one step while login and the rest of the flow run as usual. details, row and
 * trip build that HTML, and expected times are compared as instants in Australia/Sydney.
 */
package com.obrevex.opalsense.app.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.Transaction;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.json.JSONException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OpalWebClientTest {
    @Rule
    public SiteRule site = new SiteRule();

    /** Sends every request to the stand-in, then answers with the first page whose key the URL contains. */
    static class Client extends OpalWebClient {
        /**
         * When two keys match one URL the one put first wins; a later put with an existing key
         * replaces its page but keeps its place.
         */
        final Map<String, String> pages = new LinkedHashMap<>();
        /**
         * Every URL requested, overridden or not, in order; tests read it to prove that a request
         * was or was not made.
         */
        final List<String> urls = new ArrayList<>();

        @Override
        protected String httpGet(String url) {
            // The site's session state moves on even when its reply is replaced.
            return answer(url, super.httpGet(url));
        }

        @Override
        protected String postForm(String url, MediaType type, String body) {
            return answer(url, super.postForm(url, type, body));
        }

        private String answer(String url, String real) {
            urls.add(url);
            for (Map.Entry<String, String> e : pages.entrySet()) {
                if (url.contains(e.getKey())) return e.getValue();
            }
            return real;
        }
    }

    private final Client client = new Client();

    /**
     * The username goes in the card number field and the password in the PIN field.
     */
    private static Credentials creds(String user, String password) {
        Credentials c = new Credentials();
        c.setCardNumber(user);
        c.setPin(password);
        return c;
    }

    /**
     * icon is the value of the hidden cardIconName input, which selects the card type; nameRow is
     * inserted after the balance row and may be empty, leaving the card without a name.
     */
    private static String details(String icon, String nameRow) {
        return "<input id=\"cardIconName\" value=\"" + icon + "\" type=\"hidden\"/><div id=\"card-details\"><table class=\"narrow\">"
                + "<caption><span>c</span></caption><thead><tr><th colspan=\"2\">Card details</th></tr></thead><tbody>"
                + "<tr><td><strong>Opal card balance</strong></td><td><strong>$12.34</strong></td></tr>" + nameRow
                + "<tr><td>Opal account holder</td><td>Sam</td></tr><tr><td>Opal Card number</td><td>3085 2200 1111 2222</td></tr>"
                + "<tr><td>Card type</td><td>T</td></tr><tr><td>Status</td><td>Active</td></tr></tbody></table></div>";
    }

    /**
     * Columns in order: sequence, weekday and day/month/year time, mode as image alt text,
     * location, journey 3, product, fare, a $0.00 discount and the amount.
     */
    private static String row(int seq, String date, String mode, String location, String fare, String amount) {
        return "<tr><td>" + seq + "</td><td class=\"date-time\">Mon<br/>" + date + "</td><td class=\"center\"><img alt=\"" + mode
                + "\"/></td><td>" + location + "</td><td>3</td><td>Opal</td><td>" + fare + "</td><td>$0.00</td><td>" + amount + "</td></tr>";
    }

    /**
     * A $1.00 bus trip at 08:15 on the given day of February 2025.
     */
    private static String trip(int seq, int day) {
        return row(seq, day + "/2/2025 08:15", "bus", "A to B", "$1.00", "-$1.00");
    }

    /**
     * sydney(16) is 16 February 2025 08:15 Sydney time, the instant expected from a row dated
     * "16/2/2025 08:15".
     */
    private static DateTime sydney(int day) {
        return new DateTime(2025, 2, day, 8, 15, DateTimeZone.forID("Australia/Sydney"));
    }

    /** Sets a flag on the data file or on its account. */
    private void setFlag(boolean onAccount, String key) throws Exception {
        site.editData(json -> {
            try {
                (onAccount ? json.getJSONArray("accounts").getJSONObject(0) : json).put(key, true);
            } catch (JSONException e) {
                // Any JSON error in the edit fails the test.
                throw new AssertionError(e);
            }
        });
    }

    private List<Integer> sequences(List<Transaction> trans) {
        List<Integer> out = new ArrayList<>();
        for (Transaction t : trans) out.add(t.getSequence());
        return out;
    }

    /** Pages 1 to 4 hold one trip each: seq 40 on 20/2, 30 on 15/2, 20 on 10/2, 10 on 5/2; page 5 has none. */
    private void fourPages() throws Exception {
        // Login runs against the site and only activity pages are replaced; keys end with & so
        // pageIndex=1& cannot match pageIndex=10 or above.
        assertTrue(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        client.pages.put("pageIndex=1&", trip(40, 20));
        client.pages.put("pageIndex=2&", trip(30, 15));
        client.pages.put("pageIndex=3&", trip(20, 10));
        client.pages.put("pageIndex=4&", trip(10, 5));
        client.pages.put("pageIndex=5&", "There are no activities for the selected date range.");
    }

    @Test
    public void loginFetchCardsAndActivitiesPageThroughTheSite() throws Exception {
        assertTrue(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        assertNull(client.getLoginError());
        Journey[] cards = client.fetchCards();
        assertEquals(2, cards.length);
        // Sorted by card index so that nothing rests on the order fetchCards returns.
        Arrays.sort(cards, (a, b) -> a.getCardIndex() - b.getCardIndex());
        assertEquals("Work card", cards[0].getName());
        assertEquals("3085220012345678", cards[0].getNumber());
        assertEquals("adult", cards[0].getCardType());
        assertEquals(new BigDecimal("23.45"), cards[0].getBalance());
        assertTrue(cards[0].isActive());
        // The second card has no name of its own, so its spaced number serves as the name.
        assertEquals("3085 2200 8765 4321", cards[1].getName());
        assertEquals("3085220087654321", cards[1].getNumber());
        assertEquals("concession", cards[1].getCardType());
        assertEquals(1, cards[1].getCardIndex());

        List<Integer> pages = new ArrayList<>();
        // Arguments are card index, sequence threshold, date threshold, grace pages and a callback
        // given each page number; with zeros and null every page is read.
        List<Transaction> work = client.fetchActivities(0, 0, null, 0, pages::add);
        // Newest first: the work card's 12 rows span pages 1 to 3.
        assertEquals(Arrays.asList(12, 11, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1), sequences(work));
        assertEquals(Arrays.asList(1, 2, 3), pages);
        // Card 1 holds 6 rows; a null callback is accepted.
        assertEquals(Arrays.asList(6, 5, 4, 3, 2, 1), sequences(client.fetchActivities(1, 0, null, 0, null)));
    }

    @Test
    public void oneIndexCardIsReadFromIndexWithNameOrNumberAndTypeFromIcon() throws Exception {
        assertTrue(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        // A select with one option makes the client read the card from the index page; the option
        // value 3 becomes the card index.
        String select = "<select id=\"selectCardIndex\" name=\"cardIndex\"><optgroup label=\"Active\"><option value=\"3\">c</option></optgroup>";
        String[][] cases = {{"opal-card-adult", "adult"}, {"opal-card-child", "child"}, {"opal-card-pensioner", "pensioner"},
                {"opal-card-concession", "concession"}, {"opal-card-senior", "unknown"}};
        for (String[] c : cases) {
            // The &amp; entity in the name is decoded in the result.
            client.pages.put("/registered/index", select + details(c[0], "<tr><td>Opal card name</td><td>Kids &amp; Co</td></tr>"));
            Journey[] cards = client.fetchCards();
            assertEquals(1, cards.length);
            assertEquals(c[1], cards[0].getCardType());
            assertEquals("Kids & Co", cards[0].getName());
        }
        // With no name row and the option under a Blocked group, the card is named by its spaced
        // number and marked inactive.
        client.pages.put("/registered/index", select + details("opal-card-adult", "").replace("Active", "Blocked"));
        Journey card = client.fetchCards()[0];
        assertEquals("3085 2200 1111 2222", card.getName());
        assertEquals("3085220011112222", card.getNumber());
        assertEquals(new BigDecimal("12.34"), card.getBalance());
        assertEquals("Sam", card.getOwner());
        assertFalse(card.isActive());
        assertEquals(3, card.getCardIndex());
        assertEquals(SiteRule.USER, card.getUsername());
        // A single card is read from the index page alone, never from the per-card status page.
        for (String url : client.urls) assertFalse(url, url.contains("dashboard-card-status"));
    }

    @Test
    public void failingCardOfSeveralBecomesErrorPlaceholderAndOthersStillCome() throws Exception {
        assertTrue(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        // Only card 0's status page is broken; card 1's is served as usual.
        client.pages.put("dashboard-card-status?cardIndex=0&", "<html>broken</html>");
        Journey[] cards = client.fetchCards();
        Arrays.sort(cards, (a, b) -> a.getCardIndex() - b.getCardIndex());
        assertEquals(2, cards.length);
        // The failed card keeps its index and username but gets a generated name and an error
        // text, so the whole fetch does not fail.
        assertEquals("card#0 - Error", cards[0].getName());
        assertEquals("Parsing error on card 0", cards[0].getError());
        assertEquals(SiteRule.USER, cards[0].getUsername());
        assertEquals("3085220087654321", cards[1].getNumber());
    }

    @Test
    public void activityRowsGiveKindNoTapFlagsCentsRouteAndTime() throws Exception {
        assertTrue(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        // Each row checks one rule; the first row's fare and amount become 435 and -210 cents.
        client.pages.put("pageIndex=1&", row(9, "3/2/2025 08:15", "train", "A to B to C", "$4.35", "-$2.10")
                + row(8, "3/2/2025 09:00", "train", "Central Chalmers Street LR to Pyrmont Bay", "", "")
                + row(7, "3/2/2025 09:00", "train", "Pyrmont Bay LR", "", "")
                + row(6, "3/2/2025 09:00", "LR", "X to Y", "", "")
                + row(5, "3/2/2025 09:00", "bus", "Redfern to No Tap Off", "", "")
                + row(4, "3/2/2025 09:00", "ferry", "no tap on to Manly", "", "")
                + row(3, "3/2/2025 09:00", "pay", "Top up", "", ""));
        // Page 2 ends paging after page 1.
        client.pages.put("pageIndex=2&", "There are no activities for the selected date range.");
        List<Transaction> t = client.fetchActivities(0, 0, null, 0, null);
        assertEquals(7, t.size());
        assertEquals("train", t.get(0).getKind());
        // Location "A to B to C" is split at its first " to ": route A, station "B to C".
        assertEquals("A", t.get(0).getRoute());
        assertEquals("B to C", t.get(0).getStation());
        assertEquals(435, t.get(0).getDelta());
        assertEquals(-210, t.get(0).getBalanceCents());
        assertEquals(3, t.get(0).getJourneyNumber());
        assertEquals("Opal", t.get(0).getProduct());
        // "3/2/2025 08:15" is read day first, in Sydney time.
        assertEquals(sydney(3).getMillis(), t.get(0).getTime().getMillis());
        // Rows 8 and 7 have a train icon but LR stop names, and row 6 has the LR icon; all three
        // count as light rail.
        assertEquals("light rail", t.get(1).getKind());
        assertEquals("light rail", t.get(2).getKind());
        // A location without " to " gives no route.
        assertNull(t.get(2).getRoute());
        assertEquals("light rail", t.get(3).getKind());
        assertEquals("bus", t.get(4).getKind());
        // "No Tap Off" marks a refund and "no tap on" a pending trip, never both.
        assertTrue(t.get(4).isRefund());
        assertFalse(t.get(4).isPending());
        assertEquals("ferry", t.get(5).getKind());
        assertTrue(t.get(5).isPending());
        assertFalse(t.get(5).isRefund());
        assertEquals("pay", t.get(6).getKind());
    }

    @Test
    public void noActivitiesOrLoggedOutPageEndsPagingWithoutItsRows() throws Exception {
        fourPages();
        // The trip after the end-of-results text on page 2 is not returned, and paging stops
        // there.
        client.pages.put("pageIndex=2&", "There are no activities for the selected date range." + trip(30, 15));
        assertEquals(Arrays.asList(40), sequences(client.fetchActivities(0, 0, null, 0, null)));
        // The logged-out text ends paging the same way.
        client.pages.put("pageIndex=2&", "You are not logged into the Opal website." + trip(30, 15));
        assertEquals(Arrays.asList(40), sequences(client.fetchActivities(0, 0, null, 0, null)));
    }

    @Test
    public void thresholdsStopAfterThePageThatReachesThemPlusGracePages() throws Exception {
        fourPages();
        assertEquals(Arrays.asList(40, 30, 20, 10), sequences(client.fetchActivities(0, 0, null, 0, null)));
        // Threshold 30 is reached by seq 30 on page 2, so paging stops after page 2; one grace
        // page adds page 3.
        assertEquals(Arrays.asList(40, 30), sequences(client.fetchActivities(0, 30, null, 0, null)));
        assertEquals(Arrays.asList(40, 30, 20), sequences(client.fetchActivities(0, 30, null, 1, null)));
        // Date threshold 16/2 is passed by the 15/2 trip on page 2, giving the same results as the
        // sequence cases.
        assertEquals(Arrays.asList(40, 30), sequences(client.fetchActivities(0, 0, sydney(16), 0, null)));
        assertEquals(Arrays.asList(40, 30, 20), sequences(client.fetchActivities(0, 0, sydney(16), 1, null)));
        // both thresholds hit on page 2 use up one grace page each
        assertEquals(Arrays.asList(40, 30), sequences(client.fetchActivities(0, 30, sydney(16), 1, null)));
    }

    @Test
    public void stopFromAnotherThreadReturnsThePagesFetchedSoFar() throws Exception {
        fourPages();
        // The callback runs on the fetching thread after a page; joining the stopper makes sure
        // stop has returned before fetching goes on.
        List<Transaction> t = client.fetchActivities(0, 0, null, 0, page -> {
            if (page == 2) {
                Thread stopper = new Thread(client::stop);
                stopper.start();
                try {
                    stopper.join();
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
        });
        // Page 2's rows are kept and no later page is read.
        assertEquals(Arrays.asList(40, 30), sequences(t));
    }

    @Test
    public void refusedOrBlockedLoginReturnsFalseWithTheSiteMessage() throws Exception {
        // A wrong password returns false and exposes the site's message through getLoginError.
        assertFalse(client.login(creds(SiteRule.USER, "wrong")));
        assertEquals("The username or password you have entered does not match our records", client.getLoginError());
        // The blocked flag on the account makes the site refuse even correct credentials.
        setFlag(true, "blocked");
        assertFalse(client.login(creds(SiteRule.USER, SiteRule.PASSWORD)));
        assertEquals("Your Opal account has been blocked. Please contact Opal Customer Care.", client.getLoginError());
    }

    @Test
    public void missingCredentialsFailWithoutAnyRequest() throws Exception {
        // A null login or an empty password is rejected before any request is made.
        assertFalse(client.login(null));
        assertEquals("Please enter your username and password", client.getLoginError());
        assertFalse(client.login(creds(SiteRule.USER, "")));
        assertEquals("Please enter your username and password", client.getLoginError());
        assertTrue(client.urls.isEmpty());
    }

    @Test
    public void cardNumberCredentialsOnDesktopThrowTheCaptchaMessage() throws Exception {
        try {
            // A 16-digit card number as username makes login throw instead of returning false, and
            // leaves the client marked unregistered.
            client.login(creds("3085220012345678", "1234"));
            fail();
        } catch (Exception e) {
            assertTrue(e.getMessage(), e.getMessage().startsWith("Sorry, due to the requirement of CAPTCHA"));
        }
        assertTrue(client.isUnregistered());
    }

    /**
     * The exception message must match exactly.
     */
    private void assertLoginThrows(String message) {
        try {
            client.login(creds(SiteRule.USER, SiteRule.PASSWORD));
            fail();
        } catch (Exception e) {
            assertEquals(message, e.getMessage());
        }
    }

    @Test
    public void loginPageOutageOrMissingTokenThrows() throws Exception {
        String unavailable = "Opal.com.au is unavailable. Please try again later.";
        // Flag on the data root; login then throws the outage message.
        setFlag(false, "unavailable");
        assertLoginThrows(unavailable);
        // This page replaces the forgotten-index reply; its error text counts as an outage even
        // with a CSRF token present.
        client.pages.put("/login/forgotten-index", "We were unable to process your request please try again <input name=\"CSRFToken\" value=\"t\"/>");
        assertLoginThrows(unavailable);
        // A page with neither the error text nor a token fails on the missing token.
        client.pages.put("/login/forgotten-index", "<html>Log in</html>");
        assertLoginThrows("Unexpected web page. No CSRF token.");
    }

    @Test
    public void unparsableLoginReplyThrowsParseExceptionWithPageUnlessOutage() throws Exception {
        // An unrecognised reply to the login POST throws OpalParseException carrying that page and
        // the full login URL.
        client.pages.put("UsernameAndPasswordLogin", "<html>Oops</html>");
        try {
            client.login(creds(SiteRule.USER, SiteRule.PASSWORD));
            fail();
        } catch (OpalWebClient.OpalParseException e) {
            assertEquals("<html>Oops</html>", e.getPageSource());
            assertEquals(site.site.url() + "/login/registeredUserUsernameAndPasswordLogin", e.getUrl());
        }
        // A reply reporting an outage throws the outage message instead of a parse exception.
        client.pages.put("UsernameAndPasswordLogin", "<p>Opal.com.au is currently unavailable.</p>");
        assertLoginThrows("Opal.com.au is unavailable. Please try again later.");
    }
}

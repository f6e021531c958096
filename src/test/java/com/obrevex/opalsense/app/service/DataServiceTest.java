/*
 * Runs refreshes of the DataService against SiteRule's test site and checks the stored cards and
 * trips and the bus events, in order. It covers a first refresh, a later incremental refresh and a
 * full refresh, how far back a first refresh pages, a refused stored login, and the weekly fare
 * summary worked out from a fixed list of trips. Events registers on the bus before a refresh
 * starts and records each status and card event as a short string.
 */
package com.obrevex.opalsense.app.service;

import static org.junit.Assert.*;

import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.model.*;
import com.squareup.otto.Subscribe;

import java.util.*;
import java.util.stream.Collectors;

import org.joda.time.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class DataServiceTest {
    private static final String WORK = "3085220012345678";
    private static final String CONCESSION = "3085220087654321";

    @Rule public SiteRule site = new SiteRule();

    /** Records the status and card events the refresh posts on the bus. */
    public static class Events {
        final List<String> seen = new ArrayList<>();

        /**
         * Everything delivered while registering is cleared, so seen holds only events from the
         * refresh that follows.
         */
        Events() {
            data();
            SiteRule.app().getBus().register(this);
            seen.clear();
        }

        @Subscribe
        public void status(ServiceError e) {
            seen.add("status " + e.getErrorCode() + (e.getMessage() == null ? "" : " " + e.getMessage()));
        }

        @Subscribe
        public void cards(JourneyGroup g) {
            seen.add("card " + Arrays.stream(g.getJourneys()).map(Journey::getNumber).collect(Collectors.joining(",")));
        }
    }

    private static JSONObject trip(int seq, int daysAgo, String time) throws Exception {
        // %1$d reuses the seq for the location, so trip 13 is at "Stop 13".
        return new JSONObject(String.format("{seq:%d,daysAgo:%d,time:'%s',mode:'bus',location:'Stop %1$d',journey:1,amount:'-$1.00'}", seq, daysAgo, time));
    }

    private static DataService data() {
        return SiteRule.app().getDataService();
    }

    private static List<Transaction> stored(String number) {
        // get() throws if no stored card has that number.
        return data().loadTrips(data().loadCards().stream().filter(c -> c.getNumber().equals(number)).findFirst().get().getId());
    }

    /** Stored trips of the work card as "seq:location", newest first. */
    private static String workTrips() {
        return stored(WORK).stream().map(t -> t.getSequence() + ":" + t.getLabel()).collect(Collectors.joining(" "));
    }

    @Test
    public void refreshStoresCardsAndTripsAndPostsStatusAndCardEvents() {
        Events events = new Events();
        SiteRule.logInAndRefresh();

        // Code 2 starts the refresh, each card is posted twice as it is stored, and code 1 ends
        // it.
        assertEquals(Arrays.asList("status 2", "card " + WORK, "card " + WORK, "card " + CONCESSION, "card " + CONCESSION, "status 1"), events.seen);
        Journey work = data().loadCards().stream().filter(c -> c.getNumber().equals(WORK)).findFirst().get();
        assertEquals("Work card 23.45 adult", work.getName() + " " + work.getBalance() + " " + work.getCardType());
        assertEquals(12, stored(WORK).size());
        assertEquals(6, stored(CONCESSION).size());
        Transaction newest = stored(WORK).get(0);
        assertEquals("12 train Wynyard Central 10 -379", newest.getSequence() + " " + newest.getKind() + " " + newest.getRoute() + " "
                + newest.getStation() + " " + newest.getJourneyNumber() + " " + newest.getBalanceCents());
        assertEquals(new LocalDate(DateTimeZone.forID("Australia/Sydney")), newest.getTime().toLocalDate());
    }

    @Test
    public void laterRefreshStopsTwoPagesPastStoredTripsAndDropsOnlyRemovedTripsItFetched() throws Exception {
        // Adds seq 13 to 42 to the first card, so the first refresh stores 42 work trips.
        site.editCard(0, card -> {
            for (int seq = 13; seq <= 42; seq++) card.getJSONArray("trips").put(trip(seq, 0, String.format("09:%02d", seq)));
        });
        SiteRule.logInAndRefresh();
        assertEquals(42, stored(WORK).size());

        site.editCard(0, card -> {
            JSONArray trips = card.getJSONArray("trips");
            trips.put(trip(43, 0, "09:43"));
            trips.getJSONObject(0).put("location", "Moved to Elsewhere");
            // The higher index is removed first so that index 1 still points at seq 2; index 0 is
            // seq 1, the renamed trip.
            trips.remove(39); // seq 40
            trips.remove(1); // seq 2
        });
        // An incremental refresh returns null when no error message is given. It picks up 43 and
        // drops the removed seq 40 near the top, but never reaches the oldest trips, so seq 2 and
        // the old name of seq 1 stay.
        assertNull(SiteRule.refresh(false));
        assertTrue(workTrips().startsWith("43:Stop 43 42:Stop 42 41:Stop 41 39:"));
        assertTrue(workTrips().endsWith(" 2:Central to Town Hall 1:Top up"));

        // A full refresh fetches every page, drops seq 2 and stores the new location of seq 1.
        assertNull(SiteRule.refresh(true));
        assertTrue(workTrips().endsWith(" 3:Oxford St & Bourke St to Bondi Junction 1:Moved to Elsewhere"));
    }

    @Test
    public void firstRefreshStopsTwoPagesPastThreeWeeksBeforeThisMonday() throws Exception {
        int sinceMonday = LocalDate.now(DateTimeZone.forID("Australia/Sydney")).getDayOfWeek() - 1;
        site.editCard(0, card -> {
            JSONArray trips = new JSONArray();
            for (int seq = 1; seq <= 50; seq++) {
                // Trips 41 to 50 fall at 00:01 three weeks before this Monday, and 1 to 40 two
                // minutes earlier, at 23:59 the day before.
                trips.put(seq > 40 ? trip(seq, sinceMonday + 21, "00:01") : trip(seq, sinceMonday + 22, "23:59"));
            }
            card.put("trips", trips);
        });
        SiteRule.logInAndRefresh();
        // 40 stored with seq 11 the lowest: the ten trips at or after the boundary plus 30 older
        // ones, while 1 to 10 are never fetched.
        assertEquals(40, stored(WORK).size());
        assertEquals(11, stored(WORK).stream().mapToInt(Transaction::getSequence).min().getAsInt());
    }

    @Test
    public void refusedStoredLoginIsReportedAndErasesTheLogin() {
        Events events = new Events();
        Credentials wrong = new Credentials();
        wrong.setCardNumber(SiteRule.USER);
        wrong.setPin("wrong");
        SiteRule.app().getPreferences().saveCredentials(wrong);

        String refused = "The username or password you have entered does not match our records";
        // The refresh returns the site's refusal text and posts it on the end status. The saved
        // credentials are erased and no cards are stored.
        assertEquals(refused, SiteRule.refresh(false));
        assertEquals(Arrays.asList("status 2", "status 1 " + refused), events.seen);
        assertNull(SiteRule.app().getPreferences().getCredentials());
        assertEquals(0, data().loadCards().size());
    }

    private static Transaction trip(String time, String kind, int journey, int cents, String label, int delta, String product) {
        Transaction t = new Transaction();
        t.setTime(DateTime.parse(time));
        t.setKind(kind);
        t.setJourneyNumber(journey);
        t.setBalanceCents(cents);
        t.setLabel(label);
        t.setDelta(delta);
        t.setProduct(product);
        return t;
    }

    @Test
    public void weekSummaryAddsFaresPerDayAndSeparatesTopUpsRefundsFreeTripsAndDefaultFares() {
        List<Transaction> trips = Arrays.asList(
                trip("2026-12-13T23:59", "train", 9, -500, "Before the week", -500, "Opal"),
                trip("2026-12-14T08:00", "train", 1, -379, "Central to Town Hall", -379, "Opal"),
                trip("2026-12-14T17:00", "bus", 2, -320, "Broadway to Glebe", -320, "Opal"),
                trip("2026-12-15T09:00", "train", 3, -895, "Redfern to No tap off", -895, "Default fare"),
                trip("2026-12-15T12:00", null, 0, 516, "Adjustment", 516, ""),
                trip("2026-12-16T10:00", null, 0, -200, "Adjustment", -200, ""),
                trip("2026-12-17T10:00", "train", 4, 150, "Central to Redfern", 150, "Opal"),
                trip("2026-12-20T23:00", "ferry", 5, -713, "Circular Quay to Manly", -713, "Opal"),
                trip("2026-12-21T00:01", "train", 7, -379, "After the week", -379, "Opal"));
        // Only trips from the given Monday up to the following Monday count; the trips before and
        // after the week are left out.
        WeeklySummary week = data().calculateSummary(99, new DateTime(2026, 12, 14, 0, 0), trips);

        StringBuilder days = new StringBuilder();
        for (int day = 0; day < 7; day++) {
            days.append(String.format("%s/%d/%d/%d-%d/%d ", week.getDailyFare(day).setScale(2).toPlainString(), week.getDailyPeakTrips(day),
                    week.getDailyFreeTrips(day), week.getDailyTrips(day), week.getDailyTransfers(day), week.getDailyFareCents(day)));
        }
        // fare/trips/free or top-up/lowest-highest journey/default fares, Monday to Sunday
        assertEquals("6.99/2/0/1-2/0 8.95/1/1/3-3/1 0.00/0/0/0-0/0 -1.50/1/1/4-4/0 0.00/0/0/0-0/0 0.00/0/0/0-0/0 7.13/1/0/5-5/0 ", days.toString());
        // The day fares 6.99 + 8.95 - 1.50 + 7.13 = 21.57, less the 5.16 adjustment, give 16.41.
        // The -2.00 adjustment shows in neither the days nor the total.
        assertEquals("16.41", week.getWeeklyTotal().setScale(2).toPlainString());
        // 5 equals the highest journey number inside the week; 9 and 7 lie outside it.
        assertEquals(5, week.getJourneyCount());
    }
}

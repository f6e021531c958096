/*
 * Feeds hand-built NoticeInput values to the fare-cap, no-tap and recharge notices and checks
 * whether each becomes active and which message it gives. The summary helper fixes the week start
 * at a Monday and sets one day's fare, the weekly total and the journey count. Each notice is
 * built new and given a single update call before it is read.
 */
package com.obrevex.opalsense.app.notice;

import static org.junit.Assert.*;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.*;

import java.math.BigDecimal;
import java.util.*;

import org.joda.time.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class NoticesTest {
    private static WeeklySummary week(String total, int day, String dayFare, int journeys) {
        WeeklySummary week = new WeeklySummary();
        week.setWeekStart(new DateTime(2026, 12, 7, 0, 0));
        week.setWeeklyTotal(new BigDecimal(total));
        // Only the given day's fare is set; day 0 is Monday and day 5 is Saturday.
        week.setDailyFare(day, new BigDecimal(dayFare));
        week.setJourneyCount(journeys);
        return week;
    }

    /** The fare cap notice's text (or "-" when inactive) at the given time, "yellow: " marking a yellow one. */
    private static String fareCap(String now, WeeklySummary thisWeek) {
        NoticeInput input = new NoticeInput();
        input.now = DateTime.parse(now);
        input.thisWeek = thisWeek;
        Notice notice = new FareCapNotice();
        notice.update(input);
        return !notice.isActive() ? "-" : (notice.getColor() == R.color.fade_soft_yellow ? "yellow: " : "") + notice.getMessage();
    }

    @Test
    public void fareCapNoticeFollowsWeekAndDayCapsPeakTimesAndHalfPrice() {
        WeeklySummary plain = week("20", 0, "0", 3);
        // A weekly total of 50.00 makes the rest of the week free. A Monday fare of 16.10 makes
        // the rest of Monday free, but does nothing on Tuesday.
        assertEquals("Your trips are free for the rest of this week", fareCap("2026-12-15T08:00", week("50.00", 0, "0", 3)));
        assertEquals("Your trips are free for the rest of the day", fareCap("2026-12-14T12:00", week("20", 0, "16.10", 3)));
        assertEquals("Train fare currently off-peak", fareCap("2026-12-15T12:00", week("20", 0, "16.10", 3)));
        // Saturday's 8.05 caps Saturday itself, and on Sunday the notice names the weekend
        // maximum.
        assertEquals("Your trips are free for the rest of the day", fareCap("2026-12-19T12:00", week("20", 5, "8.05", 3)));
        assertEquals("Weekend maximum day fare is $8.05", fareCap("2026-12-20T12:00", week("20", 5, "8.05", 3)));
        assertEquals("yellow: Train fare currently peak", fareCap("2026-12-15T08:00", plain));
        // 09:45 is 15 minutes before the 10:00 off-peak start, and 18:40 is 20 minutes before the
        // 19:00 one. At 16:00 the fare is still peak.
        assertEquals("15 mins until off-peak train fare", fareCap("2026-12-15T09:45", plain));
        assertEquals("yellow: Train fare currently peak", fareCap("2026-12-15T16:00", plain));
        assertEquals("20 mins until off-peak train fare", fareCap("2026-12-15T18:40", plain));
        assertEquals("Train fare currently off-peak", fareCap("2026-12-15T19:00", plain));
        // With 8 journeys in the summary the half-price sentence is added after the off-peak one.
        assertEquals("Train fare currently off-peak. Your trips are half-price until Monday", fareCap("2026-12-15T12:00", week("20", 0, "0", 8)));
    }

    /** A train trip; how: "default" (fare), "off" (no tap off), "on" (no tap on) or "" (a plain Opal fare). */
    private static Transaction noTap(String time, int cents, String how) {
        Transaction t = new Transaction();
        t.setTime(DateTime.parse(time));
        t.setKind("train");
        t.setBalanceCents(cents);
        t.setProduct(how.equals("default") ? "Default fare" : "Opal");
        t.setRefund(how.equals("off"));
        t.setPending(how.equals("on"));
        return t;
    }

    private static Notice noTaps(Transaction... trips) {
        NoticeInput input = new NoticeInput();
        input.now = DateTime.parse("2026-12-15T12:00");
        input.lastWeek = week("0", 0, "0", 0);
        input.transactions = Arrays.asList(trips);
        Notice notice = new NoTapNotice();
        notice.update(input);
        return notice;
    }

    @Test
    public void noTapNoticeCountsChargedNoTapsSinceLastWeekAtLeastFiveHoursOld() {
        // Now is Tuesday noon. "old" is from the Sunday before the last-week start, "recent" is
        // only 4.5 hours old, "refunded" has positive cents and "plain" is a normal fare, so none
        // of them count.
        Transaction old = noTap("2026-12-06T23:00", -895, "default");
        Transaction recent = noTap("2026-12-15T07:30", -895, "default");
        Transaction refunded = noTap("2026-12-10T08:00", 895, "default");
        Transaction plain = noTap("2026-12-10T08:00", -379, "");
        assertFalse(noTaps(old, recent, refunded, plain).isActive());
        // A single trip that counts, here 5.5 hours old, is named with its time. The earlier trips
        // still do not count.
        assertEquals("Your train trip at 15/12/2026 6:30 AM recorded as a 'no tap'. Contact Opal to fix this.",
                noTaps(noTap("2026-12-15T06:30", -895, "default"), old, recent).getMessage());
        // A default fare early on last week's Monday, a no-tap-off and a no-tap-on all count (3),
        // while the plain fare does not.
        assertEquals("You have 3 trips that got charged as no tap since last week! Contact Opal to correct this.",
                noTaps(noTap("2026-12-07T01:00", -895, "default"), noTap("2026-12-09T08:00", -450, "off"),
                        noTap("2026-12-11T08:00", -450, "on"), plain).getMessage());
    }

    private static boolean recharge(String balance, DateTime lastTrip) {
        Journey card = new Journey();
        card.setBalance(new BigDecimal(balance));
        card.setLastTripTime(lastTrip);
        NoticeInput input = new NoticeInput();
        input.now = DateTime.parse("2026-12-15T12:00");
        input.journey = card;
        Notice notice = new RechargeNotice();
        notice.update(input);
        // True only when the notice is active and shows exactly the recharge message.
        return notice.isActive() && notice.getMessage().equals("You should recharge your Opal card");
    }

    @Test
    public void rechargeNoticeWantsBalanceUnderTenAndATripInTheLastWeek() {
        // 9.99 with a trip 6 days 23:59 before now is enough. A balance of 10.00 is not under ten,
        // a trip one minute over 7 days old is too old, and no last trip at all never triggers the
        // notice.
        assertEquals(true, recharge("9.99", DateTime.parse("2026-12-08T12:01")));
        assertEquals(false, recharge("10.00", DateTime.parse("2026-12-14T12:00")));
        assertEquals(false, recharge("2.00", DateTime.parse("2026-12-08T11:59")));
        assertEquals(false, recharge("2.00", null));
    }
}

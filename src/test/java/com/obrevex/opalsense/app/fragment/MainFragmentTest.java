/*
 * Builds a card screen from two weeks of trips placed relative to the current Monday in Sydney
 * time, then checks the row kinds, the balance and spend labels, the notices, the week icons, the
 * day headings, the trip rows with their expand-on-click details and the end of a pull-to-refresh.
 * The helper functions read rows by adapter position and join label texts with "|" or spaces, so
 * that a whole row can be compared as one string.
 */
package com.obrevex.opalsense.app.fragment;

import static org.junit.Assert.*;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.*;
import android.widget.*;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.activity.MainActivity;

import org.joda.time.*;
import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class MainFragmentTest {
    @Rule public SiteRule site = new SiteRule();

    /** This Monday (%1$d days ago): journeys 5 and 3 (4 is missing); last Monday (%2$d days ago): journey 1 and a no-tap default fare. */
    private static final String TRIPS = "["
            + "{seq:9,daysAgo:%1$d,time:'08:00',mode:'train',location:'Central to Town Hall',journey:5,product:'Opal',amount:'-$3.79'},"
            + "{seq:8,daysAgo:%1$d,time:'07:00',mode:'bus',location:'Broadway to Glebe',journey:3,product:'Opal',amount:'-$3.20'},"
            + "{seq:7,daysAgo:%2$d,time:'18:20',mode:'train',location:'Redfern to No tap off',journey:2,product:'Default fare',amount:'-$8.95'},"
            + "{seq:6,daysAgo:%2$d,time:'08:00',mode:'train',location:'Central to Redfern',journey:1,product:'Opal',amount:'-$3.79'}]";

    /** Shows the work card: the first stored card, as nothing else was picked. */
    @Test
    public void cardScreenShowsBalanceWeeksDaysTripsGapsUnseenTripsAndNotices() throws Exception {
        // Joda's day of week runs from 1 for Monday, so subtracting 1 gives the days since Monday:
        // on a Wednesday, for example, 2, with last Monday at 9.
        int sinceMonday = LocalDate.now(DateTimeZone.forID("Australia/Sydney")).getDayOfWeek() - 1;
        site.editCard(0, card -> card.put("balance", "7.80").put("trips", new JSONArray(String.format(TRIPS, sinceMonday, sinceMonday + 7))));
        SiteRule.logInAndRefresh();
        SiteRule.app().getEngagementTracker().trackEvent(RuntimeEnvironment.getApplication(), "view_trips", 8);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        SiteRule.waitFor(() -> activity.getFragmentManager().findFragmentByTag("container") instanceof MainFragment);
        RecyclerView list = activity.getFragmentManager().findFragmentByTag("container").getView().findViewById(R.id.list);
        // The ten rows are the top row, this week, one day and its two trips with a gap row
        // between them, then last week, its day and two trips.
        SiteRule.waitFor(() -> list.getAdapter().getItemCount() == 10 && row(list, 9) != null);

        // The gap row stands for the missing journey 4 between journeys 5 and 3.
        assertEquals("top week day trip gap trip week day trip trip", kinds(list));
        View top = row(list, 0);
        // This week 3.79 + 3.20 = 6.99 and last week 8.95 + 3.79 = 12.74. The 5 equals the highest
        // journey number this week.
        assertEquals("7.80|6.99|5|12.74", texts(top, R.id.balance_label, R.id.week_spend_label, R.id.week_journey_label, R.id.last_week_spend_label));
        assertTrue(texts(top, R.id.last_update_label).startsWith("Updated "));
        ViewGroup notices = top.findViewById(R.id.smart_container);
        // The first notice is about the default-fare train trip, and the second is about the 7.80
        // balance being under ten.
        assertEquals(3, notices.getChildCount());
        assertTrue(texts(notices.getChildAt(0), R.id.description).startsWith("Your train trip at "));
        assertEquals("You should recharge your Opal card", texts(notices.getChildAt(1), R.id.description));

        // The Monday icons list journeys in ascending order, and this week's include 4 although no
        // trip carries it.
        assertEquals("6.99|6.99|3 4 5", texts(row(list, 1), R.id.mon_label, R.id.total_label) + "|" + icons(row(list, 1)));
        assertEquals("12.74|12.74|1 2 D", texts(row(list, 6), R.id.mon_label, R.id.total_label) + "|" + icons(row(list, 6)));
        assertTrue(texts(row(list, 2), R.id.heading_label).endsWith(LocalDate.now().withDayOfWeek(1).toString("E, d MMM yyyy")));

        View newest = row(list, 3);
        assertEquals("Central|Town Hall|- 3.79|Opal", texts(newest, R.id.from_label, R.id.to_label, R.id.price_label, R.id.price_type_label));
        // Only the newest trip's time is bold; the other trip on the same day stays normal.
        assertEquals(Typeface.BOLD, ((TextView) newest.findViewById(R.id.time_label)).getTypeface().getStyle());
        assertEquals(Typeface.NORMAL, ((TextView) row(list, 5).findViewById(R.id.time_label)).getTypeface().getStyle());
        // A click expands the row in place and shows the transaction number, journey, mode and
        // signed price.
        newest.performClick();
        assertEquals(View.VISIBLE, newest.findViewById(R.id.more_content).getVisibility());
        assertEquals("9|5|Train|- $3.79", texts(newest, R.id.more_transaction_label, R.id.more_journey_label, R.id.more_mode_label, R.id.more_price_label));

        // a pull after onReady (the drawer's card change) still ends with the refresh
        MainFragment fragment = (MainFragment) activity.getFragmentManager().findFragmentByTag("container");
        // onReady comes before the pull; the spinner must still be turned off when the refresh
        // ends.
        fragment.onReady();
        SwipeRefreshLayout swipe = fragment.getView().findViewById(R.id.swipe_layout);
        swipe.setRefreshing(true);
        SiteRule.refresh(false);
        assertFalse(swipe.isRefreshing());
    }

    private static View row(RecyclerView list, int position) {
        // Returns null for a position that has not been laid out.
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The texts of the given labels, joined by "|". */
    public static String texts(View view, int... ids) {
        StringBuilder out = new StringBuilder();
        // Throws ClassCastException if any id belongs to a view that is not a TextView.
        for (int id : ids) out.append(out.length() > 0 ? "|" : "").append(((TextView) view.findViewById(id)).getText());
        return out.toString();
    }

    /** What each row is, as a user tells them apart. */
    private static String kinds(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        String missing = list.getContext().getString(R.string.missing_trips);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = row(list, i);
            // The checks are tried in order, so a row holding several of these ids is classed by
            // the first match. A row that matches none is reported as "?".
            String kind = row.findViewById(R.id.smart_container) != null ? "top"
                    : row.findViewById(R.id.total_label) != null ? "week"
                    : row.findViewById(R.id.heading_label) != null ? "day"
                    : row.findViewById(R.id.time_label) != null ? "trip"
                    : row instanceof TextView && ((TextView) row).getText().toString().equals(missing) ? "gap" : "?";
            out.append(i > 0 ? " " : "").append(kind);
        }
        return out.toString();
    }

    /** The labels drawn on the Monday trip icons of a week row. */
    private static String icons(View week) {
        ViewGroup day = week.findViewById(R.id.mon_icons);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < day.getChildCount(); i++) {
            // The icon views keep their label in a private field named "text", which is read
            // through reflection.
            out.append(i > 0 ? " " : "").append((String) ReflectionHelpers.getField(day.getChildAt(i), "text"));
        }
        return out.toString();
    }
}

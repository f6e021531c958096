/*
 * App widget that shows, for each widget id, one card from DataService: name, last update time,
 * balance, this week's spend and journey count. The card is picked by the per-widget preference
 * "widget.<id>.show_card". Tapping the widget opens MainActivity with that card's number.
 */
package com.obrevex.opalsense.app.service;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.text.format.DateUtils;
import android.widget.RemoteViews;

import com.google.common.collect.FluentIterable;

import com.obrevex.opalsense.app.OpalSenseApp;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.activity.MainActivity;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.WeeklySummary;

import java.util.List;

import org.joda.time.DateTime;

/**
 * Renders one entry of loadCards() per widget. The chosen entry's number is also what a tap
 * sends as CARD_NUMBER.
 */
public class OpalSenseWidgetProvider extends AppWidgetProvider {
    /**
     * Filled by the app component on the first update, because the system creates this provider
     * itself, without injection.
     */
    DataService cardRepository;

    /**
     * Filled by the same injectWidget call as cardRepository.
     */
    UserPreferences preferences;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // Only cardRepository is checked; the same injection call fills both fields.
        if (this.cardRepository == null) {
            ((OpalSenseApp) context.getApplicationContext()).getAppComponent().injectWidget(this);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.appwidget);
            // Loaded again for each widget id in the loop.
            List<Journey> cards = this.cardRepository.loadCards();
            // With no cards, the empty layout is still pushed at the end of the loop, with no text
            // and no click handler.
            if (cards.size() > 0) {
                // Card chosen for this widget, falling back to the first one
                final String showCard = this.preferences.getStringPref("widget." + appWidgetId + ".show_card", null);
                // firstMatch works on the whole list, so with a stale or null stored number the
                // first card is used.
                Journey journeyByNumber = FluentIterable.from(cards).firstMatch(input -> input.getNumber().equals(showCard))
                        .or(cards.get(0));

                // Relative time at one-minute resolution, with no transition threshold
                // and no flags.
                views.setTextViewText(R.id.last_update_label, DateUtils.getRelativeDateTimeString(context,
                        journeyByNumber.getLastUpdate().getMillis(), DateUtils.MINUTE_IN_MILLIS, 0, 0));
                views.setTextViewText(R.id.card_name_label, journeyByNumber.getName());

                // Midnight on Monday of the current week in local time; on a Thursday this gives
                // the preceding Monday at 00:00.
                DateTime startDate = DateTime.now()
                                            .toLocalDateTime()
                                            .withMillisOfDay(0)
                                            .withDayOfWeek(1)
                                            .toDateTime();

                // Balances are shown with two decimal places.
                views.setTextViewText(R.id.balance_label, "$" + journeyByNumber.getBalance().setScale(2).toString());

                // The week's figures are taken from startDate for the chosen card's id.
                WeeklySummary summary = cardRepository.getMonthSummary(journeyByNumber.getId(), startDate);
                views.setTextViewText(R.id.week_spend_label, "$" + summary.getWeeklyTotal().setScale(2).toString());
                views.setTextViewText(R.id.journey_label, Integer.toString(summary.getJourneyCount()));

                Intent launchIntent = new Intent(context, MainActivity.class);
                launchIntent.putExtra("appWidgetId", appWidgetId);
                launchIntent.putExtra("CARD_NUMBER", journeyByNumber.getNumber());
                // Request code appWidgetId + 1000 gives each widget its own PendingIntent, so
                // widgets don't replace each other's extras.
                views.setOnClickPendingIntent(R.id.layout, PendingIntent.getActivity(context, appWidgetId + 1000, launchIntent, PendingIntent.FLAG_CANCEL_CURRENT));
            }
            // Runs for every id, so each widget is refreshed even when there are no cards.
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }
}

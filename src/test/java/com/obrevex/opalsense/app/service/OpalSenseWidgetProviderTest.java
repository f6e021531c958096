/*
 * Checks that a home-screen widget follows the card picked on its configure screen and opens that
 * card when tapped. The test puts two trips on the second card in the site data, logs in and
 * refreshes, then creates a widget through the shadow AppWidgetManager. It opens SettingsActivity
 * with the configure intent, where the chosen card is saved under widget.<id>.show_card. After
 * that the widget's views show that card's name, balance, week spend, journey figure and update
 * date.
 */
package com.obrevex.opalsense.app.service;

import static com.obrevex.opalsense.app.SiteRule.app;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import android.view.View;
import android.widget.TextView;

import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.SiteRule;
import com.obrevex.opalsense.app.activity.MainActivity;
import com.obrevex.opalsense.app.activity.SettingsActivity;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class OpalSenseWidgetProviderTest {
    @Rule public SiteRule site = new SiteRule();

    private static String text(View widget, int id) {
        return ((TextView) widget.findViewById(id)).getText().toString();
    }

    /**
     * Builds a trip in the site's data format dated today at 00:05, so it falls in the current
     * week; amount is the fare negated, as in -$3.20.
     */
    private static JSONObject trip(int seq, String mode, int journey, String fare) throws Exception {
        return new JSONObject().put("seq", seq).put("daysAgo", 0).put("time", "00:05").put("mode", mode).put("location", "A to B")
                .put("journey", journey).put("product", "Opal").put("fare", fare).put("discount", "$0.00").put("amount", "-" + fare);
    }

    @Test
    public void widgetShowsTheCardChosenOnItsConfigureScreenAndATapOpensThatCard() throws Exception {
        // Trips of $3.20 and $2.10 today make the expected week spend $5.30.
        site.editData(json -> json.getJSONArray("accounts").getJSONObject(0).getJSONArray("cards").getJSONObject(1)
                .put("trips", new JSONArray().put(trip(1, "train", 1, "$3.20")).put(trip(2, "bus", 2, "$2.10"))));
        SiteRule.logInAndRefresh();
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int id = widgets.createWidget(OpalSenseWidgetProvider.class, R.layout.appwidget);
        // Before any choice the widget shows the first card.
        assertEquals("the first card until one is chosen", "Work card", text(widgets.getViewFor(id), R.id.card_name_label));

        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, configure).setup();
        SettingsActivity settings = controller.get();
        // Right after setup the result is already RESULT_OK with the widget id, so leaving without
        // a choice still keeps the widget.
        assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());
        assertEquals(id, shadowOf(settings).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, 0));
        PreferenceFragment prefs = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content);
        ListPreference showCard = (ListPreference) prefs.findPreference("widget." + id + ".show_card");
        // A card without its own name is listed by its spaced number, while the stored values are
        // numbers without spaces.
        assertArrayEquals(new String[]{"Work card", "3085 2200 8765 4321"}, showCard.getEntries());
        // A ListPreference stores a value only when its change listener accepts it, so the
        // listener is called first, as a user's choice would do.
        if (showCard.getOnPreferenceChangeListener().onPreferenceChange(showCard, "3085220087654321")) {
            showCard.setValue("3085220087654321");
        }
        // The widget update runs as posted work on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3085220087654321", app().getPreferences().getStringPref("widget." + id + ".show_card", ""));
        // back to the configure screen: the choice stays
        controller.pause().resume();
        assertEquals("3085 2200 8765 4321", showCard.getSummary());

        View widget = widgets.getViewFor(id);
        assertEquals("3085 2200 8765 4321", text(widget, R.id.card_name_label));
        assertEquals("$7.80", text(widget, R.id.balance_label));
        assertEquals("$5.30", text(widget, R.id.week_spend_label));
        assertEquals("2", text(widget, R.id.journey_label));
        // Only the date at the start of the label is checked, in M/d/yyyy form.
        assertTrue(text(widget, R.id.last_update_label).startsWith(LocalDate.now().format(DateTimeFormatter.ofPattern("M/d/yyyy"))));
        widget.performClick();
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        // The tap opens MainActivity carrying the chosen card's number without spaces.
        assertEquals("3085220087654321", open.getStringExtra("CARD_NUMBER"));
    }
}

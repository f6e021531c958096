/*
 * Declares what the dependency graph hands out: shared objects such as the event bus, handler, web
 * client, preferences, data service, engagement tracker and analytics tracker. It also declares
 * three inject methods that fill fields of objects the platform creates itself; in
 * DaggerAppComponent each returns the object it was given.
 */
package com.obrevex.opalsense.app;

import android.os.Handler;

import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.EngagementTracker;
import com.obrevex.opalsense.app.service.OpalSenseWidgetProvider;
import com.obrevex.opalsense.app.service.OpalWebClient;
import com.obrevex.opalsense.app.service.SenseService;
import com.obrevex.opalsense.app.service.UserPreferences;

public interface AppComponent {
    com.squareup.otto.Bus getBus();

    Handler getHandler();

    OpalWebClient getOpalWebClient();

    UserPreferences getPreferences();

    DataService getDataService();

    EngagementTracker getEngagementTracker();

    com.google.android.gms.analytics.Tracker getTracker();

    OpalSenseApp injectApp(OpalSenseApp opalSenseApp);

    SenseService injectService(SenseService senseService);

    OpalSenseWidgetProvider injectWidget(OpalSenseWidgetProvider opalSenseWidgetProvider);
}

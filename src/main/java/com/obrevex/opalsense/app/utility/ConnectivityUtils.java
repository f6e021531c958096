/*
 * Static helpers that read the current network type from ConnectivityManager and convert
 * density-independent sizes into pixels. Neither keeps state, and the private constructor stops
 * instantiation.
 */
package com.obrevex.opalsense.app.utility;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

public class ConnectivityUtils {

    private ConnectivityUtils() {
    }

    /**
     * True when the active network is connected Wi-Fi; false with no active network.
     */
    public static boolean isWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The system service can come back null, for example in a limited context, so that case
        // counts as "not Wi-Fi" rather than throwing.
        if (manager == null) {
            return false;
        }

        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo is null when there is no default network. A Wi-Fi network that is
        // still connecting also gives false.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Converts dp to whole pixels with the context's display metrics, rounding to the nearest pixel.
     */
    public static int dpToPx(float dp, Context context) {
        // applyDimension multiplies by the display density, so 2 dp at density 1.5 is 3.0 and
        // rounds to 3 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }
}

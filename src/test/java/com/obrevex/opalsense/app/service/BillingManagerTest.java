/*
 * Builds a BillingManager on a bare activity and passes it a purchase update whose signature fails
 * verification. The listener records each loaded purchase list as a copy and each consumed token.
 * The expected result is a single empty list and no token.
 */
package com.obrevex.opalsense.app.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
    @Test
    public void aPurchaseWithoutAVerifiedSignatureIsNeitherListedNorConsumed() throws Exception {
        List<Object> heard = new ArrayList<>();
        BillingManager billing = new BillingManager(Robolectric.buildActivity(Activity.class).get(), new BillingManager.BillingListener() {
            @Override public void onBillingReady() {}
            @Override public void onPurchasesLoaded(List<Purchase> purchases) { heard.add(new ArrayList<>(purchases)); }
            @Override public void onPurchaseConsumed(String token, BillingResult result) { heard.add(token); }
        });
        // Idling lets the work posted at construction run; clearing then drops whatever it
        // reported, so only the update below is checked.
        shadowOf(Looper.getMainLooper()).idle();
        heard.clear();
        // Response code 0 is the billing library's OK code, so the purchase is dropped because of
        // its signature and not because of the response code.
        billing.onPurchasesUpdated(new BillingResult(0), Collections.singletonList(
                new Purchase("{\"productId\":\"coffee\",\"purchaseState\":1,\"purchaseToken\":\"t1\"}", "c2lnbmF0dXJl")));
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one empty purchase list and no consumed token.
        assertEquals(Collections.singletonList(Collections.emptyList()), heard);
    }
}

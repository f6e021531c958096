// Stand-in for the Play Billing Library (BillingClient): a store where nothing is paid. Setup
// succeeds, no purchases exist, every purchase flow ends cancelled by the user, and callbacks
// arrive later on the main thread.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
    private final PurchasesUpdatedListener purchasesListener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesListener) {
        this.purchasesListener = purchasesListener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(final BillingClientStateListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                ready = true;
                listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * Every feature comes back OK, whatever its name and even before setup finishes; the library
     * answers each feature on its own.
     */
    public BillingResult isFeatureSupported(String feature) {
        return new BillingResult(BillingResponseCode.OK);
    }

    /** Answers with a new, mutable, empty list: nothing has been bought. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new BillingResult(BillingResponseCode.OK), new ArrayList<Purchase>());
    }

    /** One product per id asked for: the id is its sku, title and description; it has no price. */
    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                json.put("title", sku);
                json.put("description", sku);
                json.put("price", "");
                details.add(new SkuDetails(json.toString()));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details);
            }
        });
    }

    /** The user always cancels: the result says so, and so does the purchases listener, later. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        final BillingResult result = new BillingResult(BillingResponseCode.USER_CANCELED);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                purchasesListener.onPurchasesUpdated(result, null);
            }
        });
        return result;
    }

    /**
     * Any token, even null, is reported as consumed here; the library reports an error for a
     * purchase the user does not own.
     */
    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(new BillingResult(BillingResponseCode.OK), params.getPurchaseToken());
            }
        });
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * Builds even with no listener and without enablePendingPurchases; the library's build
         * throws IllegalArgumentException in both cases.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
    }

    public interface FeatureType {
        String SUBSCRIPTIONS = "subscriptions";
    }

    public interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}

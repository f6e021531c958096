/*
 * Wraps the Play Billing client so the app can connect, list owned purchases, buy, consume and
 * look up product details through one object that reports back through BillingListener. The
 * constructor builds the client and starts the first connection. When that setup succeeds, it
 * notifies the listener and queries inventory. Every public operation goes through
 * executeWhenConnected, which reconnects first if the service has dropped. Purchases from an
 * inventory query and from a purchase flow both arrive at onPurchasesUpdated. There each one is
 * checked for a valid signature, kept, consumed once, and the collected list is handed to the
 * listener.
 */
package com.obrevex.opalsense.app.service;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.obrevex.opalsense.app.utility.billing.Signatures;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class BillingManager implements PurchasesUpdatedListener {

    private final static Logger LOG = LoggerFactory.getLogger("BillingManager");
    /**
     * Holds the purchases that passed handlePurchase. It is cleared only before an inventory
     * query, so purchases reported by a later purchase flow are added to the list from the last
     * query.
     */
    private final List<Purchase> purchases = new ArrayList<>();
    private final Activity activity;
    private final BillingListener listener;
    private BillingClient billingClient;
    /**
     * Set true by a successful setup and false when the service disconnects; executeWhenConnected
     * reads it to decide whether to reconnect.
     */
    private boolean connected;
    /**
     * When true, a purchase with a bad signature is dropped; when false it is still kept and
     * consumed if it is PURCHASED.
     */
    private boolean skipInvalidPurchases = true;
    /**
     * Last setup response code, assigned after onSetup has run; nothing in this class reads it.
     */
    private int setupResultCode;

    public BillingManager(final Activity activity, BillingListener listener) {

        LOG.debug("Creating Billing client.");

        this.activity = activity;
        this.listener = listener;

        BillingClient.Builder builder = BillingClient.newBuilder(activity);
        // Registering this object routes purchase-flow results to onPurchasesUpdated, the same
        // method the inventory query feeds.
        builder.setListener(this);
        builder.enablePendingPurchases();

        billingClient = builder.build();

        LOG.debug("Starting setup.");
        // This runnable runs only if setup reports OK, so on a failed setup neither onBillingReady
        // nor the first inventory query happens.
        startSetup(new Runnable() {
            @Override
            public void run() {
                listener.onBillingReady();

                LOG.debug("Setup successful. Querying inventory.");
                queryPurchases2();
            }
        });
    }

    /**
     * If the client is not connected, the action is handed to a fresh startSetup. It runs only
     * when that setup returns OK and is otherwise dropped without any callback.
     */
    private void executeWhenConnected(Runnable r) {
        if (connected) {
            r.run();
        } else {
            startSetup(r);
        }
    }

    private void handlePurchase(Purchase purchase) {

        // Signature failure is logged first, then skipInvalidPurchases decides whether processing
        // stops here.
        if (!verifySignature(purchase.getOriginalJson(), purchase.getSignature())) {
            LOG.info("Got a purchase: " + purchase + "; but signature is bad. Skipping...");
            if (skipInvalidPurchases)
                return;
        }

        // Pending or unspecified purchases are neither stored nor consumed, so they reach neither
        // the list nor consumePurchase.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        LOG.debug("Got a verified purchase: " + purchase);

        purchases.add(purchase);

        LOG.debug("Consume purchase: " + purchase.getPurchaseToken());
        // Every kept purchase is consumed, subscriptions merged in by queryPurchases2 included;
        // consumePurchase ignores tokens it has already scheduled.
        consumePurchase(purchase.getPurchaseToken());
    }

    private void processPurchaseResult(Purchase.PurchasesResult result) {
        // The response code checked is that of the in-app query; a failed subscription query was
        // already left out of the list by queryPurchases2.
        if (billingClient == null || result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            LOG.warn("Billing client was null or result code (" + result.getResponseCode()
                    + ") was bad - quitting");
            return;
        }

        LOG.debug("Query inventory was successful.");

        // Clearing here makes the list reflect exactly this query rather than adding to earlier
        // results.
        purchases.clear();

        onPurchasesUpdated(result.getBillingResult(), result.getPurchasesList());
    }

    /**
     * Returns false when verification throws IOException, so a failure to check counts the same as
     * a bad signature.
     */
    private boolean verifySignature(String purchaseData, String signature) {

        boolean valid = false;

        try {
            String base64PublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            valid = Signatures.verify(base64PublicKey, purchaseData, signature);
        } catch (IOException e) {
            LOG.error("Got an exception trying to validate a purchase: " + e);
        }

        return valid;
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int resultCode = result.getResponseCode();
        if (resultCode == BillingClient.BillingResponseCode.OK) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }

            listener.onPurchasesLoaded(this.purchases);

        } else if (resultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            LOG.info("onPurchasesUpdated() - user cancelled the purchase flow - skipping");
        } else {
            LOG.warn("onPurchasesUpdated() got unknown resultCode: " + resultCode);
        }
    }

    /**
     * Returns true only for an OK response to the subscriptions feature check; any other code is
     * logged and gives false.
     */
    public boolean areSubscriptionsSupported2() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            LOG.warn("areSubscriptionsSupported() got an error response: " + responseCode);
        }
        return responseCode == BillingClient.BillingResponseCode.OK;
    }

    /**
     * Tokens already sent for consumption. Created lazily and never emptied, so each token is
     * consumed at most once for the life of this manager.
     */
    private Set<String> consumingTokens;

    /**
     * The token is recorded before the connection check. A token whose consume never ran because
     * setup failed is therefore still skipped on a later call.
     */
    public void consumePurchase(final String token) {
        if (consumingTokens == null) {
            consumingTokens = new HashSet<>();
        } else if (consumingTokens.contains(token)) {
            LOG.info("Token was already scheduled to be consumed - skipping...");
            return;
        }

        consumingTokens.add(token);

        // Forwards the library's result and token to the listener unchanged, whatever the response
        // code.
        final ConsumeResponseListener consumeListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult result, String purchaseToken) {
                listener.onPurchaseConsumed(purchaseToken, result);
            }
        };

        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(token).build(), consumeListener);
            }
        });
    }

    /**
     * The client is ended and dropped only when it reports ready; otherwise the reference is kept.
     */
    public void destroy() {
        LOG.debug("Destroying the manager.");

        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * The outcome of the flow is not returned here; it comes later through onPurchasesUpdated.
     */
    public void launchPurchaseFlow(final SkuDetails skuDetails) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                LOG.debug("Launching in-app purchase flow");

                BillingFlowParams.Builder builder = BillingFlowParams.newBuilder();
                builder.setSkuDetails(skuDetails);
                BillingFlowParams flowParams = builder.build();
                billingClient.launchBillingFlow(activity, flowParams);
            }
        });
    }

    /**
     * Uses the synchronous queryPurchases inside the connected action, so both queries and
     * processing happen in one pass.
     */
    public void queryPurchases2() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
                LOG.info("Querying purchases elapsed time: " + (System.currentTimeMillis() - time) + "ms");
                // If there are subscriptions supported, we add subscription rows as well
                if (areSubscriptionsSupported2()) {
                    Purchase.PurchasesResult subscriptionResult
                            = billingClient.queryPurchases(BillingClient.SkuType.SUBS);
                    LOG.info("Querying purchases and subscriptions elapsed time: "
                            + (System.currentTimeMillis() - time) + "ms");
                    LOG.info("Querying subscriptions result code: "
                            + subscriptionResult.getResponseCode()
                            + " res: " + subscriptionResult.getPurchasesList().size());

                    if (subscriptionResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // Subscription purchases are appended to the in-app result's list, so
                        // processPurchaseResult sees one combined list under the in-app response
                        // code.
                        purchasesResult.getPurchasesList().addAll(subscriptionResult.getPurchasesList());
                    } else {
                        LOG.error("Got an error response trying to query subscription purchases");
                    }
                } else if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LOG.info("Skipped subscription purchases query since they are not supported");
                } else {
                    LOG.warn("queryPurchases() got an error response code: " + purchasesResult.getResponseCode());
                }

                // Runs even when the in-app query failed; processPurchaseResult then stops on the
                // bad code.
                processPurchaseResult(purchasesResult);
            }
        });
    }

    /**
     * Results go straight to the caller's listener unchanged. An empty or failed lookup is
     * reported the same way, and nothing is cached.
     */
    public void querySkuDetails(final String skuType, final List<String> productList, final SkuDetailsResponseListener listener2) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder params2 = SkuDetailsParams.newBuilder();
                params2.setSkusList(productList);
                params2.setType(skuType);

                billingClient.querySkuDetailsAsync(params2.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetailsList) {
                        listener2.onSkuDetailsResponse(result, skuDetailsList);
                    }
                });
            }
        });
    }

    public void setSkipInvalidPurchases(boolean skipInvalidPurchases) {
        this.skipInvalidPurchases = skipInvalidPurchases;
    }

    /**
     * Each call starts a new connection attempt on the same client. onSetup may be null, and it
     * runs only on an OK response.
     */
    public void startSetup(final Runnable onSetup) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {

                // Only the flag changes; no reconnect is started here, and the next
                // executeWhenConnected call does that.
                connected = false;
            }

            @Override
            public void onBillingSetupFinished(BillingResult result) {
                int msg = result.getResponseCode();

                LOG.debug("Setup finished. Response code: " + msg);

                if (msg == BillingClient.BillingResponseCode.OK) {
                    connected = true;
                    if (onSetup != null) {
                        onSetup.run();
                    }
                }
                setupResultCode = msg;
            }
        });
    }

    /**
     * Callbacks are invoked from the billing client's listener methods, not posted to any
     * particular thread by this class.
     */
    public interface BillingListener {

        void onBillingReady();

        void onPurchasesLoaded(List<Purchase> purchases);

        void onPurchaseConsumed(String token, BillingResult responseCode);

    }
}

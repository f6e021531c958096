/*
 * Offers in-app donation products as buttons in a dialog, driven by BillingManager callbacks.
 * onCreateDialog binds the layout and creates the manager with this fragment as its listener. When
 * onBillingReady fires, product details are requested for the keys of the emojis map, and the
 * reply builds one button per returned product in itemsLayout. Tapping a button starts the
 * purchase flow. If onPurchasesLoaded reports any purchase, the dialog switches to a thank-you
 * message and hides the buttons. onDestroyView destroys the manager before unbinding the views.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.BillingResult;
import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.service.BillingManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DonateDialogFragment extends AppDialogFragment implements BillingManager.BillingListener {
    @BindView(R.id.items)
    LinearLayout itemsLayout;
    @BindView(R.id.description)
    TextView descriptionText;

    private Unbinder binding;
    /**
     * Keys are the product IDs sent in the query from onBillingReady and also pick each button's
     * emoji; offering another product means adding an entry here.
     */
    private Map<String, String> emojis = new HashMap<>();
    private BillingManager billingManager;
    private boolean connectOnStart = false;
    private SkuDetails selectedSku;

    private static final Logger logger = LoggerFactory.getLogger("DonateDialogFragment");

    public DonateDialogFragment() {
        emojis.put("coffee", "☕");
        emojis.put("beer", "\uD83C\uDF7A");
        emojis.put("lunch", "\uD83C\uDF2E");
    }

    /**
     * Each button gets width 0 and weight 1, so the row is split evenly: with three products each
     * button takes one third of itemsLayout's width. The label stacks emoji, description and price
     * on three lines.
     */
    private void addSkuButton(SkuDetails sku, String emoji,
                              String itemText, String price) {
        Button button = new Button(getActivity());
        button.setText(emoji + "\n" + itemText + "\n" + price);
        button.setOnClickListener(view -> onSkuClicked(sku, view));

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.weight = 1;
        itemsLayout.addView(button, params);
    }

    /**
     * Stores the chosen product, then hands it to the billing manager, whose outcome comes back
     * through the listener callbacks.
     */
    private void onSkuClicked(SkuDetails sku, View view) {
        selectedSku = sku;
        billingManager.launchPurchaseFlow(sku);
    }

    /**
     * One button is added per entry, in list order; result is passed in but not read here.
     */
    private void showSkuButtons(BillingResult result, List<SkuDetails> list) {
        for (SkuDetails skuDetail : list) {
            // A product whose getSku() value has no entry in emojis shows "?".
            String emoji = "?";
            if (emojis.containsKey(skuDetail.getSku())) {
                emoji = emojis.get(skuDetail.getSku());
            }
            addSkuButton(skuDetail, emoji, skuDetail.getDescription(), skuDetail.getPrice());
        }
    }

    @Override
    protected void injectDependencies() {
        getAppActivity().getComponent().injectDonateDialogFragment(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_donate, null);
        binding = ButterKnife.bind(this, view);

        // create the billing manager
        billingManager = new BillingManager(getActivity(), this);
        // Only when connectOnStart is set is the manager told not to skip invalid purchases.
        if (connectOnStart) {
            billingManager.setSkipInvalidPurchases(false);
        }

        builder.setView(view);
        builder.setTitle("Donate");
        builder.setNegativeButton("Close", (dialogInterface, i) -> {
        });

        AlertDialog dialog = builder.create();
        // Touches outside the dialog do not close it; the Close button or back does.
        dialog.setCanceledOnTouchOutside(false);

        getAppActivity().getTracker().setScreenName("DonateDialog");
        getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        billingManager.destroy();
        binding.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs after the dialog is shown, when AlertDialog buttons can be looked up, and keeps the
        // positive button disabled.
        Button positiveButton = ((AlertDialog) getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        positiveButton.setEnabled(false);
    }

    @Override
    public void onPurchasesLoaded(List<Purchase> purchases) {
        // Any purchase at all counts, so one earlier donation switches the dialog to its thank-you
        // state; an empty list leaves the product buttons in place.
        if (purchases.size() > 0) {
            // hide items and reset dialog title
            getDialog().setTitle("Thank you for donating!");
            descriptionText.setText("Your support for Opal Sense means that the app will remain free " +
                    "and maintained. We hope this app will be useful for you well into the future.");
            itemsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPurchaseConsumed(String token, BillingResult result) {

    }

    @Override
    public void onBillingReady() {
        // Requests one-time products for every emoji key, three IDs with the current map, and
        // builds the buttons from the asynchronous reply.
        List<String> skuList = new ArrayList<>(emojis.keySet());
        billingManager.querySkuDetails("inapp", skuList,
                (result, list) -> showSkuButtons(result, list));
    }
}

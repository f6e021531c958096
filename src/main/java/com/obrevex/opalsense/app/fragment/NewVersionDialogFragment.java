/*
 * Shows a change-log dialog built from a raw HTML resource, with a link that swaps in a second
 * HTML resource when tapped. onCreateDialog binds the views, fills the text, records a screen view
 * and wires the link, and onDestroyView releases the bindings. The link tap also sends an
 * engagement event to both analytics services before replacing the text and hiding itself.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.AppModule;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.utility.StreamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

public class NewVersionDialogFragment extends AppDialogFragment {
    private static final Logger LOG = LoggerFactory.getLogger("NewVersionDialogFragment");

    @BindView(R.id.long_text)
    TextView longText;

    @BindView(R.id.learn_more_link)
    TextView link;

    private Unbinder unbinder;

    Tracker tracker;

    /**
     * Reads a raw resource as a string and shows it as HTML with tappable links; longText must
     * already be bound. A failed read is logged, and the initial html value is shown instead of an
     * exception escaping.
     */
    private void loadHtml(int resId) {
        String html = "";

        try {
            InputStream stream = getResources().openRawResource(resId);
            html = StreamUtils.readString(stream);
            stream.close();
        } catch (IOException exception) {
            LOG.error("welcome.html error", exception);
        }

        // Without this movement method, links inside the HTML would not respond to taps.
        longText.setMovementMethod(LinkMovementMethod.getInstance());

        longText.setText(Html.fromHtml(html));
    }

    @Override
    protected void injectDependencies() {
        getAppActivity().getComponent().injectNewVersionDialogFragment(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_new_version, null);

        // Binding must come before loadHtml and the link listener, which both use the bound
        // fields.
        unbinder = ButterKnife.bind(this, view);

        loadHtml(R.raw.change_log);

        builder.setView(view);
        builder.setTitle("What's New");
        // A null listener still closes the dialog, since AlertDialog dismisses on button clicks.
        builder.setPositiveButton("OK", null);

        AlertDialog dialog = builder.create();

        // Track this screen.
        getAppActivity().getTracker().setScreenName("NewVersionDialog");
        getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());

        link.setOnClickListener(view1 -> {
            HitBuilders.EventBuilder event = new HitBuilders.EventBuilder();
            event.setCategory("Engagement");
            event.setAction("view_pro_info");
            // This event goes through the tracker field, while the screen view above uses the
            // activity's tracker.
            tracker.send(event.build());

            AppModule.provideFirebaseAnalytics(getActivity())
                    .logEvent("view_pro_info", new Bundle());

            loadHtml(R.raw.new_version_info);

            // INVISIBLE keeps the link's space in the layout, so the dialog does not shift.
            link.setVisibility(View.INVISIBLE);
        });

        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        unbinder.unbind();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}

/*
 * Shows a modal dialog whose body is a raw text resource rendered as HTML. onCreateDialog inflates
 * the layout, binds longText through Butter Knife, fills it via loadHtmlResource, then records a
 * screen view with the activity's analytics tracker. onDestroyView releases the binding. The
 * cancel, dismiss and start overrides only call the superclass.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.utility.StreamUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.io.InputStream;

public class AboutDialogFragment extends AppDialogFragment {
    @BindView(R.id.long_text)
    TextView longText;

    private Unbinder binding;

    private final static Logger logger = LoggerFactory.getLogger("AboutDialogFragment");

    /**
     * Reads the whole raw resource as one string and turns each newline into a line break tag,
     * because HTML rendering treats plain newlines as spaces; for example "line one\nline two"
     * then shows on two lines. On IOException the error is logged and the view is given an empty
     * string.
     */
    private void loadHtmlResource(int resourceId) {
        String text = "";
        try {
            InputStream stream = getResources().openRawResource(resourceId);

            text = StreamUtils.readString(stream);
            text = text.replaceAll("\n", "<br />");
            stream.close();
        } catch (IOException ex) {
            logger.error("html error", ex);
        }

        longText.setText(Html.fromHtml(text));
    }

    @Override
    protected void injectDependencies() {
        getAppActivity().getComponent().injectAboutDialogFragment(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_about, null);
        // Binding must come before loadHtmlResource, which writes to longText.
        binding = ButterKnife.bind(this, view);

        // setup text
        loadHtmlResource(R.raw.open_source_licences);

        // setup dialog
        builder.setView(view);
        builder.setTitle("About Opal Sense");
        // A null listener still closes the dialog, since AlertDialog buttons dismiss after a
        // click.
        builder.setPositiveButton("OK", null);

        AlertDialog dialog = builder.create();

        getAppActivity().getTracker().setScreenName("AboutDialog");
        getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears longText so the destroyed view is not kept; calling unbind a second time on the
        // same binding throws.
        binding.unbind();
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

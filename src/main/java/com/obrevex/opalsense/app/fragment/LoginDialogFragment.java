/*
 * Collects card login details in a dialog with two modes picked by radio buttons, and runs the
 * login in the background. The fields registeredMode, loggingIn, loginFailed and statusMessage,
 * together with the edit fields, feed updateViews, which each handler calls to redraw radios,
 * panels, buttons and status text. onStart pre-fills from stored credentials and takes over the OK
 * button. attemptLogin sends the visible panel's fields to DataService, and onLoginResult either
 * saves the credentials, starts a refresh and closes, or shows the error. Text edits and card-read
 * events from the event bus also feed updateViews.
 */
package com.obrevex.opalsense.app.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.google.android.gms.analytics.HitBuilders;
import com.obrevex.opalsense.app.R;
import com.obrevex.opalsense.app.model.Credentials;
import com.obrevex.opalsense.app.model.Journey;
import com.obrevex.opalsense.app.model.TapSummary;
import com.obrevex.opalsense.app.service.DataService;
import com.obrevex.opalsense.app.service.UserPreferences;

import javax.inject.Inject;

public class LoginDialogFragment extends AppDialogFragment implements TextWatcher {
    @BindView(R.id.username)
    EditText usernameEdit;
    @BindView(R.id.password)
    EditText passwordEdit;
    @BindView(R.id.card_number)
    EditText cardNumberEdit;
    @BindView(R.id.card_ssn)
    EditText cardSsnEdit;
    @BindView(R.id.registered_panel)
    View registeredPanel;
    @BindView(R.id.unregistered_panel)
    View unregisteredPanel;
    @BindView(R.id.status_text)
    TextView statusText;
    @BindView(R.id.login_box)
    View loginBox;
    @BindView(R.id.info_box)
    View infoBox;

    @BindView(R.id.registered_radio)
    RadioButton registeredRadio;
    @BindView(R.id.unregistered_radio)
    RadioButton unregisteredRadio;

    private Unbinder binding;

    @Inject
    DataService opalService;
    @Inject
    UserPreferences credentialsStore;

    /**
     * True shows the username and password panel, false the card number panel; it decides which
     * field pair attemptLogin sends.
     */
    boolean registeredMode;
    /**
     * Set while a login is pending; it hides the login box and disables both buttons until the
     * result arrives.
     */
    boolean loggingIn;
    /**
     * Switches the status text to the error colour; reset at each new attempt.
     */
    boolean loginFailed;

    /**
     * Null until the first attempt, so the info box starts hidden.
     */
    String statusMessage;

    private View.OnClickListener radioListener = view -> onRadioChecked(view);

    /**
     * Clicks that leave the radio unchecked are ignored; otherwise the mode follows the clicked
     * radio and the views are redrawn.
     */
    private void onRadioChecked(View view) {
        boolean checked = ((RadioButton)view).isChecked();

        if (!checked) {
            return;
        }

        // Check which radio button was clicked
        if (view.getId() == R.id.registered_radio) {
            registeredMode = true;
        } else if (view.getId() == R.id.unregistered_radio) {
            registeredMode = false;
        }

        updateViews();
    }

    /**
     * A null or empty err means success. Otherwise the message is shown and the password is
     * cleared. A result that arrives after the dialog is closed is dropped.
     */
    private void onLoginResult(Credentials cred, String err) {
        if (getDialog() == null) {
            return;
        }
        loggingIn = false;

        // if result is an empty string, it was successful
        if (TextUtils.isEmpty(err)) {
            statusMessage = "Login successful";
            // Credentials are stored before the refresh, which is started with no callback.
            credentialsStore.saveCredentials(cred);
            opalService.refreshInBackground(false, null);
            dismiss();
        } else {
            loginFailed = true;
            statusMessage = err;
            // Clearing the password also fires onTextChanged, and in registered mode OK stays
            // disabled until a password is typed again.
            passwordEdit.setText("");
            updateViews();
        }
    }

    /**
     * Spaces are removed from the card number, so "1234 5678" is sent as "12345678", while the
     * second field is sent as typed. updateViews runs before the request so the form is hidden and
     * the buttons disabled while the callback is pending.
     */
    private void attemptLogin(View view) {
        loggingIn = true;
        loginFailed = false;
        statusMessage = "Logging in...";

        Credentials credentials = new Credentials();
        if (registeredMode) {
            credentials.setCardNumber(usernameEdit.getText().toString().replace(" ", ""));
            credentials.setPin(passwordEdit.getText().toString());
        } else {
            credentials.setCardNumber(cardNumberEdit.getText().toString().replace(" ", ""));
            credentials.setPin(cardSsnEdit.getText().toString());
        }

        updateViews();

        opalService.loginInBackground(credentials, message -> onLoginResult(credentials, message));
    }

    private void updateViews() {
        registeredRadio.setChecked(registeredMode);
        unregisteredRadio.setChecked(!registeredMode);

        registeredPanel.setVisibility(registeredMode ? View.VISIBLE : View.GONE);
        unregisteredPanel.setVisibility(!registeredMode ? View.VISIBLE : View.GONE);

        Button cancelButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_NEGATIVE);
        boolean isFilled = !TextUtils.isEmpty(usernameEdit.getText()) && !TextUtils.isEmpty(passwordEdit.getText());
        Button okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        boolean isFilledNumber = (!TextUtils.isEmpty(cardNumberEdit.getText()) && !TextUtils.isEmpty(cardSsnEdit.getText()));
        // Only the visible panel's filled field pair enables OK, as attemptLogin sends that pair.
        okButton.setEnabled(!loggingIn && (registeredMode ? isFilled : isFilledNumber));
        cancelButton.setEnabled(!loggingIn);

        infoBox.setVisibility(!TextUtils.isEmpty(statusMessage) ? View.VISIBLE : View.GONE);
        // During a login the form is hidden, leaving only the status line in the info box.
        loginBox.setVisibility(!loggingIn ? View.VISIBLE : View.GONE);

        statusText.setText(statusMessage);
        Resources resources = getResources();
        statusText.setTextColor(resources.getColor(
                !loginFailed ? R.color.black : R.color.error));
    }

    @Override
    protected void injectDependencies() {
        getAppActivity().getComponent().injectLoginDialogFragment(this);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_login, null);
        binding = ButterKnife.bind(this, view);

        // Each edit in any of the four fields re-runs updateViews through onTextChanged, so OK is
        // enabled only while the active pair is filled.
        usernameEdit.addTextChangedListener(this);
        passwordEdit.addTextChangedListener(this);
        cardNumberEdit.addTextChangedListener(this);
        cardSsnEdit.addTextChangedListener(this);

        builder.setView(view);
        builder.setTitle("Log on to opal.com.au");
        // Empty handlers only make the buttons appear; onStart puts the real OK handler on the
        // button.
        builder.setPositiveButton(R.string.login, (dialogInterface, i) -> {});
        builder.setNegativeButton(R.string.cancel, (dialogInterface, i) -> {});

        AlertDialog dialog = builder.create();

        getAppActivity().getTracker().setScreenName("LoginDialog");
        getAppActivity().getTracker().send(new HitBuilders.ScreenViewBuilder().build());
        return dialog;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        binding.unbind();
    }

    @Override
    public void onStart() {
        super.onStart();

        unregisteredRadio.setOnClickListener(radioListener);
        registeredRadio.setOnClickListener(radioListener);

        Credentials creds = credentialsStore.getCredentials();
        // Stored credentials that pass isValid fill the card number field and select card mode;
        // others with a card number fill the username field. With none stored, the dialog opens in
        // registered mode with empty fields.
        if (creds != null && !TextUtils.isEmpty(creds.getCardNumber())) {
            if (creds.isValid()) {
                cardNumberEdit.setText(creds.getCardNumber());
            } else {
                usernameEdit.setText(creds.getCardNumber());
            }
        }

        loggingIn = false;
        registeredMode = creds == null || !creds.isValid();
        updateViews();

        Button okButton = ((AlertDialog)getDialog()).getButton(AlertDialog.BUTTON_POSITIVE);
        // Setting the button's own click listener after the dialog is shown replaces AlertDialog's
        // automatic dismiss, so the dialog stays open until onLoginResult succeeds.
        okButton.setOnClickListener(view -> attemptLogin(view));
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Listeners are attached in onCreateDialog, before the fragment holds its dialog, and
        // updateViews needs that dialog's buttons, so earlier edits are skipped.
        if (getDialog() == null) {
            return;
        }

        updateViews();
    }

    @Override
    public void afterTextChanged(Editable editable) {
    }

    /**
     * Acts only when the summary carries a journey just read. It copies the journey's number into
     * the username field and switches to registered mode.
     */
    @com.squareup.otto.Subscribe
    public void opalCardUpdated(TapSummary tapSummary) {
        Journey currentJourney = tapSummary.getJourney();
        if (currentJourney != null && tapSummary.isCardReadPending()) {
            usernameEdit.setText(currentJourney.getNumber());
            registeredMode = true;
            updateViews();
        }
    }
}

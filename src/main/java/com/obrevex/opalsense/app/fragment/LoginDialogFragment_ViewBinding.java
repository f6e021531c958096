/*
 * Connects and disconnects the eleven view fields of LoginDialogFragment for Butter Knife. The
 * constructor finds each view by id in the inflated layout and stores it in the matching field.
 * unbind nulls every field and forgets the target, and throws IllegalStateException if called a
 * second time.
 */
package com.obrevex.opalsense.app.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.obrevex.opalsense.app.R;

public class LoginDialogFragment_ViewBinding implements Unbinder {
    private LoginDialogFragment target;

    public LoginDialogFragment_ViewBinding(LoginDialogFragment target, View source) {
        this.target = target;

        // Each lookup fails with the quoted field description if the layout lacks that id, and the
        // typed lookups also check the view's class.
        target.usernameEdit = Utils.findRequiredViewAsType(source, R.id.username, "field 'usernameEdit'", EditText.class);
        target.passwordEdit = Utils.findRequiredViewAsType(source, R.id.password, "field 'passwordEdit'", EditText.class);
        target.cardNumberEdit = Utils.findRequiredViewAsType(source, R.id.card_number, "field 'cardNumberEdit'", EditText.class);
        target.cardSsnEdit = Utils.findRequiredViewAsType(source, R.id.card_ssn, "field 'cardSsnEdit'", EditText.class);
        // The panels and boxes are stored as plain View, since LoginDialogFragment only changes
        // their visibility.
        target.registeredPanel = Utils.findRequiredView(source, R.id.registered_panel, "field 'registeredPanel'");
        target.unregisteredPanel = Utils.findRequiredView(source, R.id.unregistered_panel, "field 'unregisteredPanel'");
        target.statusText = Utils.findRequiredViewAsType(source, R.id.status_text, "field 'statusText'", TextView.class);
        target.loginBox = Utils.findRequiredView(source, R.id.login_box, "field 'loginBox'");
        target.infoBox = Utils.findRequiredView(source, R.id.info_box, "field 'infoBox'");
        target.registeredRadio = Utils.findRequiredViewAsType(source, R.id.registered_radio, "field 'registeredRadio'", RadioButton.class);
        target.unregisteredRadio = Utils.findRequiredViewAsType(source, R.id.unregistered_radio, "field 'unregisteredRadio'", RadioButton.class);
    }

    @Override
    public void unbind() {
        LoginDialogFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every field keeps the fragment from holding views of the destroyed layout.
        target.usernameEdit = null;
        target.passwordEdit = null;
        target.cardNumberEdit = null;
        target.cardSsnEdit = null;
        target.registeredPanel = null;
        target.unregisteredPanel = null;
        target.statusText = null;
        target.loginBox = null;
        target.infoBox = null;
        target.registeredRadio = null;
        target.unregisteredRadio = null;
    }
}

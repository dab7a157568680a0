/*
 * Handles two clicks on the login screen, chosen by clickType. A value of 0 opens a modal dialog
 * for editing the test API hostname, the validation API hostname and the critical-location flag.
 * Any other value switches the fragment into VPN testing mode. The dialog's views are bound by
 * hand into a VpnTestingInputBinding, its OK action is a VpnTestDialogListener over that binding,
 * and the fragment fills the inputs after the dialog is shown.
 */
package com.rallerex.vyprvpn.app.ui.login;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import dialog.ModalDialogBuilder;

import inputbinding.VpnTestingInputBinding;

import androidx.viewbinding.ViewBindings;

public final class LoginClickListener implements View.OnClickListener {

    /**
     * Chosen at construction; only 0 is tested, so any other number takes the default branch.
     */
    public final int clickType;
    public final LoginFragment fragment;

    public LoginClickListener(LoginFragment fragment, int clickType) {
        this.clickType = clickType;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        switch (clickType) {
            case 0: {
                // Inflated with no parent because the dialog hosts this layout; with a null root,
                // the root element's own layout parameters are not applied.
                View inputView = LayoutInflater.from(fragment.requireContext())
                        .inflate(R.layout.view_vpn_testing_input, null, false);
                // Each required child view is looked up in turn; a missing one is reported by its id
                int id = R.id.allowConnectCheckBox;
                CheckBox allowConnectCheckBox = (CheckBox) ViewBindings.findChildViewById(inputView, R.id.allowConnectCheckBox);
                if (allowConnectCheckBox != null) {
                    id = R.id.apiHostTextInput;
                    BorderedTextInput apiHostTextInput = (BorderedTextInput) ViewBindings.findChildViewById(inputView, R.id.apiHostTextInput);
                    if (apiHostTextInput != null) {
                        id = R.id.clearApiHostButton;
                        ImageButton clearApiHostButton = (ImageButton) ViewBindings.findChildViewById(inputView, R.id.clearApiHostButton);
                        if (clearApiHostButton != null) {
                            id = R.id.clearValidationApiHostButton;
                            ImageButton clearValidationApiHostButton =
                                    (ImageButton) ViewBindings.findChildViewById(inputView, R.id.clearValidationApiHostButton);
                            if (clearValidationApiHostButton != null) {
                                id = R.id.validationApiHostTextInput;
                                BorderedTextInput validationApiHostTextInput =
                                        (BorderedTextInput) ViewBindings.findChildViewById(inputView, R.id.validationApiHostTextInput);
                                if (validationApiHostTextInput != null) {
                                    ConstraintLayout root = (ConstraintLayout) inputView;
                                    VpnTestingInputBinding binding = new VpnTestingInputBinding(root,
                                            allowConnectCheckBox, apiHostTextInput, clearApiHostButton,
                                            clearValidationApiHostButton, validationApiHostTextInput);
                                    Context context = fragment.requireContext();
                                    ModalDialogBuilder builder = new ModalDialogBuilder(context);
                                    builder.setCancelable(true);
                                    builder.setNegativeButton(R.string.btn_cancel);
                                    builder.setPositiveButton(R.string.btn_ok);
                                    builder.setTitle(R.string.vpn_testing_change_api_hostname);
                                    // The positive action reads the inputs only when OK is
                                    // pressed, so it sees whatever the user typed or cleared by
                                    // then.
                                    builder.setPositiveAction(new VpnTestDialogListener(binding, fragment));
                                    builder.setView(root);
                                    builder.show();
                                    // Each clear button empties its input by setting null text.
                                    // These listeners are attached after show, which works because
                                    // they only run on a later click.
                                    clearApiHostButton.setOnClickListener(view -> apiHostTextInput.setText((String) null));
                                    clearValidationApiHostButton.setOnClickListener(view -> validationApiHostTextInput.setText((String) null));
                                    // Pre-filling comes last, once the dialog and its clear
                                    // buttons are set up; the fragment decides the starting
                                    // values.
                                    fragment.fillVpnTestInputs(binding);
                                    return;
                                }
                            }
                        }
                    }
                }
                // For example, if the check box and API host input are found but
                // clearApiHostButton is not, id still holds clearApiHostButton and its resource
                // name ends the message.
                String resourceName = inputView.getResources().getResourceName(id);
                throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
            }
            default: {
                fragment.enableVpnTestingMode();
                break;
            }
        }
    }
}

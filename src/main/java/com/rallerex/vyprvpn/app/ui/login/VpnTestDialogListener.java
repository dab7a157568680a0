/*
 * Applies the VPN-test dialog's OK action. It reads both hostname inputs and the check box from
 * the binding and stores them on the fragment's LoginViewModel.
 */
package com.rallerex.vyprvpn.app.ui.login;

import android.widget.CheckBox;

import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import inputbinding.VpnTestingInputBinding;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;
import kotlin.text.StringsKt;

public final class VpnTestDialogListener implements Function2 {
    public final VpnTestingInputBinding binding;
    public final LoginFragment fragment;

    public VpnTestDialogListener(VpnTestingInputBinding binding, LoginFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        // Surrounding whitespace is trimmed, so an input of "  abc  " is stored as "abc" and an
        // all-space input as an empty string.
        String hostname = StringsKt.trim((CharSequence) String.valueOf(((BorderedTextInput) this.binding.apiHostTextInput).getText())).toString();
        String validationHostname = StringsKt.trim((CharSequence) String.valueOf(((BorderedTextInput) this.binding.validationApiHostTextInput).getText()))
                .toString();
        LoginViewModel viewModel = this.fragment.getViewModel();
        viewModel.setVpnTestApiHostname(hostname);
        LoginViewModel validationViewModel = this.fragment.getViewModel();
        validationViewModel.setVpnTestValidationApiHostname(validationHostname);
        LoginViewModel connectionViewModel = this.fragment.getViewModel();
        boolean checked = ((CheckBox) this.binding.allowConnectCheckBox).isChecked();
        connectionViewModel.setAllowConnectionToCriticalLocations(checked);
        return Unit.INSTANCE;
    }
}

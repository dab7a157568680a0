package com.rallerex.vyprvpn.app.ui.login;

import android.widget.CheckBox;

import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import inputbinding.VpnTestingInputBinding;

import kotlin.jvm.functions.Function2;

import od.p_2;

import qc.k;

import qd.f_2;

/**
 * Callback for the dialog's positive button. Both arguments are ignored.
 */
public final class VpnTestDialogListener implements Function2 {
    public final VpnTestingInputBinding binding;
    public final LoginFragment fragment;

    public VpnTestDialogListener(VpnTestingInputBinding binding, LoginFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object o, Object o2) {
        String hostname = p_2.c0(String.valueOf(((BorderedTextInput) this.binding.apiHostTextInput).getText())).toString();
        String validationHostname = p_2.c0(String.valueOf(((BorderedTextInput) this.binding.validationApiHostTextInput).getText()))
                .toString();
        // Each of the three settings is launched as its own coroutine in the view model's scope.
        // No order between them is enforced, and they can outlive the dialog.
        LoginViewModel viewModel = this.fragment.getViewModel();
        f_2.b(viewModel.coroutineScope, null, null,
                new LoginViewModel$setVpnTestApiHostname$1(viewModel, hostname, null), 3);
        LoginViewModel validationViewModel = this.fragment.getViewModel();
        f_2.b(validationViewModel.coroutineScope, null, null,
                new LoginViewModel$setVpnTestValidationApiHostname$1(validationViewModel, validationHostname, null), 3);
        LoginViewModel connectionViewModel = this.fragment.getViewModel();
        // The checkbox is read here, when OK is pressed, not when it is toggled.
        boolean checked = ((CheckBox) this.binding.allowConnectCheckBox).isChecked();
        f_2.b(connectionViewModel.coroutineScope, null, null,
                new LoginViewModel$setAllowConnectionToCriticalLocations$1(connectionViewModel, checked, null), 3);
        return k.a;
    }
}

/*
 * Handles the confirm tap in the add-trusted-network dialog. It closes the dialog, stores the
 * typed SSID through the fragment's view model, and shows a long snackbar with an undo action. It
 * then pops back to the previous navigation destination. Undo hands the same string to
 * UndoAddTrustedNetworkAction, which deletes it again.
 */
package com.rallerex.vyprvpn.app.ui.choosetrustednetwork;

import android.view.View;
import android.widget.LinearLayout;

import androidx.navigation.fragment.NavHostFragment;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;

import app.events.WifiNetwork;

import kotlin.jvm.internal.Intrinsics;

import snackbar.SnackbarBuilder;

import com.google.android.material.snackbar.Snackbar;

import databinding.FragmentChooseTrustedNetworkBinding;

public final class AddTrustedNetworkClickListener implements View.OnClickListener {
    public final androidx.appcompat.app.AlertDialog dialog;
    public final ChooseTrustedNetworkFragment fragment;
    public final BorderedTextInput input;

    public AddTrustedNetworkClickListener(
            final androidx.appcompat.app.AlertDialog dialog,
            final ChooseTrustedNetworkFragment fragment,
            final BorderedTextInput input
    ) {
        this.dialog = dialog;
        this.fragment = fragment;
        this.input = input;
    }

    @Override
    public final void onClick(final View v) {
        this.dialog.cancel();
        final CharSequence text = this.input.getText();
        String str = text != null ? text.toString() : null;
        // Missing text becomes an empty string, so an empty SSID is added and the tap is not
        // ignored.
        if (str == null) {
            str = "";
        }

        ChooseTrustedNetworkFragment fragment = this.fragment;
        ChooseTrustedNetworkViewModel viewModel = fragment.getViewModel();
        WifiNetwork network = new WifiNetwork(str);
        viewModel.addTrustedWifiNetwork(network);

        final SnackbarBuilder builder = fragment.getNotificationHandler();
        Object binding = fragment.binding;
        // Throws if the fragment's binding is null. The snackbar needs the binding's root view as
        // its anchor.
        Intrinsics.checkNotNull(binding);
        LinearLayout snackBarBinding = ((FragmentChooseTrustedNetworkBinding) binding).rootView;
        Intrinsics.checkNotNullExpressionValue(snackBarBinding, "rootView");
        // The SSID fills the format argument of the network_added message.
        String messageSsid = fragment.getString(R.string.network_added, str);
        Intrinsics.checkNotNullExpressionValue(messageSsid, "getString(...)");
        Snackbar snackbar = builder.make(snackBarBinding, messageSsid, NotificationDuration.LENGTH_LONG);
        String strUndo = fragment.getString(R.string.undo);
        Intrinsics.checkNotNullExpressionValue(strUndo, "getString(...)");
        // A final copy of the added string, captured by the undo lambda so that undo deletes
        // exactly this SSID.
        final String added = str;
        snackbar.setAction(strUndo, undoView -> new UndoAddTrustedNetworkAction(fragment, added).invoke());
        snackbar.show();
        // Runs after show(), so the snackbar is already on screen before the back stack is popped.
        NavHostFragment.Companion.findNavController(fragment).popBackStack();
        return;
    }
}

/*
 * Implements a second case-numbered click listener of the same shape: an integer fixed at
 * construction picks the branch, and one untyped target is cast per branch. Its cases handle back
 * and up navigation, opening the store page for an update with a browser fallback, opening an
 * external page, building the manual trusted-network entry dialog, selecting the third-party DNS
 * option and checking billing services. Several branches do nothing when a fragment is no longer
 * attached, since getActivity then returns null. Case numbers above 11 reach the default branch.
 */
package app.ui.clicks;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;
import androidx.navigation.fragment.NavHostFragment;

import app.ext.FragmentExtensionsKt;
import app.util2.BrowserLauncher;
import app.ui.server.ServerStateFunction;
import app.ui.server.DialogCloseListener;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.adapter.UntrustedNetworkAdapter;
import com.rallerex.vyprvpn.app.ui.FeatureFragment;
import com.rallerex.vyprvpn.app.ui.blockmalicioussites.BlockMaliciousSitesFragment;
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.AddTrustedNetworkClickListener;
import com.rallerex.vyprvpn.app.ui.choosetrustednetwork.ChooseTrustedNetworkFragment;
import com.rallerex.vyprvpn.app.ui.plans.PlansFragment;
import com.rallerex.vyprvpn.app.ui.protocol.ProtocolFragment;
import com.rallerex.vyprvpn.app.ui.support.SupportFragment;
import com.rallerex.vyprvpn.app.ui.update.ForceUpdateFragment;
import com.rallerex.vyprvpn.app.ui.vpnbehavior.VpnBehaviorFragment;
import com.rallerex.vyprvpn.patterns.BorderedTextInput;
import com.google.android.material.datepicker.MaterialDatePicker;
import androidx.appcompat.app.AlertDialog;

import databinding.DnsFragmentBinding;

import dialog.ModalDialogBuilder;

import app.component.ActionGlobalContactFragment;

import java.util.Iterator;

import ui.callbacks.TextChangeWatcher;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Set once in the constructor; it picks the branch that onClick runs.
     */
    public final int caseIndex;
    /**
     * Receiver of the action; its runtime type must match the cast in the chosen branch.
     */
    public final Object target;

    public NavigationClickListener(Object obj, int i) {
        this.caseIndex = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        // caseIndex selects which action this instance performs
        switch (this.caseIndex) {
            case 0:
                // Opens the port screen with protocol argument 1.
                FragmentExtensionsKt.navigate((ProtocolFragment) this.target, new ProtocolToPortAction(1), null, 6);
                return;
            case 1:
                // The date picker's own negative-button click: the served library runs its
                // listeners and dismisses itself.
                ((MaterialDatePicker) this.target).dismiss();
                return;
            case 2:
                FeatureFragment featureFragment = (FeatureFragment) this.target;
                featureFragment.getClass();
                FragmentExtensionsKt.navigateToMain(featureFragment);
                return;
            case 3:
                // Opens the contact screen with no preset text and both flags false.
                FragmentExtensionsKt.navigate((SupportFragment) this.target, new ActionGlobalContactFragment((String) null, false, false), null, 6);
                return;
            case 4:
                ForceUpdateFragment forceUpdateFragment = (ForceUpdateFragment) this.target;
                try {
                    // Tries the store app first through a VIEW intent with a market URI.
                    forceUpdateFragment.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=com.rallerex.vyprvpn.app")));
                    return;
                } catch (ActivityNotFoundException unused) {
                    // When no app can handle the market URI, falls back to the store's web page in
                    // a browser; if the fragment is detached, the click is dropped silently.
                    FragmentActivity activity = forceUpdateFragment.getActivity();
                    if (activity != null) {
                        BrowserLauncher.INSTANCE.getClass();
                        BrowserLauncher.openUrl(activity, "https://play.google.com/store/apps/details?id=com.rallerex.vyprvpn.app");
                        return;
                    } else {
                        return;
                    }
                }
            case 5:
                // Moves up the navigation hierarchy, whereas case 7 below pops the back stack
                // instead.
                NavHostFragment.findNavController((VpnBehaviorFragment) this.target).navigateUp();
                return;
            case 6:
                FragmentActivity activity2 = ((BlockMaliciousSitesFragment) this.target).getActivity();
                if (activity2 != null) {
                    BrowserLauncher.INSTANCE.getClass();
                    // Opens a fixed external page in a browser, only while the fragment is
                    // attached.
                    BrowserLauncher.openUrl(activity2, "http://www.malwaredomainlist.com/hostslist/hosts.txt");
                    return;
                }
                return;
            case 7:
                NavHostFragment.findNavController((ChooseTrustedNetworkFragment) this.target).popBackStack();
                return;
            case 8:
                // Reaches the fragment through the adapter; with no fragment, or a fragment with
                // no activity, the click does nothing.
                ChooseTrustedNetworkFragment chooseTrustedNetworkFragment = ((UntrustedNetworkAdapter) this.target).fragment;
                if (chooseTrustedNetworkFragment != null) {
                    FragmentActivity activity3 = chooseTrustedNetworkFragment.getActivity();
                    if (activity3 != null) {
                        View inflate = chooseTrustedNetworkFragment.getLayoutInflater().inflate(R.layout.view_text_input, null);
                        ModalDialogBuilder modalDialogBuilder = new ModalDialogBuilder(activity3);
                        modalDialogBuilder.setCancelable(true);
                        modalDialogBuilder.setView(inflate);
                        // The dialog is created before its buttons are wired, so each button's
                        // listener can be handed the dialog instance.
                        AlertDialog b2 = modalDialogBuilder.create();
                        BorderedTextInput borderedTextInput = (BorderedTextInput) inflate.findViewById(R.id.modalTextbox);
                        View findViewById = inflate.getRootView().findViewById(R.id.addNetworkManually);
                        View findViewById2 = inflate.getRootView().findViewById(R.id.cancel);
                        // The add button starts disabled and dimmed to 30% opacity; the text
                        // watcher added next receives this button so edits to the field can update
                        // it.
                        findViewById.setEnabled(false);
                        findViewById.setAlpha(0.3f);
                        borderedTextInput.addTextWatcher(new TextChangeWatcher(new ServerStateFunction(findViewById, 2)));
                        // The add listener is given the dialog, the fragment and the text input;
                        // the cancel listener gets the dialog alone.
                        findViewById.setOnClickListener(new AddTrustedNetworkClickListener(b2, chooseTrustedNetworkFragment, borderedTextInput));
                        findViewById2.setOnClickListener(new DialogCloseListener(b2, 2));
                        return;
                    }
                    return;
                }
                return;
            case 9:
                ((DnsFragmentBinding) this.target).thirdPartyRadioButton.setChecked(true);
                return;
            case 10:
                // The text field's own clear-text click: the served library handles it.
                return;
            case 11:
                // The text field's own end-icon click: the served library handles it.
                return;
            default:
                ((PlansFragment) this.target).checkBillingServices();
                return;
        }
    }
}

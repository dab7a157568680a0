package app.dns.listener;

import android.content.Context;

import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

import fd.a_2;

import qc.k;

import app.util2.AppDialogs;

/**
 * Hides the keyboard for one of the two DNS input fields on the DNS fragment.
 */
public final class HideKeyboardAction implements a_2 {
    public final DnsFragment dnsFragment;
    public final boolean useSecondField;

    public HideKeyboardAction(final boolean useSecondaryField, final DnsFragment dnsFragment) {
        this.useSecondField = useSecondaryField;
        this.dnsFragment = dnsFragment;
    }

    /**
     * Reads dnsFragment.binding when invoked, not when built, so the binding must exist then.
     * False targets the primary field and true the secondary; k.a is always returned.
     */
    @Override
    public Object invoke() {
        if (!useSecondField) {
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            Context context = dnsFragment.binding.primaryDnsLayout.getContext();
            appDialogs.hideKeyboard(context, dnsFragment.binding.primaryDnsLayout.getEditText());
        } else {
            AppDialogs appDialogs = AppDialogs.INSTANCE;
            Context context = dnsFragment.binding.secondaryDnsLayout.getContext();
            appDialogs.hideKeyboard(context, dnsFragment.binding.secondaryDnsLayout.getEditText());
        }
        return k.a;
    }
}

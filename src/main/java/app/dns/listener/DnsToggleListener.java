/*
 * Keeps the DNS radio choice consistent: when the watched button changes, the third-party radio
 * button takes the opposite state, then the fragment re-evaluates its apply button.
 */
package app.dns.listener;

import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

import databinding.DnsFragmentBinding;

/**
 * Handles mutual exclusion amongst the radio buttons.
 */
public final class DnsToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DnsFragmentBinding binding;
    public final DnsFragment fragment;

    public DnsToggleListener(final DnsFragmentBinding binding, final DnsFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // This also runs on uncheck, so unchecking the watched button rechecks the third-party
        // option.
        binding.thirdPartyRadioButton.setChecked(!isChecked);
        fragment.refreshApplyButton();
    }

}

/*
 * Reacts to the third-party DNS option changing: it sets the DNS container to the opposite state,
 * restyles the third-party container as selected or unselected, and refreshes the fragment's apply
 * button.
 */
package app.dns.listener;

import android.view.View;
import android.widget.CompoundButton;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

import databinding.DnsFragmentBinding;

import app.ext.FragmentExtensionsKt;

/**
 * Handles mutual exclusion amongst the radio buttons.
 */
public final class RadioToggleListener implements CompoundButton.OnCheckedChangeListener {
    public final DnsFragmentBinding binding;
    public final DnsFragment fragment;

    public RadioToggleListener(final DnsFragmentBinding binding, final DnsFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        binding.dnsContainer.setChecked(!isChecked);

        View container = binding.thirdPartyContainer;
        if (isChecked) {
            container.setBackgroundResource(R.drawable.selector_solid_button_blue);
        } else {
            // The keyboard is hidden only on deselect, after the background switches to the
            // unselected style.
            container.setBackgroundResource(R.drawable.dns_unselected);
            FragmentExtensionsKt.hideKeyboard(fragment);
        }
        // Runs last, after both containers have changed state.
        fragment.refreshApplyButton();
    }

}

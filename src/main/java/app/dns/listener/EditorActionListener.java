/*
 * Lets the keyboard's Done action submit the DNS form: it hides the keyboard and clicks the apply
 * button, but only when that button is enabled.
 */
package app.dns.listener;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.rallerex.vyprvpn.app.ui.dns.DnsFragment;

import databinding.DnsFragmentBinding;

import app.ext.FragmentExtensionsKt;

/**
 * Presses the apply button when the "Done" action is used and the button is enabled.
 */
public final class EditorActionListener implements TextView.OnEditorActionListener {
    public final DnsFragmentBinding binding;
    public final DnsFragment fragment;

    public EditorActionListener(final DnsFragmentBinding binding, final DnsFragment fragment) {
        this.binding = binding;
        this.fragment = fragment;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            if (binding.applyButton.isEnabled()) {
                FragmentExtensionsKt.hideKeyboard(fragment);
                // callOnClick runs the button's click listener directly, so Done follows the same
                // path as a tap.
                binding.applyButton.callOnClick();
                return true;
            }

        }
        // Returning false for other actions or a disabled button lets the system handle the event.
        return false;
    }

}

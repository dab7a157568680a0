package app.killswitch;

import com.rallerex.vyprvpn.app.ui.killswitch.KillSwitchFragment;

/**
 * Helper interface that configures your KillSwitch fragment.
 */
public interface KillSwitchFragmentListener {
    /**
     * Implementations receive the KillSwitchFragment instance to set up.
     */
    void configure(KillSwitchFragment fragment);
}

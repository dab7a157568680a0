package com.rallerex.vyprvpn.app.frontend;

import com.rallerex.vyprvpn.app.common.AppConstants;

/**
 * Interface for listening to backend Vpn BL commands.
 */
public interface BlCommandListener {
    /**
     * data is a plain Object whose meaning goes with commandType.
     */
    public void onBlCommand(AppConstants.BlCommandType commandType, Object data);
}

package com.rallerex.vyprvpn.app.service.events;

import com.rallerex.vyprvpn.app.common.AppConstants;

/**
 * EventBus event of the older screens (written from their subscribers). The account is locked; details is the lock code the dialog explains.
 */
public class AccountLockedEvent {
    public final AppConstants.LockCode details;

    public AccountLockedEvent(AppConstants.LockCode details) {
        this.details = details;
    }
}

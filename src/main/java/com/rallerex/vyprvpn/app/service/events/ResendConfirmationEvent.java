package com.rallerex.vyprvpn.app.service.events;

import com.rallerex.vyprvpn.app.service.apicalls.ApiResult;

/**
 * EventBus event of the older screens (written from their subscribers). The answer to resending the confirmation e-mail.
 */
public class ResendConfirmationEvent {
    public final ApiResult result;

    public ResendConfirmationEvent(ApiResult result) {
        this.result = result;
    }
}

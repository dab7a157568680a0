package com.rallerex.vyprvpn.app.service.events;

import com.rallerex.vyprvpn.app.service.apicalls.ApiResult;

/**
 * EventBus event of the older screens (written from their subscribers). The API answer to a Play purchase and its token.
 */
public class GoogleInAppPurchaseEvent {
    public final ApiResult result;
    public final String token;

    public GoogleInAppPurchaseEvent(ApiResult result, String token) {
        this.result = result;
        this.token = token;
    }
}

package com.rallerex.vyprvpn.app.service.events;

import java.util.ArrayList;

/**
 * EventBus event of the older screens (written from their subscribers). The subscription SKUs the API offers.
 */
public class SkuListEvent {
    public final ArrayList<String> skus;

    public SkuListEvent(ArrayList<String> skus) {
        this.skus = skus;
    }
}

package com.rallerex.vyprvpn.app.service.events;

import java.util.ArrayList;

/**
 * EventBus event of the older screens (written from their subscribers). The product ids Google Play offers.
 */
public class GoogleInAppProductsEvent {
    public final ArrayList<String> products;

    public GoogleInAppProductsEvent(ArrayList<String> products) {
        this.products = products;
    }
}

package com.rallerex.vyprvpn.billing.playstore;

public final class R {
    private R() {
    }
}

/*
 * Tracking contract: send a named event with JSON properties, or flush.
 */
package com.rallerex.vyprvpn.app.library;

import org.json.JSONObject;

public interface MixPanelInterface {
    void track(String event, JSONObject props);
    void flush();
}

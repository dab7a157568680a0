/*
 * Implements the tracking interface without sending anything; each call only writes a verbose log
 * line under the mixpanel tag.
 */
package com.rallerex.vyprvpn.app.library;

import com.rallerex.vyprvpn.app.common.log.Logger;

import org.json.JSONObject;

public class MixPanelNoImplementation implements MixPanelInterface {

    @Override
    public void track(String event, JSONObject props) {
        Logger.v("mixpanel","fake track");
    }

    @Override
    public void flush() {
        Logger.v("mixpanel","fake flush");
    }
}

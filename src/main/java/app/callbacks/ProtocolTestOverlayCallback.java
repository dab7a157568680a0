/*
 * Contract for objects that are handed a protocol test overlay through bindOverlay.
 */
package app.callbacks;

import com.rallerex.vyprvpn.app.ui.ProtocolTestOverlay;

public interface ProtocolTestOverlayCallback {

    void bindOverlay(ProtocolTestOverlay protocolTestOverlay);
}

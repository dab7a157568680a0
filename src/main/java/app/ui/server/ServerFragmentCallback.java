/*
 * Contract for objects that are handed the server fragment through bindFragment.
 */
package app.ui.server;

import com.rallerex.vyprvpn.app.ui.server.ServerFragment;

public interface ServerFragmentCallback {

    void bindFragment(ServerFragment serverFragment);
}

/*
 * Contract for objects that are handed the main activity through bindActivity.
 */
package app.callbacks;

import com.rallerex.vyprvpn.app.ui.MainActivity;

public interface MainActivityCallback {

    void bindActivity(MainActivity mainActivity);
}

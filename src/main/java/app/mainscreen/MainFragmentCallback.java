/*
 * Single-method callback that receives a MainFragment through onAttach.
 */
package app.mainscreen;

import com.rallerex.vyprvpn.app.ui.main.MainFragment;

public interface MainFragmentCallback {
    public void onAttach(MainFragment mainFragment);
}

package app.cynero;

import com.rallerex.vyprvpn.app.ui.cynero.CyneRoFragment;

/**
 * A single navigation step that runs against a CyneRoFragment.
 */
public interface CyneRoNavigator {
	void navigate(CyneRoFragment cyneRoFragment);
}

package port;

import com.rallerex.vyprvpn.app.ui.port.PortFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface PortComponent {
  void inject(PortFragment portFragment);
}

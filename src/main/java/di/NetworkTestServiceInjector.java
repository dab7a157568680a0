package di;

import com.rallerex.vyprvpn.app.common.NetworkTestService;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface NetworkTestServiceInjector {
  void inject(NetworkTestService networkTestService);
}

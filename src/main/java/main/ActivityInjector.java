package main;

import com.rallerex.vyprvpn.app.ui.MainTvActivity;

/**
 * Implemented by the activity component; MainTvContextListener injects MainTvActivity through it.
 */
public interface ActivityInjector {
  void inject(MainTvActivity mainTvActivity);
}

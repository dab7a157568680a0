package getstarteddi;

import com.rallerex.vyprvpn.app.ui.getstarted.GetStartedTvFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface GetStartedTvEntryPoint {
  void inject(GetStartedTvFragment getStartedTvFragment);
}

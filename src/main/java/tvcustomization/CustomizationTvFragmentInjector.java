package tvcustomization;

import com.rallerex.vyprvpn.app.ui.customization.CustomizationTvFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface CustomizationTvFragmentInjector {
  void injectCustomizationTvFragment(CustomizationTvFragment customizationTvFragment);
}

package contactdi;

import com.rallerex.vyprvpn.app.ui.contact.ContactFragment;

/**
 * Implemented by the component; the Hilt base class casts its component to this type and
 * injects through it.
 */
public interface ContactFragmentEntryPoint {
  void injectContactFragment(ContactFragment contactFragment);
}

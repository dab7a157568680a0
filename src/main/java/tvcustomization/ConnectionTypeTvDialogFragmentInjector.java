package tvcustomization;

/**
 * Implemented by the component; the Hilt base class casts its component to this type (nothing
 * is injected).
 */
public interface ConnectionTypeTvDialogFragmentInjector {
}

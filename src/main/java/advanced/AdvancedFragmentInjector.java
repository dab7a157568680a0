package advanced;

/**
 * Injector of a screen whose fragment is not in this tree; VpnAppComponent lists it, and nothing
 * is injected through it.
 */
public interface AdvancedFragmentInjector {
}

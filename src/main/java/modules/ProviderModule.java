package modules;

/**
 * Module instance the application component holds; it provides the coroutine exception handler and
 * scope, the error reporter, the security config and the device info (VpnApplicationComponent
 * builds them inline).
 */
public final class ProviderModule {
}

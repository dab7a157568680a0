package app.vpn.core;

/**
 * The part of the service component that VpnServiceOperator's component implements (Hilt's
 * generated injector for the service); nothing is injected into it.
 */
public interface VpnServiceInjector {
}

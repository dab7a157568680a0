/*
 * Steps reported while a connection is being set up.
 */
package com.rallerex.vyprvpn.app.common.states;

public enum ConnectionProcessStep {
    NONE, INITIALIZING, AUTHENTICATING, CONFIGURING
}

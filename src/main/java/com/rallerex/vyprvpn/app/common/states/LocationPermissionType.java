/*
 * Whether location permission applies in the foreground or background.
 */
package com.rallerex.vyprvpn.app.common.states;

public enum LocationPermissionType {
    FOREGROUND, BACKGROUND;
}

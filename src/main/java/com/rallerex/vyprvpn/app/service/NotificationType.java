/*
 * Names the two kinds of notification: connection status and kill switch.
 */
package com.rallerex.vyprvpn.app.service;

public enum NotificationType {
    CONNECTION_STATUS,
    KILL_SWITCH
}

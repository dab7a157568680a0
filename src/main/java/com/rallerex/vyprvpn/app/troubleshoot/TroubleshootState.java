/*
 * Names the states a troubleshooting flow can be in, from NONE through CANCELLED.
 */
package com.rallerex.vyprvpn.app.troubleshoot;

public enum TroubleshootState {
    NONE,
    ASK_USER,
    START,
    IN_PROGRESS,
    SUCCESS,
    FAILURE,
    CANCELLED,
}

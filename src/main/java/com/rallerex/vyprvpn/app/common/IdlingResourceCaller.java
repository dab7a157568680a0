/*
 * Declares a way to ask whether work is idle and to register a callback for the move to idle.
 */
package com.rallerex.vyprvpn.app.common;

public interface IdlingResourceCaller {
    boolean isIdleNow();
    void registerIdleTransitionCallback(ResourceCallback callback);

    interface ResourceCallback {
        void onTransitionToIdle();
    }
}

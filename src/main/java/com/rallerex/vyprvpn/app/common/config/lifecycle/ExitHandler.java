package com.rallerex.vyprvpn.app.common.config.lifecycle;

/**
 * Told when a screen that was started as a new task (the task's root) is destroyed, that is when
 * the user leaves the app.
 */
public interface ExitHandler {
    void onExit();
}

package com.rallerex.vyprvpn.app.ui;

/**
 * Implemented by the activity component; ContentBlockingContextCallback injects
 * ContentBlockingActivity through it.
 */
public interface ContentBlockingActivity_GeneratedInjector {
  void injectContentBlockingActivity(ContentBlockingActivity contentBlockingActivity);
}

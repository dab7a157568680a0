/*
 * Contract for two coroutine dispatchers, a primary one and a fallback one.
 */
package app.security;

import kotlinx.coroutines.CoroutineDispatcher;

public abstract interface SecurityConfigProvider
{
  public abstract CoroutineDispatcher getFallbackSettings();
  
  public abstract CoroutineDispatcher getSettings();
}

package app.security;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

public final class SecurityConfigProviderImpl
  implements SecurityConfigProvider
{
  @Override
  public final CoroutineDispatcher getFallbackSettings()
  {
    // Reads the holder's field first so that it is initialised.
    CoroutineDispatcher settings = Dispatchers.getDefault();
    // Always returns the same fixed instance, whatever the holder's settings are.
    return Dispatchers.getIO();
  }
  
  @Override
  public final CoroutineDispatcher getSettings()
  {
    return Dispatchers.getDefault();
  }
}

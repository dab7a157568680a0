package app.security;

import qd.o0_2;

public final class SecurityConfigProviderImpl
  implements SecurityConfigProvider
{
  @Override
  public final xd.a_2 getFallbackSettings()
  {
    // Reads the holder's field first so that it is initialised.
    xd.b_2 settings = o0_2.a;
    // Always returns the same fixed instance, whatever the holder's settings are.
    return xd.a_2.d;
  }
  
  @Override
  public final xd.b_2 getSettings()
  {
    return o0_2.a;
  }
}

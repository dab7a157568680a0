package app.security;

/**
 * Supplies the settings and the fallback settings as separate types.
 */
public abstract interface SecurityConfigProvider
{
  public abstract xd.a_2 getFallbackSettings();
  
  public abstract xd.b_2 getSettings();
}

/*
 * Immutable argument holder with a single turnOn flag, compared, hashed and printed by that flag
 * alone.
 */
package app.gallenia;

public final class BlockMaliciousSitesArgs
{
  public final boolean turnOn;
  
  /**
   * turnOn is fixed at false, so all instances are equal and hash to Boolean.hashCode(false),
   * which is 1237.
   */
  public BlockMaliciousSitesArgs()
  {
    turnOn = false;
  }
  
  public final boolean equals(Object other)
  {
    if (this == other) {
      return true;
    }
    if (!(other instanceof BlockMaliciousSitesArgs)) {
      return false;
    }
    BlockMaliciousSitesArgs args = (BlockMaliciousSitesArgs)other;
    return turnOn == args.turnOn;
  }
  
  public final int hashCode()
  {
    return Boolean.hashCode(turnOn);
  }
  
  public final String toString()
  {
    StringBuilder builder = new StringBuilder();
    builder.append("BlockMaliciousSitesFragmentArgs(turnOn=");
    builder.append(turnOn);
    builder.append(")");
    return builder.toString();
  }
}

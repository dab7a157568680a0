/*
 * Callback that receives a BlockMaliciousSitesFragment instance through attachFragment.
 */
package app.gallenia;

import com.rallerex.vyprvpn.app.ui.blockmalicioussites.BlockMaliciousSitesFragment;

public abstract interface BlockMaliciousSitesCallback
{
  public abstract void attachFragment(BlockMaliciousSitesFragment fragment);
}

package com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * 
 * Simple extension of FragmentStatePagerAdapter from the support library with hooks for width and
 * height manipulation; every item is reported as changed so pages are recreated on data set changes.
 *
 */
public abstract class VPFragmentAdapter extends FragmentStatePagerAdapter {

  public VPFragmentAdapter(final FragmentManager fm) {
    super(fm);
  }

  /**
   * Override this method for width manipulation. The value returned must be between 0 and 1, which represents the
   * proportion of the view pager's width that the n'th fragment should take. Default implementation returns 1.
   *
   * @param position the position of the page for which to retrieve the size ratio, starting at 0
   */
  @Override
  public float getPageWidth(final int position) {
    return 1f;
  }
  
  /**
   * Height counterpart of getPageWidth. It is not part of PagerAdapter, so only code that calls it
   * directly uses it.
   */
  public float getPageHeight(final int position) {
      return 1f;
  }
  
  @Override
  public int getItemPosition(Object object) {
    // POSITION_NONE makes notifyDataSetChanged destroy and recreate every page rather than keep
    // existing fragments.
    return POSITION_NONE;
  }
}

/*
 * Feeds the introduction pager a new slide fragment for each position it asks for, up to a fixed
 * count.
 */
package com.rallerex.vyprvpn.app.frontend.ui.intro;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * FragmentStatePagerAdapter for the introduction ViewPager.
 */
public class IntroductionActivityViewPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Must not exceed the seven entries of the resource arrays in
     * IntroductionActivityViewPagerFragment, which are indexed by this position.
     */
    private int NUM_PAGES = 7;

    public IntroductionActivityViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return IntroductionActivityViewPagerFragment.create(position);
    }

    @Override
    public int getCount() {
        return NUM_PAGES;
    }
}

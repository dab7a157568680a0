/*
 * Builds a swipeable carousel of status pages inside a PagerContainer, with either a horizontal or
 * a vertical layout. The static factories store the page set and orientation in the fragment's
 * arguments. onCreate reads them back into fields, and onCreateView inflates the layout, fills a
 * fresh SamplePagerAdapter with pages and hands it to the container. There are three page sets:
 * lightboard, speed graph and connection log; the lightboard alone; or those pages without the
 * lightboard.
 */
package com.rallerex.vyprvpn.app.frontend.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VyprFragment;
import com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager.PagerContainer;
import com.rallerex.vyprvpn.app.frontend.ui.custom.viewpager.VPFragmentAdapter;

import java.util.ArrayList;
import java.util.List;

public class CarouselFragment extends VyprFragment {

    /**
     * Above the three pages at most that reconfigureCreateAccountVisibility adds.
     */
    private static final int OFFSCREEN_PAGE_LIMIT = 6;
    /**
     * Argument keys written by the factories and read back in onCreate.
     */
    private static final String ONLY_FIRST_SCREEN_FLAG = "OnlyFirstFlag";
    private static final String EXCLUDE_FIRST_SCREEN_FLAG = "ExcludeFirstFlag";
    private static final String ORIENTATION_FLAG = "OrientationFlag";
    private CarouselOrientation orientation;

    public enum CarouselOrientation {
        HORIZONTAL_SCROLL(1), VERTICAL_SCROLL(2);
        private final int value;

        private CarouselOrientation(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Indexes values() by position, not by the value field. The factories store ordinal(), so
         * HORIZONTAL_SCROLL goes in as 0 and comes back as values()[0]. An index outside 0..1
         * throws ArrayIndexOutOfBoundsException.
         */
        public static CarouselOrientation fromInt(int value) {
            return CarouselOrientation.values()[value];
        }
    }

    private View view;
    private PagerContainer mPagerContainer;
    private SamplePagerAdapter mAdapter;
    /**
     * These defaults stay in force when the fragment has no arguments.
     */
    private boolean onlyFirstScreen = false;
    private boolean excludeFirstScreen = false;

    public static CarouselFragment createCarousel(CarouselOrientation orientation) {
        CarouselFragment carousel = new CarouselFragment();
        Bundle args = new Bundle();
        args.putBoolean(ONLY_FIRST_SCREEN_FLAG, false);
        args.putInt(ORIENTATION_FLAG, orientation.ordinal());
        carousel.setArguments(args);
        return carousel;
    }

    public static CarouselFragment createCarouselOnlyFirstPage(CarouselOrientation orientation) {
        CarouselFragment carousel = new CarouselFragment();
        Bundle args = new Bundle();
        args.putBoolean(ONLY_FIRST_SCREEN_FLAG, true);
        args.putInt(ORIENTATION_FLAG, orientation.ordinal());
        carousel.setArguments(args);
        return carousel;
    }

    /**
     * Only the exclude flag is stored. onCreate reads the missing only-first key as false, so this
     * carousel holds just the speed graph and connection log pages.
     */
    public static CarouselFragment createCarouselExcludeFirstPage(CarouselOrientation orientation) {
        CarouselFragment carousel = new CarouselFragment();
        Bundle args = new Bundle();
        args.putBoolean(EXCLUDE_FIRST_SCREEN_FLAG, true);
        args.putInt(ORIENTATION_FLAG, orientation.ordinal());
        carousel.setArguments(args);
        return carousel;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both flags stay false and orientation stays null. A missing
        // orientation key reads as 0, which is HORIZONTAL_SCROLL.
        if (getArguments() != null) {
            onlyFirstScreen = getArguments().getBoolean(ONLY_FIRST_SCREEN_FLAG, false);
            excludeFirstScreen = getArguments().getBoolean(EXCLUDE_FIRST_SCREEN_FLAG, false);
            orientation = CarouselOrientation.fromInt(getArguments().getInt(ORIENTATION_FLAG));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup layoutInWhichIsIncluded, Bundle savedInstanceState) {
        view = null;
        // Any value other than HORIZONTAL_SCROLL, null included, selects the vertical layout.
        if (orientation == CarouselOrientation.HORIZONTAL_SCROLL) {
            view = inflater.inflate(R.layout.fragment_carousel_horizontal, layoutInWhichIsIncluded, false);
        } else {
            view = inflater.inflate(R.layout.fragment_carousel_vertical, layoutInWhichIsIncluded, false);
        }
        // Built on the activity's fragment manager, not this fragment's child manager, and must
        // exist before the page list is filled just below.
        mAdapter = new SamplePagerAdapter(getActivity().getSupportFragmentManager());
        // Pages are added on each creation; after a restore the state pager adapter takes its
        // restored page fragments back from its saved state and shows those.
        reconfigureCreateAccountVisibility();
        mPagerContainer = (PagerContainer) view.findViewById(R.id.pager_container);
        mPagerContainer.setAdapter(mAdapter);
        mPagerContainer.setOffscreenPageLimit(OFFSCREEN_PAGE_LIMIT);

        return view;
    }


    /**
     * Left empty: the carousel has no coloured views of its own, and its page fragments recolour
     * themselves.
     */
    @Override
    protected void updateColorsForConnectionStatus(AppConstants.VpnConnectionState state,
            boolean isNetworkConnected) {
    }

    /**
     * Rebuilds the page list from scratch. Clearing first keeps repeated calls from duplicating
     * pages, then pages are added in display order and the adapter is notified. Example: with
     * excludeFirstScreen true there are two pages, speed graph at 0 and connection log at 1.
     * onlyFirstScreen wins if both flags are set.
     */
    private void reconfigureCreateAccountVisibility() {
        mAdapter.clear();
        if (onlyFirstScreen) {
            mAdapter.addFragment(new LightboardFragment());
            mAdapter.notifyDataSetChanged();
        } else {
            if (!excludeFirstScreen) {
                mAdapter.addFragment(new LightboardFragment());
            }
            mAdapter.addFragment(new SpeedGraphFragment());
            mAdapter.addFragment(new ConnectionLogFragment());
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * getItem and getCount read the list directly, so positions must lie in 0..size-1. Callers
     * notify the adapter after changing the list, as reconfigureCreateAccountVisibility does.
     */
    public static class SamplePagerAdapter extends VPFragmentAdapter {

        List<Fragment> fragments = new ArrayList<>();

        public SamplePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void addFragment(Fragment fragment) {
            fragments.add(fragment);
        }

        public void clear() {
            fragments.clear();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}

package widgets;

import androidx.viewpager.widget.ViewPager;

import com.rallerex.vyprvpn.patterns.CarouselView;

/**
 * Keeps the carousel's indicator on the shown page and wraps the pager around: the copies at
 * either end are swapped for the page they copy once the scroll has settled.
 */
public final class CarouselPageChangeListener implements ViewPager.OnPageChangeListener {
    public final CarouselView carouselView;

    public CarouselPageChangeListener(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        carouselView.adapter.setSelected(CarouselView.wrapPosition(carouselView, position));
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (state != ViewPager.SCROLL_STATE_IDLE) {
            return;
        }
        ViewPager pager = carouselView.pager;
        int current = pager.getCurrentItem();
        if (current == 0) {
            pager.setCurrentItem(carouselView.visibleCount - 2, false);
        } else if (current == carouselView.visibleCount - 1) {
            pager.setCurrentItem(1, false);
        }
    }
}

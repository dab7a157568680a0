package com.rallerex.vyprvpn.patterns;

/**
 * The carousel's auto-scroll (CarouselView.autoScrollRunnable): moves the pager to the next page.
 */
public final class AutoScrollRunnable implements Runnable {
    public final CarouselView carouselView;

    public AutoScrollRunnable(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void run() {
        carouselView.pager.setCurrentItem(carouselView.pager.getCurrentItem() + 1, true);
    }
}

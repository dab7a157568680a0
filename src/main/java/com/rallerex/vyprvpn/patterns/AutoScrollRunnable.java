package com.rallerex.vyprvpn.patterns;

/**
 * The carousel's auto-scroll (CarouselView.autoScrollRunnable): moves the pager to the next page,
 * then posts itself again, 4 s on (the first delay the fragments give it); once the carousel is
 * detached, its posts wait for it to be attached again.
 */
public final class AutoScrollRunnable implements Runnable {
    public final CarouselView carouselView;

    public AutoScrollRunnable(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void run() {
        carouselView.pager.setCurrentItem(carouselView.pager.getCurrentItem() + 1, true);
        carouselView.postDelayed(this, 4000L);
    }
}

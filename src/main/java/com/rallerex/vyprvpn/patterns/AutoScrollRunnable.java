package com.rallerex.vyprvpn.patterns;

import android.os.Handler;

/**
 * The carousel's auto-scroll (CarouselView.autoScrollRunnable): moves the pager to the next page,
 * then posts itself again, 4 s on (the first delay the fragments give it), on the fragment's
 * handler, so the fragment's removeCallbacks stops it while paused.
 */
public final class AutoScrollRunnable implements Runnable {
    public final CarouselView carouselView;
    public Handler handler;

    public AutoScrollRunnable(CarouselView carouselView) {
        this.carouselView = carouselView;
    }

    @Override
    public void run() {
        carouselView.pager.setCurrentItem(carouselView.pager.getCurrentItem() + 1, true);
        handler.postDelayed(this, 4000L);
    }
}

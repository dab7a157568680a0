/*
 * Combines a view pager with a horizontal RecyclerView strip, both inflated from view_carousel.
 * setPagerAdapter must be called before use: it installs the pages, starts on page 1, sizes the
 * strip's adapter and registers a page-change listener. The constructor also builds the runnable
 * that callers post to scroll the carousel automatically.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.rallerex.vyprvpn.app.R;

import kotlin.jvm.internal.Intrinsics;

import widgets.CarouselAdapter;
import widgets.CarouselPageChangeListener;

import pager.PagerAdapterBase;

public final class CarouselView extends LinearLayout {
    public final ExplicitMeasureViewPager pager;
    public final RecyclerView recyclerView;
    /**
     * The pager page shown first when an adapter is set.
     */
    public int startPosition = 1;
    public int visibleCount;
    public CarouselAdapter adapter;

    /**
     * Maps a pager position to a strip index, shifted back by one and wrapped. With visibleCount 6
     * the size is 4, so position 1 gives 0, position 4 gives 3, and position 0 wraps to 3. This
     * relies on setPagerAdapter having set visibleCount.
     */
    public static final int wrapPosition(CarouselView carouselView, int position) {
        return (position + carouselView.getCarouselVisibleSize() - 1) % carouselView.getCarouselVisibleSize();
    }

    private int getCarouselVisibleSize() {
        return this.visibleCount - 2;
    }

    public final void setPagerAdapter(PagerAdapterBase pagerAdapter) {
        Intrinsics.checkNotNullParameter(pagerAdapter, "pagerAdapter");
        ViewPager viewPager = this.pager;
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(this.startPosition);
        this.visibleCount = 6;
        int carouselVisibleSize = getCarouselVisibleSize();
        this.adapter = new CarouselAdapter(carouselVisibleSize);
        // 0 selects horizontal orientation, and false keeps items in normal, non-reversed order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), 0, false);
        RecyclerView recyclerView = this.recyclerView;
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(this.adapter);
        CarouselPageChangeListener carouselPageChangeListener = new CarouselPageChangeListener(this);
        // Each call to this method adds one more listener.
        viewPager.addOnPageChangeListener(carouselPageChangeListener);
    }

    public final AutoScrollRunnable autoScrollRunnable;

    public CarouselView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet, 0);
        Intrinsics.checkNotNullParameter(context, "context");
        View.inflate(context, R.layout.view_carousel, this);

        View viewById = findViewById(R.id.carousel_view_pager);
        Intrinsics.checkNotNullExpressionValue(viewById, "findViewById(...)");
        this.pager = (ExplicitMeasureViewPager) viewById;

        View viewById2 = findViewById(R.id.anchor_recycler_view);
        Intrinsics.checkNotNullExpressionValue(viewById2, "findViewById(...)");
        this.recyclerView = (RecyclerView) viewById2;

        AutoScrollRunnable runnable = new AutoScrollRunnable(this);
        this.autoScrollRunnable = runnable;
    }
}

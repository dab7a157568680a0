/*
 * Smooth scroller whose every scroll step takes a fixed 50 ms, however large dx is, so even long
 * jumps finish quickly.
 */
package app.messaging;

import android.content.Context;

import androidx.recyclerview.widget.LinearSmoothScroller;

public final class FastSmoothScroller extends LinearSmoothScroller
{
    public FastSmoothScroller(Context context)
    {
        super(context);
    }

    @Override
    public int calculateTimeForScrolling(int dx)
    {
        return 50;
    }
}

/*
 * Connects a GraphRenderer to this view's size and drawing. The renderer gets the width and
 * height, then prepares its tools, both when it is set on a view that already has a size and on
 * every size change. Each onDraw renders at the current uptime and asks for another frame, so
 * drawing goes on continuously while a renderer is set.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer.GraphRenderer;

/**
 * View that draws a {@link GraphRenderer} tree: the renderer takes the view's size and renders
 * itself on every frame while the view is shown.
 */
public class GraphView extends View {

    private GraphRenderer sourceGraphRenderer;

    public GraphView(Context context) {
        super(context);
    }

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSourceGraphRenderer(GraphRenderer renderer) {
        sourceGraphRenderer = renderer;
        // Before layout the size is zero, so applying it is left to onSizeChanged.
        if (getWidth() > 0 && getHeight() > 0) {
            applySize(getWidth(), getHeight());
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sourceGraphRenderer != null) {
            applySize(w, h);
        }
    }

    /**
     * The tools are prepared after the size is set, so they are always built for the current
     * dimensions.
     */
    private void applySize(int w, int h) {
        sourceGraphRenderer.setWidth(w);
        sourceGraphRenderer.setHeight(h);
        sourceGraphRenderer.prepareGraphicsTools();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (sourceGraphRenderer != null) {
            // The monotonic uptime clock is used for the timestamp, so changes to wall-clock time
            // cannot make an animation jump.
            sourceGraphRenderer.renderAll(canvas, SystemClock.uptimeMillis());
            // This schedules the next frame. Without it, the graph would be drawn once and then
            // stay still.
            postInvalidateOnAnimation();
        }
    }
}

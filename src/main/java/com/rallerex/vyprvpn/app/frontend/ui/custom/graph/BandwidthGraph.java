/*
 * Draws a live upload and download bandwidth chart by stacking a grid, two bar series and a
 * labelled vertical axis as children of a GraphRenderer, with the bars placed to the right of a
 * fixed axis column. Callers push paired samples through addValues, pick a bar color set with
 * setColorStyles, and size the chart with setWidth and setHeight, which pass matching dimensions
 * to each child. After every renderAll the chart rescales itself: overflowing bars halve the
 * vertical scale and underflowing bars double it back. setScaleY turns the scale into the axis
 * step and grid unit height so labels and lines follow the bars.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;

import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.util.Utils;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer.GraphAxis;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer.GraphBarSeries;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer.GraphGrid;
import com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer.GraphRenderer;

public class BandwidthGraph extends GraphRenderer {
    /**
     * Pixel width reserved on the left for the vertical axis; the bar series start after it and
     * are this much narrower than the chart.
     */
    private static final int VERTICAL_AXIS_WIDTH = 90;
    /**
     * Duration in milliseconds given to the bars and the axis for animating between values and
     * scales.
     */
    private static final int ANIMATION_BETWEEN_VALUES = 1000;

    /**
     * Indices into the three bar paints each series registers, in the same order as the
     * addBarPaint calls below.
     */
    private static final Integer BAR_COLORINDEX_IDLE = 0;
    private static final Integer BAR_COLORINDEX_LOGGED = 1;
    private static final Integer BAR_COLORINDEX_CONNECTED = 2;

    private GraphBarSeries mUploadBarGrpah;
    private GraphBarSeries mDownloadBarGrpah;
    private GraphAxis mVerticalAxis;
    private GraphGrid mGraphGrid;
    private Paint anonimousUploadBarPaint;
    private Paint anonimousDownloadBarPaint;
    private Paint authenticatedUploadBarPaint;
    private Paint authenticatedDownloadBarPaint;
    private Paint connectedUploadBarPaint;
    private Paint connectedDownloadBarPaint;
    /**
     * Axis step and grid unit height at scale 1; setScaleY divides it by the current scale.
     */
    private int baseVerticalStepIncrement = 32;
    private int baseVerticalStepWidth = 2;

    public BandwidthGraph() {
        super(0, 0, 0, 0);

        mGraphGrid = new GraphGrid(mOffsetX, mOffsetY, 0, 0);
        mGraphGrid.setGridUnitHeight(baseVerticalStepIncrement);
        addChild(mGraphGrid);

        // The bar series are offset by the axis width so bars do not overlap the labels; both
        // series share the same position and size.
        mUploadBarGrpah = new GraphBarSeries(mOffsetX + VERTICAL_AXIS_WIDTH, mOffsetY, mWidth, mHeight);
        mUploadBarGrpah.addBarPaint(anonimousUploadBarPaint);
        mUploadBarGrpah.addBarPaint(authenticatedUploadBarPaint);
        mUploadBarGrpah.addBarPaint(connectedUploadBarPaint);
        mUploadBarGrpah.setAnimationDurationMs(ANIMATION_BETWEEN_VALUES);
        mUploadBarGrpah.setBarShift(0);
        addChild(mUploadBarGrpah);

        mDownloadBarGrpah = new GraphBarSeries(mOffsetX + VERTICAL_AXIS_WIDTH, mOffsetY, mWidth, mHeight);
        mDownloadBarGrpah.addBarPaint(anonimousDownloadBarPaint);
        mDownloadBarGrpah.addBarPaint(authenticatedDownloadBarPaint);
        mDownloadBarGrpah.addBarPaint(connectedDownloadBarPaint);
        mDownloadBarGrpah.setAnimationDurationMs(ANIMATION_BETWEEN_VALUES);
        // The two series get different bar shifts, 0 and 3, because they occupy the same area and
        // receive the same timestamps.
        mDownloadBarGrpah.setBarShift(3);
        addChild(mDownloadBarGrpah);

        // The axis keeps this fixed width and starts at height 0 until setHeight is called.
        mVerticalAxis = new GraphAxis(mOffsetX, mOffsetY, VERTICAL_AXIS_WIDTH, 0, false);
        mVerticalAxis.setAnimationDurationMs(ANIMATION_BETWEEN_VALUES);
        mVerticalAxis.setStepIncrement(baseVerticalStepIncrement);
        mVerticalAxis.setStepWidth(baseVerticalStepWidth);
        mVerticalAxis.setGraphAxisTagFormatter(new TrafficTagFormatter());
        addChild(mVerticalAxis);

    }

    @Override
    public void setWidth(Integer width) {
        super.setWidth(width);
        mGraphGrid.setWidth(width);
        // Bar width excludes the axis column, while the grid spans the full width.
        mUploadBarGrpah.setWidth(width - VERTICAL_AXIS_WIDTH);
        mDownloadBarGrpah.setWidth(width - VERTICAL_AXIS_WIDTH);
    }

    @Override
    public void setHeight(Integer height) {
        super.setHeight(height);
        mVerticalAxis.setHeight(height);
        mGraphGrid.setHeight(height);
        mUploadBarGrpah.setHeight(height);
        mDownloadBarGrpah.setHeight(height);
    }

    @Override
    public void prepareGraphicsTools() {
        // Each bar paint is a horizontal gradient from its color at zero alpha at x 0 to the same
        // color fully opaque at x 20, clamped so everything past x 20 is opaque.
        anonimousUploadBarPaint = new Paint();
        anonimousUploadBarPaint.setStyle(Paint.Style.FILL);
        anonimousUploadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0xb9b9b9, 0xFFB9B9B9, Shader.TileMode.CLAMP));
        anonimousDownloadBarPaint = new Paint();
        anonimousDownloadBarPaint.setStyle(Paint.Style.FILL);
        anonimousDownloadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0xdfdfdf, 0xFFDFDFDF, Shader.TileMode.CLAMP));
        authenticatedUploadBarPaint = new Paint();
        authenticatedUploadBarPaint.setStyle(Paint.Style.FILL);
        authenticatedUploadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0x8a0b00, 0xFF8A0B00, Shader.TileMode.CLAMP));
        authenticatedDownloadBarPaint = new Paint();
        authenticatedDownloadBarPaint.setStyle(Paint.Style.FILL);
        authenticatedDownloadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0xd94a4a, 0xFFD94A4A, Shader.TileMode.CLAMP));
        connectedUploadBarPaint = new Paint();
        connectedUploadBarPaint.setStyle(Paint.Style.FILL);
        connectedUploadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0x4f8a, 0xFF004F8A, Shader.TileMode.CLAMP));
        connectedDownloadBarPaint = new Paint();
        connectedDownloadBarPaint.setStyle(Paint.Style.FILL);
        connectedDownloadBarPaint.setShader(new LinearGradient(0, 0, 20, 0, 0x4aa7d9, 0xFF4AA7D9, Shader.TileMode.CLAMP));
    }

    @Override
    protected void renderSelf(Canvas canvas, long animationTimeMs) {
        // Opaque white background behind the children.
        canvas.drawColor(0xFFFFFFFF);
    }

    @Override
    public synchronized void renderAll(Canvas canvas, long animationTimeMs) {
        super.renderAll(canvas, animationTimeMs);
        // Rescaling is checked after drawing and moves at most one step per frame; one overflowing
        // series is enough to zoom out, while zooming back needs both series to underflow.
        if (mUploadBarGrpah.isOverFlowing() || mDownloadBarGrpah.isOverFlowing()) {
            increaseMagnification();
        } else if (mUploadBarGrpah.isUnderFlowing() && mDownloadBarGrpah.isUnderFlowing()) {
            // just reduce if both up and down are low enough
            decreaseMagnification();
        }
    }

    /**
     * Clears all the values from the graph.
     */
    public synchronized void resetGraph(Integer newBaseValueForElapsedTime) {
        // Only the value backlogs are cleared; the scale, axis step and color style stay as they
        // are.
        mUploadBarGrpah.resetValuesBacklog();
        mDownloadBarGrpah.resetValuesBacklog();
    }

    public synchronized void addValues(Long uploadValue, Long downloadValue) {
        // Both series get the same timestamp so each upload bar lines up with its download bar;
        // being synchronized with renderAll, a frame never sees only one value of the pair.
        long vertexTime = System.currentTimeMillis();
        mUploadBarGrpah.addValue(uploadValue, vertexTime);
        mDownloadBarGrpah.addValue(downloadValue, vertexTime);
    }

    private void setBarStyleIndex(Integer barPaintIndex) {
        // The modulo keeps the index within the three registered paints; e.g. 4 selects paint 1.
        mUploadBarGrpah.setBarPaintIndex(barPaintIndex % 3);
        mDownloadBarGrpah.setBarPaintIndex(barPaintIndex % 3);
    }

    /**
     * Graph uses different rendering styles depending on user logged and connected.
     */
    public void setColorStyles(boolean isUserLogged, AppConstants.VpnConnectionState connectionState, Context context) {
        // Logged-out users get the idle style whatever the connection state; logged-in users get
        // the connected style only in CONNECTED and the logged style in any other state.
        if (!isUserLogged) {
            setBarStyleIndex(BAR_COLORINDEX_IDLE);
        } else if (connectionState == AppConstants.VpnConnectionState.CONNECTED) {
            setBarStyleIndex(BAR_COLORINDEX_CONNECTED);
        } else {
            setBarStyleIndex(BAR_COLORINDEX_LOGGED);
        }
        mGraphGrid.updateGridForConnectedState(context, connectionState);
    }

    private void increaseMagnification() {
        // Increases the magnification (reduces the value that will display a full height)
        float verticalScale = this.getScaleY();
        float reducingMultiplier = 1 / 2.0f;
        // Halving the scale makes setScaleY double the axis step, e.g. scale 1 to 0.5 turns step
        // 32 into 64, so each grid unit covers twice the traffic and the taller bars fit again.
        verticalScale = verticalScale * reducingMultiplier;

        // One timestamp for all five updates keeps their scale animations in step; the chart's own
        // setScaleY runs last and recomputes the axis step and grid unit height from the new
        // scale.
        long currentTimeMillis = System.currentTimeMillis();
        mUploadBarGrpah.setScaleY(verticalScale, currentTimeMillis);
        mDownloadBarGrpah.setScaleY(verticalScale, currentTimeMillis);
        mVerticalAxis.setScaleY(verticalScale, currentTimeMillis);
        mGraphGrid.setScaleY(verticalScale, currentTimeMillis);
        this.setScaleY(verticalScale, currentTimeMillis);
    }

    private void decreaseMagnification() {
        float verticalScale = this.getScaleY();
        // Doubling happens only while the scale is below 1, so once it reaches 1 or more it is not
        // doubled again.
        if (verticalScale < 1) {
            float reducingMultiplier = 2.0f;
            verticalScale = verticalScale * reducingMultiplier;

            long currentTimeMillis = System.currentTimeMillis();
            mUploadBarGrpah.setScaleY(verticalScale, currentTimeMillis);
            mDownloadBarGrpah.setScaleY(verticalScale, currentTimeMillis);
            mVerticalAxis.setScaleY(verticalScale, currentTimeMillis);
            mGraphGrid.setScaleY(verticalScale, currentTimeMillis);
            this.setScaleY(verticalScale, currentTimeMillis);
        }
    }

    @Override
    public void setScaleY(Float scaleY, long animationTimeMs) {
        super.setScaleY(scaleY, animationTimeMs);

        // Example: base 32 at scale 0.25 gives a step of 128; the int cast truncates, so a
        // fractional result is rounded down.
        int proposedVerticalAxisStepIncrement = (int) (this.baseVerticalStepIncrement / scaleY);
        mVerticalAxis.setStepIncrement(proposedVerticalAxisStepIncrement);
        mGraphGrid.setGridUnitHeight(proposedVerticalAxisStepIncrement);

    }

    public static class TrafficTagFormatter implements GraphAxis.GraphAxisTagFormatter {
        String[] units = new String[]{"bps", "Kbps", "Mbps", "Gbps", "Tbps"};

        public TrafficTagFormatter() {
        }

        @Override
        public String getTagString(Long measure) {
            // Axis tag text comes from Utils.formatTrafficString applied to the raw measure.
            return Utils.formatTrafficString(measure);
        }
    }
}

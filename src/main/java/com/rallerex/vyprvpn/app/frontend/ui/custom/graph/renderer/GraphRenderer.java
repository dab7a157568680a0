/*
 * Base for drawing components arranged in a tree. Each renderer owns a rectangle given by its
 * offset and size, plus x and y scale factors. renderAll draws the renderer clipped and translated
 * to that rectangle, then draws its children in order. Subclasses create their paints in
 * prepareGraphicsTools and draw in renderSelf using local coordinates.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer;

import android.graphics.Canvas;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;

public abstract class GraphRenderer {

	List<GraphRenderer> children;

	protected Integer mOffsetX = 0;
	protected Integer mOffsetY = 0;
	protected Integer mWidth = 0;
	protected Integer mHeight = 0;
	protected Float mScaleX = 1f;
	protected Float mScaleY = 1f;

	public abstract void prepareGraphicsTools();
	protected abstract void renderSelf(Canvas canvas, long currentFrameTimeStamp);

	public GraphRenderer(int mOffsetX, int mOffsetY, int mWidth, int mHeight) {
		children = new ArrayList<GraphRenderer>();
		this.mOffsetX = mOffsetX;
		this.mOffsetY = mOffsetY;
		this.mHeight = mHeight;
		this.mWidth = mWidth;
		// This runs before subclass field initializers. A subclass field set here must therefore
		// have no initializer, or the initializer overwrites it once this constructor returns.
		prepareGraphicsTools();
	}

	public void addChild(GraphRenderer childRenderer) {
		// Duplicates, judged by equals, are ignored, so each child is rendered once per pass.
		if (!children.contains(childRenderer)) {
			children.add(childRenderer);
		}
	}

	public void renderAll(Canvas canvas, long currentFrameTimeStamp) {
		canvas.save();
		canvas.clipRect(new Rect(mOffsetX, mOffsetY, mOffsetX + mWidth, mOffsetY + mHeight));
		canvas.translate(mOffsetX,mOffsetY);
		renderSelf(canvas,currentFrameTimeStamp);
		// Restoring before the children means their offsets use the same coordinates as this
		// renderer's, not coordinates relative to it. They are also not clipped to this renderer's
		// rectangle.
		canvas.restore();

		for (GraphRenderer childGraphRenderer : children) {
			childGraphRenderer.renderAll(canvas, currentFrameTimeStamp);
		}
	}

	public void setWidth(Integer mWidth) {
		this.mWidth = mWidth;
	}

	public void setHeight(Integer mHeight) {
		this.mHeight = mHeight;
	}

	public void setScaleX(Float mScaleX, long currentFrameTimeTimeStampNs) {
		this.mScaleX = mScaleX;
	}

	public void setScaleY(Float mScaleY, long currentFrameTimeTimeStampNs) {
		this.mScaleY = mScaleY;
	}

	public void setmOffsetX(Integer mOffsetX) {
		this.mOffsetX = mOffsetX;
	}

	public void setmOffsetY(Integer mOffsetY) {
		this.mOffsetY = mOffsetY;
	}

	public int getWidth() {
		return mWidth;
	}

	public int getHeight() {
		return mHeight;
	}

	public Float getScaleX() {
		return mScaleX;
	}

	public Float getScaleY() {
		return mScaleY;
	}

	public Integer getmOffsetX() {
		return mOffsetX;
	}

	public Integer getmOffsetY() {
		return mOffsetY;
	}
}

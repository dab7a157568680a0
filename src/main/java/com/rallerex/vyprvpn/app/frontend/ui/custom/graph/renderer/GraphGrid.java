/*
 * Fills its area with a background colour and draws evenly spaced grid lines over it.
 * updateGridForConnectedState switches both colours depending on whether the state is CONNECTED.
 * The paints are created in prepareGraphicsTools, which the base constructor calls, so they exist
 * before any recolouring or rendering.
 */
package com.rallerex.vyprvpn.app.frontend.ui.custom.graph.renderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.AppConstants;

public class GraphGrid extends GraphRenderer {

	private Paint gridColor;
	private Paint gridBg;

	private int mGridUnitWidth = 20;
	private int mGridUnitHeight = 20;

	public GraphGrid(int mOffsetX, int mOffsetY, int mWidth, int mHeight) {
		super(mOffsetX, mOffsetY, mWidth, mHeight);
	}

	@Override
	public void setHeight(Integer mHeight) {
		super.setHeight(mHeight);
	}

	@Override
	public void setWidth(Integer mWidth) {
		super.setWidth(mWidth);
	}

	public void updateGridForConnectedState(Context c, final AppConstants.VpnConnectionState state) {
		// Without a context the colours cannot be read from resources, so the paints keep their
		// current colours.
		if (c == null) {
			return;
		}
		if (state == AppConstants.VpnConnectionState.CONNECTED) {
			gridBg.setColor(c.getResources().getColor(R.color.card_body_connected));
            gridColor.setColor(Color.BLACK);
        }
        else {
			gridBg.setColor(c.getResources().getColor(R.color.card_body_disconnected));
			gridColor.setColor(0xffe7e7e7);
		}
	}

	@Override
	public void prepareGraphicsTools() {
		gridColor = new Paint();
		gridColor.setColor(0xffe7e7e7);
		gridColor.setDither(true);
		gridBg = new Paint();
		gridBg.setColor(0xfff8f8f8);
		gridBg.setStyle(Paint.Style.FILL);
	}

	@Override
	protected void renderSelf(Canvas canvas, long currentFrameTimeStamp) {

		//Grid Background
		canvas.drawRect(0, 0, mWidth, mHeight, gridBg);

		//Grid lines
		int realGridUnitWidth = (int) (mGridUnitWidth * mScaleX);
		int realGridUnitHeight = (int) (mGridUnitHeight * mScaleY);

		// Lines start at the right and bottom edges and step inward by the scaled unit, stopping
		// before 0. Width 300, unit 20 and scale 1.5 give a 30-pixel step and lines at 300, 270,
		// ..., 30. The cast result must stay at least 1, since a step of 0 never reaches 0.
		for(int i = mWidth; i > 0 ; i -= realGridUnitWidth) canvas.drawLine(i,0,i,mHeight,gridColor);
		for(int i = mHeight; i > 0; i -=  realGridUnitHeight) canvas.drawLine(0,i,mWidth,i,gridColor);
	}

	public void setGridUnitWidth(int mGridUnitWidth) {
		this.mGridUnitWidth = mGridUnitWidth;
	}

	public void setGridUnitHeight(int mGridUnitHeight) {
		this.mGridUnitHeight = mGridUnitHeight;
	}


}

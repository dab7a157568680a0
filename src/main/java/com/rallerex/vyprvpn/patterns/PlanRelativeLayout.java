/*
 * A checkable RelativeLayout. Its checked flag adds state_checked to the drawable state, so a
 * background selector can restyle it, and switches the elevation between a dimension resource and
 * zero. Setting or toggling the flag refreshes both at once.
 */
package com.rallerex.vyprvpn.patterns;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

import com.rallerex.vyprvpn.app.R;

import java.util.Objects;

public final class PlanRelativeLayout extends RelativeLayout implements Checkable {

	public boolean checked;
	
	public PlanRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Clickable and focusable so it takes touches and focus; it starts flat at elevation 0.
		setClickable(true);
		setFocusable(true);
		setElevation(0);
	}

	@Override
	public final void drawableStateChanged() {
		super.drawableStateChanged();
		// With no background there is no drawable to update.
		if (this.getBackground() == null) {
			return;
		}
		this.getBackground().setState(this.getDrawableState());
		this.invalidate();
	}

	@Override
	public final boolean isChecked() {
		return this.checked;
	}

	@Override
	public final int[] onCreateDrawableState(int extraSpace) {
		// Asks for one extra slot so state_checked can be merged without overflowing the array.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECKED_STATE_SET);
		}
		
		Objects.requireNonNull(drawableState);
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
		refreshDrawableState();

        // The elevation comes from the default_elevation dimension when checked, and is 0
        // otherwise.
        setElevation(checked ? getResources().getDimension(R.dimen.default_elevation) : 0f);
	}

	@Override
	public final void toggle() {
		// Flips the flag through setChecked so drawable state and elevation are refreshed too.
		setChecked(!this.checked);
	}

	/**
	 * The single state merged in while the view is checked.
	 */
	public static final int[] CHECKED_STATE_SET = {
		android.R.attr.state_checked
	};
}

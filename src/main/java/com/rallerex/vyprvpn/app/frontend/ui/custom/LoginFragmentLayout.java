package com.rallerex.vyprvpn.app.frontend.ui.custom;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.frontend.UiUtils;
import com.rallerex.vyprvpn.app.frontend.ui.VyprActivity;

/**
 * Layout container used to provide keyboard overlay handling logic 
 * 
 */
public class LoginFragmentLayout extends LinearLayout {
	public LoginFragmentLayout(Context context) {
        super(context);
    }

    public LoginFragmentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LoginFragmentLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	/*
	 * Override this so we can catch the pre-measurement height of the view
	 * If the new pre-measure height is larger than 
	 * the window height - view top, we're in a tight spot
	 * The user won't see the username entry, so just scroll the input for them
	 * Otherwise, get the scroll pos back to normal
	 */
    @Override
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) {
    	// UNSPECIFIED carries no usable height, so the keyboard check is skipped.
    	if(MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
	    	int measuredHeight = MeasureSpec.getSize(heightMeasureSpec);
	    	
	    	int[] viewXYLocation = new int[2];
			getLocationOnScreen(viewXYLocation);
	    	
	    	Rect visibleAreaRect = new Rect();
	    	// The visible display frame shrinks while the soft keyboard covers the window. Needs
	    	// VyprActivity.getCurrentScreen() to return a live activity.
	    	VyprActivity.getCurrentScreen().getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleAreaRect);
	    	
	    	int windowHeight = visibleAreaRect.bottom - visibleAreaRect.top;
	    	// Space left below this view's top. For example, a 1000px frame with the view top at
	    	// 400 leaves 600.
	    	int viewAreaHeight = windowHeight - viewXYLocation[1];
	    	
	    	if (viewAreaHeight < measuredHeight) {
	    		scrollToUsernameInput(true);
	    	} else {
	    		scrollToUsernameInput(false);
	    	}
    	}
    	
    	super.onMeasure (widthMeasureSpec, heightMeasureSpec);
    }
    
    private void scrollToUsernameInput(boolean scrollUp) {
    	if (scrollUp) {
	    	View usernameInput = this.findViewById(R.id.ed_username);
			int inputPos = UiUtils.getYChildOffsetInParent(this, usernameInput);
			// Brings the username field's top to this layout's top and keeps the horizontal
			// scroll.
			this.scrollTo(getScrollX(), inputPos);
    	} else {
    		this.scrollTo(getScrollX(), 0);
    	}
    }
}

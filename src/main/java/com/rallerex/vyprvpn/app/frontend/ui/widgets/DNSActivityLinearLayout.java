/*
 * Linear layout that can block touches from reaching its children. While inactive, which is the
 * default, it intercepts every event, so children get none and the layout's own touch handling
 * receives them. After setViewGroupIsActive(true), interception follows normal LinearLayout
 * behaviour.
 */
package com.rallerex.vyprvpn.app.frontend.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class DNSActivityLinearLayout extends LinearLayout {

    private boolean viewGroupIsActive = false;

    public DNSActivityLinearLayout(Context context) {
        super(context);
    }

    public DNSActivityLinearLayout(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public DNSActivityLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!viewGroupIsActive) return true;
        else return super.onInterceptTouchEvent(ev);
    }

    public void setViewGroupIsActive(boolean active){
        viewGroupIsActive = active;
    }

}

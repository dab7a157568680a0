package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;

/**
 * A TV dialog that covers the whole screen, showing the layout its base class inflates.
 */
public abstract class FullScreenTvDialogFragment extends Hilt_FullScreenTvDialogFragment {

    public FullScreenTvDialogFragment() {
    }

    public FullScreenTvDialogFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }
}

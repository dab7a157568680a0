package com.rallerex.vyprvpn.app.ui.main;

import android.view.View;

import androidx.lifecycle.u_2;

public final class ConnectButtonListener implements View.OnClickListener {

    public final MainFragment fragment;

    public ConnectButtonListener(MainFragment mainFragment) {
        this.fragment = mainFragment;
    }

    @Override
    public final void onClick(View view) {
        // getViewLifecycleOwner throws when the fragment has no view, so a click can only start
        // this while the view exists.
        qd.f_2.b(u_2.a(this.fragment.getViewLifecycleOwner()), null, null, new MainFragment$connectBtnClicked$1(this.fragment, null), 3);
    }
}

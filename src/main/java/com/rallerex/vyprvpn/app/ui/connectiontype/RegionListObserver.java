package com.rallerex.vyprvpn.app.ui.connectiontype;

import com.rallerex.vyprvpn.patterns.ConnectionTypeRadioButton;

import functions.ActionFunction;

import intrinsics.Intrinsics;

import java.util.List;

import unit.Unit;

/**
 * 连接类型单选按钮选择回调
 */
public final class RegionListObserver implements ActionFunction {
    public final ConnectionTypeFragment fragment;  // 片段
    public final List regions;

    public RegionListObserver(final ConnectionTypeFragment fragment, final List regions) {
        this.fragment = fragment;
        this.regions = regions;
    }

    /**
     * 调用
     */
    @Override
    public final Object invoke(Object p1) {
        // A null argument fails the check below. An argument that is not a radio button fails with
        // ClassCastException.
        ConnectionTypeRadioButton connectionTypeRadioButton = (ConnectionTypeRadioButton) p1;
        Intrinsics.checkNotNullParameter(connectionTypeRadioButton, "connectionTypeRadioButton");
        ConnectionTypeFragment connectionTypeFragment = fragment;
        // Selections that arrive while the fragment is not resumed are dropped, so no reconnect
        // starts while it is paused or torn down.
        if (connectionTypeFragment.isResumed()) {

            connectionTypeFragment.runIfNotConnectedOrWithReconnect(new ConnectionTypeFragment$onViewCreated$1$1$1(regions, fragment,
                    connectionTypeRadioButton, null));
        }

        return (Unit.INSTANCE);
    }
}

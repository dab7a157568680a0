/*
 * Reacts to a tap on a connection type radio button. If the fragment is resumed, it runs a step
 * through runIfNotConnectedOrWithReconnect that checks only the tapped button among those in
 * regions. That step then stores the resulting type in the view model and in the global state
 * manager and refreshes the fragment's views. Taps while not resumed change nothing.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype;

import com.rallerex.vyprvpn.patterns.ConnectionTypeRadioButton;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Intrinsics;

import java.util.List;

import kotlin.Unit;

/**
 * 连接类型单选按钮选择回调
 */
public final class RegionListObserver implements Function1<Object, Object> {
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
        ConnectionTypeRadioButton connectionTypeRadioButton = (ConnectionTypeRadioButton) p1;
        Intrinsics.checkNotNullParameter(connectionTypeRadioButton, "connectionTypeRadioButton");
        ConnectionTypeFragment connectionTypeFragment = fragment;
        if (connectionTypeFragment.isResumed()) {

            final List buttons = regions;
            final ConnectionTypeFragment owner = fragment;
            connectionTypeFragment.runIfNotConnectedOrWithReconnect(continuation -> {
                // Keeps exactly one button checked, then stores the type it stands for
                // (1 = Advanced, 2 = Quick Connect) as ConnectionTypeFragment's buttons do.
                for (Object button : buttons) {
                    ((ConnectionTypeRadioButton) button).setChecked(button == connectionTypeRadioButton);
                }
                // Read after the loop: with the advanced button in the list, tapping it gives 1,
                // and tapping any other listed button gives 2.
                int newConnectionType = owner.getBinding2().advanced.checked ? 1 : 2;
                owner.getViewModel().changeConnectionType(newConnectionType);
                // postValue delivers the value on the main thread later, so observers see it after
                // this step returns, not at once.
                owner.getViewModel().getGlobalStateManager().getRetryCountState().postValue(newConnectionType);
                owner.updateViews();
                return Unit.INSTANCE;
            });
        }

        return (Unit.INSTANCE);
    }
}

/*
 * Handles a choice in the quick connect region dialog: the index picks a string from regions,
 * where index 0 selects the any-region setting and other indexes a named region. Only a choice
 * that differs from what the view model holds runs a suspend step through
 * runIfNotConnectedOrWithReconnect. That step shows the region in the default region label and
 * saves it. Any Throwable leaves invoke unwrapped.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype;

import android.content.DialogInterface;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import kotlin.jvm.functions.Function2;

import kotlin.Unit;


/**
 * 快速连接对话框监听器
 */
public final class QuickConnectDialogListener implements Function2 {
    public final ArrayList regions;                // 区域
    public final ConnectionTypeFragment fragment;  // 片段

    public QuickConnectDialogListener(ArrayList regions, ConnectionTypeFragment fragment) {
        this.regions = regions;
        this.fragment = fragment;
    }

    /**
     * 调用
     */
    @Override
    public final Object invoke(Object p1, Object p2) {
        try {
            DialogInterface dialogPtr = (DialogInterface) p1;
            // A non-Integer second argument throws ClassCastException and an index outside regions
            // throws IndexOutOfBoundsException; both pass through rethrow unchanged.
            int i = (int) p2;
            Intrinsics.checkNotNullParameter(dialogPtr, "<unused var>");
            Object o = regions.get(i);
            Intrinsics.checkNotNullExpressionValue(o, "get(...)");
            String currentRegion = (String) o;
            ConnectionTypeFragment connectionTypeFragment = fragment;
            if (i == 0) {
                ConnectionTypeViewModel viewModel = connectionTypeFragment.getViewModel();
                boolean isAnyRegion = viewModel.isQuickConnectAnyRegion();
                // Choosing index 0 while any-region is already set does nothing.
                if (!isAnyRegion) {
                    connectionTypeFragment.runIfNotConnectedOrWithReconnect(continuation -> {
                        connectionTypeFragment.getBinding2().defaultRegion.setText(currentRegion);
                        return connectionTypeFragment.getViewModel().saveQuickConnectRegionAsAny(continuation);
                    });
                }
            } else if (!Intrinsics.areEqual(connectionTypeFragment.getViewModel().getQuickConnectRegion(), currentRegion)) {
                connectionTypeFragment.runIfNotConnectedOrWithReconnect(continuation -> {
                    connectionTypeFragment.getBinding2().defaultRegion.setText(currentRegion);
                    return connectionTypeFragment.getViewModel().saveQuickConnectRegion(currentRegion, continuation);
                });
            }

            return Unit.INSTANCE;
        } catch (Throwable thrown) {
            throw rethrow(thrown);
        }
    }

    /**
     * 不经包装地重新抛出任意异常
     */
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast is erased at run time, so the original Throwable, checked or not, is thrown as
        // is; the return type only lets the caller write throw.
        throw (T) thrown;
    }
}

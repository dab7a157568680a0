package com.rallerex.vyprvpn.app.ui.connectiontype;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.rallerex.vyprvpn.app.R;

import lambdas.IndexedLambda;

import java.util.ArrayList;

import app.util.AppHelpers;

import collections.ListUtils;

import scheduling.DefaultScheduler;

/**
 * 任意区域点击监听器
 */
public final class AnyRegionClickListener implements View.OnClickListener {
    public final ConnectionTypeFragment fragment;  // 片段

    public AnyRegionClickListener(ConnectionTypeFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * 点击
     */
    @Override
    public final void onClick(View v) {
        // The list starts with only the localized "any" string at index 0.
        ArrayList regions = ListUtils.arrayListOf(new String[]{fragment.getString(R.string.any)});
        ConnectionTypeViewModel viewModel = fragment.getViewModel();
        // Each click creates a new LiveData and a new observer. Every click loads the list again,
        // and the observers end with the view lifecycle, not the fragment.
        LiveData regionListLiveData = AppHelpers.liveDataBuilder(DefaultScheduler.INSTANCE, new ConnectionTypeViewModel$getRegionList$1(viewModel, null));
        LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
        IndexedLambda regionsHandler = new IndexedLambda(3, regions, this.fragment);
        regionListLiveData.observe(lifecycleOwner, new ConnectionTypeFragment$FunctionObserver(regionsHandler));
    }
}

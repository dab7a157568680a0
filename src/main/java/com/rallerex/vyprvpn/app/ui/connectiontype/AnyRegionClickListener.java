/*
 * Handles a tap by starting a region list with the localized "any" string. It then observes the
 * view model's region list on the fragment's view lifecycle and hands each emitted list to an
 * ActionFunction built with 3, that starting list and the fragment.
 */
package com.rallerex.vyprvpn.app.ui.connectiontype;

import android.view.View;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.LifecycleOwner;

import com.rallerex.vyprvpn.app.R;

import java.util.ArrayList;
import java.util.List;

import app.database.workspec.ActionFunction;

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
        final ArrayList<String> regions = new ArrayList<>();
        regions.add(fragment.getString(R.string.any));
        ConnectionTypeViewModel viewModel = fragment.getViewModel();
        LiveData<List<String>> regionListLiveData = viewModel.getRegionList();
        LifecycleOwner lifecycleOwner = fragment.getViewLifecycleOwner();
        ActionFunction regionsHandler = new ActionFunction(3, regions, this.fragment);
        // Bound to the view lifecycle owner, so lists stop arriving once the fragment's view is
        // destroyed.
        regionListLiveData.observe(lifecycleOwner, regionsHandler::invoke);
    }
}

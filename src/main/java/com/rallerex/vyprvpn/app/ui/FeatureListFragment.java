/*
 * Base for list screens. It inflates a layout whose only required child is a RecyclerView and
 * holds both in binding. Both lifecycle methods are final, so binding is non-null only from
 * onCreateView until onDestroyView.
 */
package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.rallerex.vyprvpn.app.R;

import kotlin.jvm.internal.Intrinsics;

import databinding.FragmentFeatureListBinding;

import androidx.viewbinding.ViewBindings;

public abstract class FeatureListFragment extends Fragment {
    public FragmentFeatureListBinding binding;


    public FeatureListFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        View view = inflater.inflate(R.layout.fragment_feature_list, container, false);
        RecyclerView recyclerView = (RecyclerView) ViewBindings.findChildViewById(view, R.id.recyclerView);
        // A layout without the recycler view fails at once with a NullPointerException that names
        // the missing resource.
        if (recyclerView == null) {
            String resourceName = view.getResources().getResourceName(R.id.recyclerView);
            throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
        }
        this.binding = new FragmentFeatureListBinding((FrameLayout) view, recyclerView);
        return (FrameLayout) view;
    }


    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // The fragment can outlive its view, so the binding is dropped to stop holding the
        // destroyed view hierarchy.
        this.binding = null;
    }
}

/*
 * Base screen that inflates the location-permission layout, stores its views in the binding field
 * inherited from BaseFragment, and wires the open-permissions button. Both lifecycle methods are
 * final. Subclasses supply their own setup through setupViews and receive the button press through
 * onOpenPermissionsClicked. Inflation fails with a NullPointerException naming the first required
 * view the layout lacks.
 */
package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.patterns.OpacityButton;
import com.rallerex.vyprvpn.patterns.TitleBar;

import app.ui.clicks.ClickActionListener;

import databinding.LocationPermissionBinding;

import kotlin.jvm.internal.Intrinsics;

import androidx.viewbinding.ViewBindings;

public abstract class BaseLocationPermissionFragment extends BaseFragment<LocationPermissionBinding> {

    public BaseLocationPermissionFragment() {
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // The view is inflated without attaching it to the container, because the fragment manager
        // adds the returned root itself.
        View view = inflater.inflate(R.layout.fragment_permissions_location, container, false);
        // Checks used for null-safety
        int id = R.id.fpl_description;
        AppCompatTextView fplDescription = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
        if (fplDescription != null) {
            id = R.id.fpl_image;
            AppCompatImageView fplImage = (AppCompatImageView) ViewBindings.findChildViewById(view, id);
            if (fplImage != null) {
                id = R.id.fpl_open_permissions;
                OpacityButton fplOpenPermissions = (OpacityButton) ViewBindings.findChildViewById(view, id);
                if (fplOpenPermissions != null) {
                    id = R.id.fpl_title;
                    AppCompatTextView fplTitle = (AppCompatTextView) ViewBindings.findChildViewById(view, id);
                    if (fplTitle != null) {
                        id = R.id.titleBar;
                        // The title bar is required even though it is not stored in the binding;
                        // BaseFragment.onViewCreated finds it again by the same ID.
                        TitleBar titleBar = (TitleBar) ViewBindings.findChildViewById(view, id);
                        if (titleBar != null) {
                            super.binding = new LocationPermissionBinding((ScrollView) view, fplDescription,
                                    fplImage, fplOpenPermissions, fplTitle);
                            // The layout root must be a ScrollView, or this cast throws
                            // ClassCastException.
                            return (ScrollView) view;
                        }
                    }
                }
            }
        }
        String idMandatory = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(idMandatory));
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        // The parent runs first, so its title-bar and back-press handling are in place before
        // setupViews runs.
        super.onViewCreated(view, savedInstanceState);
        setupViews();

        LocationPermissionBinding binding = super.binding;
        // The binding is non-null here because onCreateView set it; it is cleared again in
        // BaseFragment.onDestroyView.
        Intrinsics.checkNotNull(binding);
        binding.fplOpenPermissions.setOnClickListener(new ClickActionListener(this, 2));
    }

    /**
     * Called from onViewCreated before the click listener is set.
     */
    public abstract void setupViews();

    public abstract void onOpenPermissionsClicked();
}

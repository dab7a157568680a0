/*
 * Shows the screen that asks for location permission, in one of two modes chosen by the required
 * "type" argument. Ordinal 0 asks for coarse plus fine location; ordinal 1 targets background
 * location and first asks for foreground location if that is missing. onResume sends the user to
 * the main screen once hasLocationPermission is satisfied for the mode; otherwise setupViews binds
 * one of two rationale texts. onOpenPermissionsClicked then either launches a request through one
 * of the two launchers built in the constructor, opens app settings, or navigates on.
 * PermissionResultHandler and LocationPermissionGrantedHandler receive the results.
 */
package com.rallerex.vyprvpn.app.ui.permissions;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;


import databinding.LocationPermissionBinding;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.common.states.LocationPermissionType;

import app.ext.FragmentExtensionsKt;

import kotlin.jvm.internal.Intrinsics;


import java.io.Serializable;

import kotlin.NoWhenBranchMatchedException;

import app.ui.callbacks.LocationPermissionGrantedHandler;
import app.ui.callbacks.PermissionResultHandler;

import app.util2.BrowserLauncher;
import app.util2.TextHighlighter;

public final class LocationPermissionFragmentAlongS extends Hilt_LocationPermissionFragmentAlongS {
    /**
     * Registered in the constructor because result launchers must be registered before the
     * fragment is created; it is launched with the coarse and fine location pair.
     */
    public final ActivityResultLauncher<String[]> requestMultiplePermissionsLauncher;

    public LocationPermissionFragmentAlongS() {
        ActivityResultLauncher<String[]> multiplePermissionsLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(), new PermissionResultHandler(this, 0)
        );
        // Fails at once if registration returned null, naming the call in the message.
        Intrinsics.checkNotNullExpressionValue(multiplePermissionsLauncher, "registerForActivityResult(...)");
        this.requestMultiplePermissionsLauncher = multiplePermissionsLauncher;
        ActivityResultLauncher<String> backgroundPermissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestPermission(), new LocationPermissionGrantedHandler(this)
        );
        Intrinsics.checkNotNullExpressionValue(backgroundPermissionLauncher, "registerForActivityResult(...)");
        // Used only in mode 1, once foreground location is already held.
        this.requestBackgroundPermissionLauncher = backgroundPermissionLauncher;
    }

    public final ActivityResultLauncher<String> requestBackgroundPermissionLauncher;

    @Override
    public final void onOpenPermissionsClicked() {
        Context context = getContext();
        // No context, such as when detached, means the click does nothing.
        if (context == null) return;

        boolean hasPermission = hasLocationPermission(context);

        // Already granted for the current mode, so there is nothing to ask and the screen moves on
        // to main.
        if (hasPermission) {
            FragmentExtensionsKt.navigateToMain(this);
        } else {
            // Ordinal 0 requests coarse and fine location, ordinal 1 targets background location,
            // and any other ordinal throws.
            int ordinal = getPermissionType().ordinal();
            if (ordinal == 0) {

                // When the system reports that a rationale should be shown for coarse location,
                // this branch navigates to main; otherwise it launches the coarse-and-fine
                // request.
                if (shouldShowRequestPermissionRationale(
                        "android.permission.ACCESS_COARSE_LOCATION"
                )) {
                    FragmentExtensionsKt.navigateToMain(this);
                } else {
                    requestMultiplePermissionsLauncher.launch(
                            new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}
                    );
                }

            } else if (ordinal == 1) {

                // Background location depends on foreground location, so this branch first checks
                // foreground location through BrowserLauncher.
                boolean hasForegroundPermission = BrowserLauncher.isLocationPermissionGranted(context);

                if (hasForegroundPermission) {
                    boolean shouldShowRationale = shouldShowRequestPermissionRationale(
                            "android.permission.ACCESS_BACKGROUND_LOCATION"
                    );
                    // With the rationale flag set, the background request is launched in-app;
                    // without it, app settings are opened and the screen moves on to main.
                    if (shouldShowRationale) {
                        requestBackgroundPermissionLauncher.launch("android.permission.ACCESS_BACKGROUND_LOCATION");
                    } else {
                        FragmentExtensionsKt.openAppSettings(this);
                        FragmentExtensionsKt.navigateToMain(this);
                    }
                } else {
                    boolean shouldShowRationale = shouldShowRequestPermissionRationale(
                            "android.permission.ACCESS_COARSE_LOCATION"
                    );
                    // Foreground location is missing here. A coarse-location rationale flag sends
                    // the user to settings and away from the screen; without the flag, the
                    // coarse-and-fine request is launched.
                    if (shouldShowRationale) {
                        FragmentExtensionsKt.openAppSettings(this);
                        FragmentExtensionsKt.navigateToMain(this);
                    } else {
                        requestMultiplePermissionsLauncher.launch(
                                new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION"}
                        );
                    }
                }
            } else {
                throw new NoWhenBranchMatchedException();
            }

        }
    }

    @Override
    public final void setupViews() {
        Context context = getContext();
        if (context == null) return;

        // Mode 0 always shows the first rationale. Mode 1 shows the second rationale when
        // foreground location is held or coarse location has a rationale flag, and the first one
        // otherwise. Example: mode 1 with no foreground grant and no flag shows the first
        // rationale, which matches the click path that launches the coarse-and-fine request.
        int ordinal = getPermissionType().ordinal();
        if (ordinal == 0) {
            showPreciseRationale();
        } else if (ordinal == 1) {
            boolean hasForegroundPermission = BrowserLauncher.isLocationPermissionGranted(context);
            if (hasForegroundPermission) {
                showBackgroundRationale();
            } else {
                boolean shouldShowRationale = shouldShowRequestPermissionRationale(
                        "android.permission.ACCESS_COARSE_LOCATION"
                );
                if (shouldShowRationale) {
                    showBackgroundRationale();
                } else {
                    showPreciseRationale();
                }
            }
        } else {
            throw new NoWhenBranchMatchedException();
        }
    }

    @Override
    public final void onResume() {
        Context context = getContext();
        if (context == null) return;

        // Checked on every resume, so coming back from settings or a permission dialog with the
        // permission granted skips this screen.
        boolean hasPermission = hasLocationPermission(context);
        if (hasPermission) {
            FragmentExtensionsKt.navigateToMain(this);
        } else {
            setupViews();
        }
        super.onResume();
    }

    /**
     * Reads the enum stored under "type" in the fragment arguments, throwing
     * IllegalArgumentException if the key is missing or holds null.
     */
    public final LocationPermissionType getPermissionType() {
        Bundle arguments = requireArguments();
        Intrinsics.checkNotNullExpressionValue(arguments, "requireArguments(...)");
        Intrinsics.checkNotNullParameter(arguments, "bundle");
        // Gives the bundle a class loader that can resolve the enum class before the value is
        // read.
        arguments.setClassLoader(LocationPermissionFragmentAlongSArgs.class.getClassLoader());
        if (!arguments.containsKey("type")) {
            throw new IllegalArgumentException("Required argument \"type\" is missing and does not have an android:defaultValue");
        }
        // Java enums are Serializable, so this check passes for an enum type and only throws for a
        // type that is neither Parcelable nor Serializable.
        if (!Parcelable.class.isAssignableFrom(LocationPermissionType.class)
                && !Serializable.class.isAssignableFrom(LocationPermissionType.class)) {
            throw new UnsupportedOperationException(LocationPermissionType.class.getName() + " must implement Parcelable or Serializable or must be an Enum.");
        }
        LocationPermissionType type = (LocationPermissionType) arguments.get("type");
        if (type == null) {
            throw new IllegalArgumentException("Argument \"type\" is marked as non-null but was passed a null value.");
        }
        // Passes the value through the args holder and reads it back, so the result is the same
        // value read from the bundle.
        return new LocationPermissionFragmentAlongSArgs(type).type;
    }

    /**
     * Mode 0 is satisfied by the foreground check and mode 1 only by the background check, both
     * taken from BrowserLauncher.
     */
    public final boolean hasLocationPermission(Context context) {
        int ordinal = getPermissionType().ordinal();
        if (ordinal == 0) {
            return BrowserLauncher.isLocationPermissionGranted(context);
        }
        if (ordinal == 1) {
            return BrowserLauncher.isBackgroundLocationPermissionGranted(context);
        }
        throw new NoWhenBranchMatchedException();
    }

    /**
     * Binds the second rationale: a title with the location string highlighted, plus the matching
     * description, banner image and button label.
     */
    public final void showBackgroundRationale() {
        TextHighlighter.highlightText(((LocationPermissionBinding) binding).fplTitle,
                getString(R.string.precise_location_perm_rationale_2_title),
                getString(R.string.location), null,
                R.color.carousel_highlight_text, 40);
        ((LocationPermissionBinding) binding).fplDescription.setText(getText(R.string.precise_location_perm_rationale_2_description));
        ((LocationPermissionBinding) binding).fplImage.setImageResource(R.drawable.ic_update_location_permissions_banner);
        ((LocationPermissionBinding) binding).fplOpenPermissions.setText(getText(R.string.precise_location_perm_rationale_2_button));
    }

    /**
     * Same bindings as showBackgroundRationale, but with the first rationale's strings and its own
     * banner.
     */
    public final void showPreciseRationale() {
        TextHighlighter.highlightText(((LocationPermissionBinding) binding).fplTitle,
                getString(R.string.precise_location_perm_rationale_1_title),
                getString(R.string.location), null,
                R.color.carousel_highlight_text, 40);
        ((LocationPermissionBinding) binding).fplDescription.setText(getText(R.string.precise_location_perm_rationale_1_description));
        ((LocationPermissionBinding) binding).fplImage.setImageResource(R.drawable.ic_precise_location_permissions_banner);
        ((LocationPermissionBinding) binding).fplOpenPermissions.setText(getText(R.string.precise_location_perm_rationale_1_button));
    }
}

package com.rallerex.vyprvpn.app.ui;

import android.os.Bundle;
import android.view.View;

import androidx.activity.ComponentActivity;
import androidx.activity.OnBackPressedDispatcher;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.LifecycleOwner;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.ui.notification.NotificationDuration;
import com.rallerex.vyprvpn.patterns.TitleBar;

import app.callbacks.LicenseClickListener;
import app.callbacks.NetworkListUpdateHandler;

import androidx.activity.OnBackPressedDispatcherKt;

import app.ext.FragmentExtensionsKt;

import kotlin.jvm.internal.Intrinsics;

import snackbar.SnackbarBuilder;

public abstract class BaseFragment<VB> extends Fragment {
    public SnackbarBuilder notificationHandler;
    public VB binding;

    /**
     * Whether this fragment registers its own back press handler, bound to its view lifecycle.
     */
    public final boolean handlesBackPress = true;

    /**
     * Screens that leave back presses to their host (the TV screens) return false.
     */
    public boolean shouldHandleBackPress() {
        return handlesBackPress;
    }

    public void registerListeners() {
        FragmentExtensionsKt.navigateToMain(this);
    }

    public final SnackbarBuilder getNotificationHandler() {
        SnackbarBuilder snackbarBuilder = this.notificationHandler;
        if (snackbarBuilder != null) {
            return snackbarBuilder;
        }
        Intrinsics.throwUninitializedPropertyAccessException("notificationHandler");
        return null;
    }

    /**
     * Show message at the bottom of the screen
     * @param fragment The fragment whose view shows the message
     * @param resId The string resource ID of the message
     * @param flags If bit 2 is set the message is shown for a short time, otherwise for a long time
     */
    public static void showMessage(BaseFragment fragment, int resId, int flags) {
        NotificationDuration actualDuration = NotificationDuration.LENGTH_LONG;
        if ((flags & 2) != 0) {
            actualDuration = NotificationDuration.LENGTH_SHORT;
        }
        View view = fragment.getView();
        if (view == null) {
            return;
        }
        
        fragment.getNotificationHandler().show(
            view,
            fragment.getString(resId),
            actualDuration
        );
    }
    
    public BaseFragment() {
        super();
    }
    
    public BaseFragment(int contentLayoutId) {
        super(contentLayoutId);
    }

    /**
     * The onDestroyView() method is called when the fragment's view is being destroyed, but the 
     * fragment object itself may still exist.
     *
     * In this method, we release the reference to the binding object to avoid memory leaks.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        // Clear the binding to prevent memory leaks
        binding = null;
    }
    
    /**
     * Helper method to set up common functionality for fragments.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        
        // Set up title bar if it exists in the layout
        TitleBar titleBar = view.findViewById(R.id.titleBar);
        if (titleBar != null) {
            titleBar.setIconClickListener(new LicenseClickListener(this, 0));
        }
        
        // Set up back button handling if enabled
        if (shouldHandleBackPress()) {
            ComponentActivity activity = getActivity();
            if (activity != null) {
                OnBackPressedDispatcher dispatcher = activity.getOnBackPressedDispatcher();
                LifecycleOwner lifecycleOwner = getViewLifecycleOwner();
                NetworkListUpdateHandler callback = new NetworkListUpdateHandler(this, 0);
                OnBackPressedDispatcherKt.addCallback(dispatcher, lifecycleOwner, true, callback);
            }
        }
    }
}

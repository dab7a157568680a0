package com.rallerex.vyprvpn.app.frontend;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.rallerex.vyprvpn.app.R;
import com.rallerex.vyprvpn.app.VpnApplication;
import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.frontend.ui.VpnActivity;
import com.rallerex.vyprvpn.app.frontend.ui.VyprActivity;
import com.rallerex.vyprvpn.app.frontend.ui.VyprDialogFragment;
import com.rallerex.vyprvpn.app.service.VpnApplicationService;
import com.rallerex.vyprvpn.app.service.log.SystemLogEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * class that acts as a middleman between UI and backend service
 *
 *
 */
public class VpnUiController extends HandlerThread {

    /**
     * Process-wide instance. It is replaced once its thread has terminated, because a finished
     * thread cannot be started again.
     */
    private static VpnUiController instance;

    private Handler mMainThreadHandler;

    private Handler mControllerThreadHandler;

    private List<BlCommandListener> blCommandListeners = new ArrayList<BlCommandListener>();

    // this is the private class that represents the service that
    // implements the business logic.
    // We will need only this one object, therefore no need to check further.
    ///////////////////////////////////////////////////
    // Service connection
    ///////////////////////////////////////////////////
    private VpnApplicationService mBusinessLogicUiFacade;
    /**
     * Android delivers these callbacks on the main thread.
     */
    private ServiceConnection businessLogicServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            initAfterServiceConnected(((VpnApplicationService.LocalBinder) service).getService());
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            destroyAfterServiceDisconnected();
        }
    };

    public static VpnUiController getInstance() {
        // A new instance binds to the service and starts its own looper thread before it is
        // returned.
        if (instance == null || instance.getState() == Thread.State.TERMINATED) {
            instance = new VpnUiController();
            instance.start();
        }

        return instance;
    }

    @Override
    public void start() {
        // Must run before getLooper(), which waits until run() has prepared this thread's looper.
        super.start();

        // Warning: only thread with looper should create handler
        mMainThreadHandler = new Handler();
        // mMainThreadHandler binds to the looper of the thread calling start(). So getInstance
        // must first be called on the main thread for posted UI work to run there.
        mControllerThreadHandler = new Handler(getLooper());
    }

    /**
     * startService keeps the service alive beyond this binding. The facade arrives later and
     * asynchronously through onServiceConnected.
     */
    private VpnUiController() {
        super("VpnUiController");

        // Requires the application instance to exist already.
        Context context = VpnApplication.getInstance();

        Intent businessLogicServiceIntent = new Intent(context,
                VpnApplicationService.class);
        context.startService(businessLogicServiceIntent);

        context.bindService(businessLogicServiceIntent,
                businessLogicServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void initAfterServiceConnected(
            VpnApplicationService newlyConnectedFacade) {
        // Threads waiting on this instance's monitor are woken only after the facade is set.
        mBusinessLogicUiFacade = newlyConnectedFacade;

        synchronized (this) {
            notifyAll();
        }
    }

    private void destroyAfterServiceDisconnected() {
        // The facade stays null until BIND_AUTO_CREATE reconnects the service.
        mBusinessLogicUiFacade = null;
    }

    /**
     * Places the specified dialog fragment in the current Activity
     * <p>
     * A dialog fragment cannot simply be added to an activity. Rather,
     * activities are responsible for keeping track of dialogs that they may
     * present to the user.
     * <p>
     * This function will ensure that only a single instance of each of these
     * dialog fragments exists in any given activity.
     *
     * @param parent               The parent Activity
     * @param dialogFragmentClass  The class to add to the activity
     * @param dialogFragmentArgument The arguments with which to instantiate the dialogFragmentClass. If
     *                             null, no arguments will be passed to the fragment.
     */
    private void putDialogFragment(
            VyprActivity parent,
            Class<? extends VyprDialogFragment> dialogFragmentClass,
            Bundle dialogFragmentArgument) {
        FragmentManager fgmtMgr = parent.getSupportFragmentManager();
        FragmentTransaction fgmtTxn = fgmtMgr.beginTransaction();

        // The tag is the class name, so each activity holds at most one fragment of each dialog
        // class.
        VyprDialogFragment prevFragment = (VyprDialogFragment) fgmtMgr
                .findFragmentByTag(dialogFragmentClass.getName());
        // The old fragment is removed in the same transaction as the new one is added, so an
        // existing dialog is replaced, not duplicated.
        if (prevFragment != null) {
            // TODO: Decide if we want to force re-display of the dialog
            fgmtTxn.remove(prevFragment);
        }

        // Create and show the dialog
        try {
            // Requires a public no-argument constructor. If instantiation fails, the exception is
            // only logged and no dialog appears.
            VyprDialogFragment widgetToBeAdded = dialogFragmentClass.newInstance();
            // A null bundle is allowed and gives the fragment no arguments.
            widgetToBeAdded.setArguments(dialogFragmentArgument);

            fgmtTxn.add(widgetToBeAdded, dialogFragmentClass.getName());
            fgmtTxn.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            // The commit is applied asynchronously. Committing after the activity has saved its
            // state throws IllegalStateException.
            fgmtTxn.commit();
        } catch (InstantiationException e) {
            SystemLogEvent.printStackTrace(e);
        } catch (IllegalAccessException e) {
            SystemLogEvent.printStackTrace(e);
        }
    }

    /**
     * Removes the dialog fragment in the current Activity
     * <p>
     * A dialog fragment cannot simply be removed from an activity. Rather,
     * activities are responsible for keeping track of dialogs that they may
     * present to the user.
     *
     * @param parent              The parent Activity
     * @param dialogFragmentClass The class to dismiss from the activity
     */
    private void dismissDialogFragment(VyprActivity parent,
                                       Class<? extends DialogFragment> dialogFragmentClass) {
        DialogFragment dialog = getDialogFragment(parent, dialogFragmentClass);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Obtains a reference to a dialog fragment associated with an activity,
     * looked up by the fragment class name used as tag.
     *
     * @param parent              The parent Activity
     * @param dialogFragmentClass The class to search for in the activity
     */
    private DialogFragment getDialogFragment(VyprActivity parent,
                                             Class<? extends DialogFragment> dialogFragmentClass) {
        FragmentManager fgmtMgr = parent.getSupportFragmentManager();
        // Returns null when no fragment of this class has been added.
        return (DialogFragment) fgmtMgr.findFragmentByTag(dialogFragmentClass
                .getName());
    }

    /**
     * Returns true if the current layout is in landscape mode. This is
     * determined by the is_landscape resource boolean.
     *
     * @return true if the current layout is in landscape mode, false otherwise.
     */
    public boolean isLandscapeLayout() {
        // Requires a current screen. The value comes from the is_landscape resource, which can
        // differ by configuration.
        return VyprActivity.getCurrentScreen().getResources()
                .getBoolean(R.bool.is_landscape);
    }

    /**
     * Switches the current screen to the given configuration on the main thread.
     */
    public void reconfigureActivity(final AppConstants.ScreenConfiguration configuration,
                                    final boolean addToBackStack, final boolean popFromBackStack) {
        mMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                VpnActivity.getCurrentScreen().setScreenConfiguration(configuration, addToBackStack,
                        popFromBackStack);
            }
        });
    }

    public void performBackNavigation() {
        // Runs on the thread whose looper mMainThreadHandler was created with, not on the caller's
        // thread.
        mMainThreadHandler.post(new Runnable() {

            @Override
            public void run() {
                VyprActivity.getCurrentScreen().onBackPressed();
            }
        });
    }
}

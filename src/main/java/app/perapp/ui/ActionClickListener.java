/*
 * One click listener class serves three actions, chosen by kind, and first and second hold the
 * objects each action needs. Kind 0 opens the per-app screen for an app row while the adapter is
 * enabled. Kind 1 triggers document selection on an attachment action listener and closes the
 * menu. Any other kind forwards the click to a wrapped listener and then dismisses a snackbar. The
 * casts in onClick only hold if the constructor arguments match the kind.
 */
package app.perapp.ui;

import android.view.View;

import app.events.PerApp;
import app.ext.FragmentExtensionsKt;
import app.navigation.PerAppDirections;
import com.rallerex.vyprvpn.app.ui.cpa.ConnectionPerAppFragment;
import com.google.android.material.snackbar.Snackbar;
import zendesk.classic.messaging.ui.AttachmentActionListener;
import zendesk.classic.messaging.ui.AttachmentMenu;

/**
 * Click listener that runs one of several actions, chosen by [kind]
 *
 * @property first the first captured value of the action
 * @property second the second captured value of the action
 */
public final class ActionClickListener implements View.OnClickListener {

    /**
     * By kind, this holds the adapter, the attachment action listener or the snackbar.
     */
    public final Object first;
    /**
     * By kind, this holds the PerApp for the row, the attachment menu or the wrapped click
     * listener.
     */
    public final Object second;
    public final int kind;

    public ActionClickListener(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    public void onClick(View view) {
        switch (this.kind) {
            case 0:
                ConnectionPerAppAdapter adapter = (ConnectionPerAppAdapter) this.first;
                PerApp app = (PerApp) this.second;
                // Both enabled and fragment are read at click time, not at bind time. A row click
                // therefore does nothing while the feature is off or before a fragment is
                // attached.
                if (adapter.enabled) {
                    ConnectionPerAppFragment fragment = adapter.fragment;
                    if (fragment != null) {
                        String packageName = app.packageName;
                        String appName = app.appName;

                        // The directions carry the app's package name and display name, and the
                        // null and 6 are passed to navigate unchanged.
                        FragmentExtensionsKt.navigate(fragment, new PerAppDirections(packageName, appName), null, 6);
                    }
                }
                break;
            case 1:
                AttachmentActionListener action = (AttachmentActionListener) this.first;
                AttachmentMenu menu = (AttachmentMenu) this.second;
                action.onSelectDocumentClicked();
                menu.dismiss();
                break;
            default:
                Snackbar snackbar = (Snackbar) this.first;
                View.OnClickListener listener = (View.OnClickListener) this.second;

                // The wrapped listener runs before the snackbar is dismissed.
                listener.onClick(view);
                // The snackbar's own action click: dismissed as the action closes it.
                snackbar.dismiss();
        }
    }
}

/*
 * On click, selects the stored server in the server fragment and then dismisses the dialog; unlike
 * cancel, dismiss does not run the dialog's cancel listener.
 */
package app.ui.server;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.rallerex.vyprvpn.app.ui.server.ServerFragment;

public final class ServerConfirmDismissListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final ServerFragment fragment;
    public final ServerItem item;
    public ServerConfirmDismissListener(ServerFragment fragment, ServerItem item, AlertDialog dialog) {
        this.fragment = fragment;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.selectServer(this.item);
        this.dialog.dismiss();
    }
}

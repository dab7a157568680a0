/*
 * On click, selects the stored server in the server fragment and then cancels the dialog, so the
 * dialog's cancel listener also runs after the selection.
 */
package app.ui.server;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.rallerex.vyprvpn.app.ui.server.ServerFragment;

public final class ServerConfirmCancelListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final ServerFragment fragment;
    public final ServerItem item;
    public ServerConfirmCancelListener(ServerFragment fragment, ServerItem item, AlertDialog dialog) {
        this.fragment = fragment;
        this.item = item;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.fragment.selectServer(this.item);
        this.dialog.cancel();
    }
}

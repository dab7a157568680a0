/*
 * Click listener that closes a dialog: kind 1 dismisses it, while kind 0 and any other kind cancel
 * it.
 */
package app.ui.server;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

public final class DialogCloseListener implements View.OnClickListener {

    public final AlertDialog dialog;
    public final int kind;
    public DialogCloseListener(AlertDialog dialog, int kind) {
        this.kind = kind;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0: {
                AlertDialog dialog = this.dialog;
                // cancel also runs the dialog's cancel listener before dismissing, whereas dismiss
                // at kind 1 skips it; the branches differ only there.
                dialog.cancel();
                return;
            }
            case 1: {
                AlertDialog dialog2 = this.dialog;
                dialog2.dismiss();
                return;
            }
            default: {
                AlertDialog dialog3 = this.dialog;
                dialog3.cancel();
                return;
            }
        }
    }
}

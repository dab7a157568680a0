package app.cynero;

import android.content.Context;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

import app.dialog.ModalDialogBuilder;
import app.listeners.NoOpDismissListener;
import gd.h_2;

/**
 * Shows an information dialog with a single OK button for the trusted Wi-Fi help. Dismissing it
 * does nothing further.
 */
public final class TrustedWifiModalClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        Context context = it.getContext();
        h_2.d(context, "getContext(...)");
        String title = context.getString(R.string.trusted_wifi_modal_title);
        String message = context.getString(R.string.trusted_wifi_modal_content);
        ModalDialogBuilder modalBuilder = new ModalDialogBuilder(context);
        modalBuilder.modal = true;
        modalBuilder.alertParams.mTitle = title;
        modalBuilder.alertParams.mMessage = message;
        modalBuilder.setPositiveButton(R.string.btn_ok);
        modalBuilder.dismissListener = new NoOpDismissListener(null, 1);
        // Cancelable, so the user can close it without pressing OK.
        modalBuilder.setCancelable(true);
        modalBuilder.show();
    }
}

/*
 * On each click, builds and shows a new cancelable modal dialog from the clicked view's context,
 * with the trusted Wi-Fi title and content strings and an OK positive button. No dialog is kept
 * between clicks.
 */
package app.cynero;

import android.content.Context;
import android.view.View;

import com.rallerex.vyprvpn.app.R;

import dialog.ModalDialogBuilder;
import kotlin.jvm.internal.Intrinsics;

public final class TrustedWifiModalClickListener implements View.OnClickListener {
    @Override
    public final void onClick(View it) {
        Context context = it.getContext();
        Intrinsics.checkNotNullExpressionValue(context, "getContext(...)");
        String title = context.getString(R.string.trusted_wifi_modal_title);
        String message = context.getString(R.string.trusted_wifi_modal_content);
        ModalDialogBuilder modalBuilder = new ModalDialogBuilder(context);
        modalBuilder.setTitle(title);
        modalBuilder.setMessage(message);
        modalBuilder.setPositiveButton(R.string.btn_ok);
        modalBuilder.setCancelable(true);
        modalBuilder.show();
    }
}

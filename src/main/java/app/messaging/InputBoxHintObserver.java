package app.messaging;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;

import ui.attachment.AttachmentMenu;
import app.util.TextUtils2;
import zendesk.classic.messaging.ui.InputBox;
import zendesk.classic.messaging.ui.f_2;
import zendesk.classic.messaging.ui.g_2;

/**
 * Copies each model update into the input box: hint, enabled state and input type.
 */
public final class InputBoxHintObserver implements Observer<g_2>
{
    @NonNull public final f_2 presenter;
    @NonNull public final InputBox inputBox;

    public InputBoxHintObserver(@NonNull f_2 presenter, @NonNull InputBox inputBox, AttachmentMenu ZendeskAttachmentMenu) {
        this.presenter = presenter;
        this.inputBox = inputBox;
    }

    /**
     * A null model leaves the input box untouched. A hint without length falls back to the default
     * hint resource. The attachments click listener is always cleared.
     */
    @Override
    public void onChanged(g_2 model) {
        String hint = "";
        if (model != null) {
            String value = model.e;
            if (TextUtils2.hasLength(value)) {
                hint = value;
            } else {
                hint = presenter.a.getString(R.string.zui_hint_type_message);
            }

            inputBox.setHint(hint);
            inputBox.setEnabled(model.b);
            inputBox.setInputType(model.g);
            inputBox.setAttachmentsIndicatorClickListener(null);
        }
    }
}

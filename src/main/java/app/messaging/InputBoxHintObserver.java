/*
 * Observes messaging state and copies it onto the input box: the hint text, the enabled flag and
 * the keyboard input type. The hint comes from the state when it has length. Otherwise it comes
 * from a string resource loaded through the composer's activity. A null state leaves the box
 * untouched.
 */
package app.messaging;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.rallerex.vyprvpn.app.R;

import app.util.StringChecks;
import zendesk.classic.messaging.ui.AttachmentMenu;
import zendesk.classic.messaging.ui.InputBox;
import zendesk.classic.messaging.ui.MessagingComposer;
import zendesk.classic.messaging.ui.MessagingState;

public final class InputBoxHintObserver implements Observer<MessagingState>
{
    @NonNull public final MessagingComposer presenter;
    @NonNull public final InputBox inputBox;

    public InputBoxHintObserver(@NonNull MessagingComposer presenter, @NonNull InputBox inputBox, AttachmentMenu ZendeskAttachmentMenu) {
        this.presenter = presenter;
        this.inputBox = inputBox;
    }

    @Override
    public void onChanged(MessagingState model) {
        // The empty default is only used inside the non-null branch, where it is always replaced
        // before setHint is called.
        String hint = "";
        if (model != null) {
            String value = model.hint;
            if (StringChecks.hasLength(value)) {
                hint = value;
            } else {
                hint = presenter.activity.getString(R.string.zui_hint_type_message);
            }

            inputBox.setHint(hint);
            inputBox.setEnabled(model.enabled);
            inputBox.setInputType(model.keyboardInputType);
            // Every state change clears any click listener on the attachments indicator.
            inputBox.setAttachmentsIndicatorClickListener(null);
        }
    }
}

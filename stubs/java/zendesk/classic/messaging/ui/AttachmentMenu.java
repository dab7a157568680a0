// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import android.app.Dialog;
import android.content.Context;

/** The menu of attachment actions; a plain dialog here. */
public class AttachmentMenu extends Dialog {
    public final AttachmentActionListener listener;

    public AttachmentMenu(Context context, AttachmentActionListener listener) {
        super(context);
        this.listener = listener;
    }
}

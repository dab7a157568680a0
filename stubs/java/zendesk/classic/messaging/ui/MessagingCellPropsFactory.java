// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import android.content.res.Resources;

/** Sizes the cells from the resources. */
public class MessagingCellPropsFactory {
    public final Resources resources;

    public MessagingCellPropsFactory(Resources resources) {
        this.resources = resources;
    }
}

// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import java.util.List;

import app.messaging.ResponseOptionListener;
import zendesk.classic.messaging.MessagingItem;

/** The options a response offers and who hears of the one picked. */
public class ResponseOptionsState {
    public final List<MessagingItem.Option> options;
    public final ResponseOptionListener listener;

    public ResponseOptionsState(List<MessagingItem.Option> options, ResponseOptionListener listener) {
        this.options = options;
        this.listener = listener;
    }
}

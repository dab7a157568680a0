// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import java.util.List;

import zendesk.classic.messaging.MessagingItem;

/** What the messaging screen shows: the conversation and the input box's state. */
public class MessagingState {
    public final List<MessagingItem> messagingItems;
    public final boolean enabled;
    public final String hint;
    public final int keyboardInputType;

    public MessagingState(List<MessagingItem> messagingItems, boolean enabled, String hint, int keyboardInputType) {
        this.messagingItems = messagingItems;
        this.enabled = enabled;
        this.hint = hint;
        this.keyboardInputType = keyboardInputType;
    }
}

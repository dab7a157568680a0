// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import zendesk.classic.messaging.ui.MessagingState;

/** One messaging session: its state and the factory its events come from. */
public class MessagingSession {
    public final MessagingState state;
    public final EventFactory eventFactory;

    public MessagingSession(MessagingState state, EventFactory eventFactory) {
        this.state = state;
        this.eventFactory = eventFactory;
    }
}

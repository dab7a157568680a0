// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging.ui;

import java.util.Date;

import zendesk.classic.messaging.Event;
import zendesk.classic.messaging.EventListener;

/** Sends the typed text as a submitted message. */
public class InputBoxConsumer implements InputBox.InputTextConsumer {
    private final EventListener eventListener;

    public InputBoxConsumer(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override public boolean onConsumeText(String text) {
        eventListener.onEvent(new Event.MessageSubmitted(text, new Date()));
        return true;
    }
}

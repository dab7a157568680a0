// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import java.util.Date;

/** Something the user did on the messaging screen, sent to the {@link EventListener}. */
public class Event {
    private final String type;
    private final Date timestamp;

    public Event(String type, Date timestamp) {
        this.type = type;
        this.timestamp = timestamp;
    }

    public String getType() { return type; }

    public Date getTimestamp() { return timestamp; }

    /** The user sent a typed message. */
    public static class MessageSubmitted extends Event {
        private final String textInput;

        public MessageSubmitted(String textInput, Date timestamp) {
            super("message_submitted", timestamp);
            this.textInput = textInput;
        }

        public String getTextInput() { return textInput; }
    }
}

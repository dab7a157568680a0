// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/** One item of the conversation: the user's queries and the engine's responses. */
public abstract class MessagingItem {
    private final Date timestamp;
    private final String id;

    MessagingItem(Date timestamp, String id) {
        this.timestamp = timestamp;
        this.id = id;
    }

    public Date getTimestamp() { return timestamp; }

    public String getId() { return id; }

    /** A text the user typed. */
    public static class TextQuery extends MessagingItem {
        private final String message;

        public TextQuery(String id, String message, Date timestamp) {
            super(timestamp, id);
            this.message = message;
        }

        public String getMessage() { return message; }
    }

    /** A response that offers options to pick from. */
    public static class OptionsResponse extends MessagingItem {
        private final List<Option> options;

        public OptionsResponse(String id, List<Option> options, Date timestamp) {
            super(timestamp, id);
            this.options = Collections.unmodifiableList(options);
        }

        public List<Option> getOptions() { return options; }
    }

    /** One option of an {@link OptionsResponse}. */
    public static class Option {
        private final String id;
        private final String text;

        public Option(String id, String text) {
            this.id = id;
            this.text = text;
        }

        public String getId() { return id; }

        public String getText() { return text; }

        @Override public boolean equals(Object o) {
            if (this == o) return true;
            if (!(o instanceof Option)) return false;
            Option other = (Option) o;
            return id.equals(other.id) && text.equals(other.text);
        }

        @Override public int hashCode() { return 31 * id.hashCode() + text.hashCode(); }
    }
}

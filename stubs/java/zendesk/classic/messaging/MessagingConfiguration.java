// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

/** What the screen was started with. */
public class MessagingConfiguration {
    private final MessagingSettings settings = new MessagingSettings();

    public MessagingSettings getSettings() { return settings; }
}

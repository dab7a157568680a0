// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

/** Builds the events the screen sends; the app's code builds its own events here. */
public class EventFactory {
}

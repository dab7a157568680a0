// Stand-in for the Zendesk classic messaging SDK (zendesk.classic.messaging), which Maven does not
// serve: only the classes and members the app calls, and a chat engine that answers nothing.
package zendesk.classic.messaging;

/** The screen's settings from its configuration; the stand-in has none to set. */
public class MessagingSettings {
}

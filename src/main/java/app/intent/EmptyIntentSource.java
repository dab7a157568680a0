/*
 * Implements IntentSource while declaring no members of its own.
 */
package app.intent;

public final class EmptyIntentSource implements IntentSource {
}

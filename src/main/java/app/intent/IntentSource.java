package app.intent;

/**
 * The application-wide source of default intents that the graph provides
 * ({@link EmptyIntentSource} adds nothing to it).
 */
public interface IntentSource {
}

package modules;

/**
 * Module instance the application component holds; it provides the intent source and the intent
 * factory (VpnApplicationComponent builds them inline).
 */
public final class IntentModule {
}

package modules;

/**
 * Module instance the application component holds; it provides preferences, the database and its
 * DAOs, the network repository and the tumbler hosts controller (VpnApplicationComponent builds
 * them inline).
 */
public final class ApplicationModule {
}

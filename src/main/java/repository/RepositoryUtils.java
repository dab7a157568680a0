package repository;

import java.util.Locale;

/**
 * Helpers shared by the API client.
 */
public final class RepositoryUtils {

    /**
     * The device locale as the API's "locale" header and communication_locale carry it, e.g. "en_US".
     */
    public static String getLocale() {
        return Locale.getDefault().toString();
    }
}

/*
 * Holds the application and supplies licence data for the licence screens: a static table pairing
 * each third-party library with the file name of its licence text, and a method that zips two
 * parallel string arrays into TV list items. The table is built once when the class loads and is
 * shared by every instance, while loadLicenses keeps no state and can be called any number of
 * times.
 */
package app.license;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;

import com.rallerex.vyprvpn.app.ui.license.LicenseTvItem;

import kotlin.Pair;
import kotlin.collections.MapsKt;

public final class LicenseViewModel extends AndroidViewModel {

    public final Application application;

    public final LinkedHashMap licenseCache;


    public LicenseViewModel(final Application application) {
        super(application);
        this.application = application;
        this.licenseCache = new LinkedHashMap<>();
    }

    // Library name mapped to the file holding its licence text.
    /**
     * The TV licence list (LicenseTvFragment): each name with the address at the same place in the
     * second array.
     */
    public final List<LicenseTvItem> loadLicenses(String[] names, String[] urls) {
        List<LicenseTvItem> items = new ArrayList<>();
        // Stops at the shorter array, so extra entries in the longer one are dropped; three names
        // with two urls yield two items, and an empty array yields an empty list.
        for (int i = 0; i < names.length && i < urls.length; i++) {
            // Each item carries a one-element list holding the address at the same index.
            items.add(new LicenseTvItem(names[i], Collections.singletonList(urls[i])));
        }
        return items;
    }

    /**
     * Keys are unique while file names repeat, since many libraries share apache-v2.txt; mapOf
     * keeps this insertion order when iterated.
     */
    public static final Object licenses = MapsKt.mapOf(

            new Pair("WireGuard", "apache-v2.txt"),
            new Pair("ics-openvpn", "gpl-v2.txt"),
            new Pair("Android Jetpack Libraries", "apache-v2.txt"),
            new Pair("Google Play Services", "apache-v2.txt"),
            new Pair("Material Components for Android", "apache-v2.txt"),
            new Pair("Timber", "apache-v2.txt"),
            new Pair("Sentry", "sentry-mit.txt"),
            new Pair("Apache HttpComponents Core", "apache-v2.txt"),
            new Pair("Zendesk", "zendesk.txt"),
            new Pair("Android Multi Dex Library", "apache-v2.txt"),
            new Pair("OkHttp", "apache-v2.txt"),
            new Pair("Google Play Billing Library", "apache-v2.txt"),
            new Pair("Kotlin", "apache-v2.txt"),
            new Pair("Dagger", "apache-v2.txt"),
            new Pair("Tray", "apache-v2.txt"),
            new Pair("Glide", "apache-v2.txt"),
            new Pair("Lottie", "apache-v2.txt"),
            new Pair("ZXing", "apache-v2.txt"),
            new Pair("Expandable RecyclerView", "expandablerecyclerview.txt")
    );

}

/*
 * Holds a fixed, ordered list of six API host names as a public constant, built once at class load
 * through Kotlin's listOf.
 */
package app.api;

import kotlin.collections.CollectionsKt;

import java.util.List;

public final class ApiHosts {

    public static final List<String> hosts =
            CollectionsKt.listOf(new String[]{
                    "api.service-a.example",
                    "api.service-b.example",
                    "api.service-c.example",
                    "api.service-d.example",
                    "api.service-e.example",
                    "api.service-f.example",
            });
}

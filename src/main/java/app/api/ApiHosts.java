package app.api;

import app.util.c_2;

import java.util.List;

public final class ApiHosts {

    /**
     * A fixed list of six API host names, in declaration order.
     */
    public static final List<String> hosts =
            c_2.c(new String[]{
                    "api.service-a.example",
                    "api.service-b.example",
                    "api.service-c.example",
                    "api.service-d.example",
                    "api.service-e.example",
                    "api.service-f.example",
            });
}

// Stand-in for the Polar poll SDK's environment enum (the SDK is not served by Maven): each
// environment's toString() is the base address that PolarWebView puts before the poll path. The
// hosts are placeholders under the reserved .invalid domain, so no real poll service is reached.
package com.elnenex.webviewsdk;

public enum PolarEnvironment {
    PRODUCTION("https://polls.polar.invalid/embed"),
    TEST("https://test.polls.polar.invalid/embed");

    private final String baseUrl;

    PolarEnvironment(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    @Override
    public String toString() {
        return baseUrl;
    }
}

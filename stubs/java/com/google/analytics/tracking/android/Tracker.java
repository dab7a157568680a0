/*
 * Stand-in for the Google Analytics v2 SDK's Tracker (libGoogleAnalyticsV2, not served by Maven).
 * BusinessLogicAux only holds a field of this type; nothing is tracked.
 */
package com.google.analytics.tracking.android;

public class Tracker {
}

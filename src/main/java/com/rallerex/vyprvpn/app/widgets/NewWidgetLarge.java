package com.rallerex.vyprvpn.app.widgets;

import android.appwidget.AppWidgetProvider;

/**
 * Implementation of App Widget functionality.
 */

public final class NewWidgetLarge extends AppWidgetProvider {

}

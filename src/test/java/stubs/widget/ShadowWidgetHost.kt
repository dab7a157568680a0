/*
 * Stand-in for the device's widget service: an update a provider sends by its name
 * (AppWidgetManager.updateAppWidget(ComponentName, RemoteViews)) reaches each placed widget of that
 * provider, as on a device; Robolectric's AppWidgetManager applies updates by widget id only.
 */
package stubs.widget

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.widget.RemoteViews
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowAppWidgetManager

@Implements(AppWidgetManager::class)
class ShadowWidgetHost : ShadowAppWidgetManager() {
    @Implementation
    protected fun updateAppWidget(provider: ComponentName, views: RemoteViews) = updateAppWidget(getAppWidgetIds(provider), views)
}

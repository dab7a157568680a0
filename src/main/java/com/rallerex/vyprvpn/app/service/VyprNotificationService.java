package com.rallerex.vyprvpn.app.service;

import android.content.Context;
import android.content.Intent;

import com.rallerex.vyprvpn.app.common.AppConstants;
import com.rallerex.vyprvpn.app.common.VpnConstants;

/**
 * The intents of the older notification and widgets (written from their callers: VyprNotifications
 * and the frontend widget providers). The service they start is the current program's
 * NotificationActionService, which reads the same category and key extras.
 */
public final class VyprNotificationService {
    private VyprNotificationService() {
    }

    public static Intent createStartFromNotificationIntent(Context context, AppConstants.NotificationEvent event) {
        return NotificationActionService.createEventIntent(context,
                NotificationActionService.ExternalEventCategory.NOTIFICATION.toString(), event.toString());
    }

    public static Intent createActionIntent(Context context, VpnConstants.WidgetAction action) {
        return NotificationActionService.createEventIntent(context,
                NotificationActionService.ExternalEventCategory.WIDGET.toString(), action.toString());
    }
}

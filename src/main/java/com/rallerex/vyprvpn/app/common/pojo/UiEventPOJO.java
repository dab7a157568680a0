/*
 * Packs a UI event type and its payload into Bundle-friendly fields, with each @Bundled key naming
 * where a field goes. The payload is converted to a Bundle on set and back to an object on get.
 * The event's default payload type picks the target class, so the event decides how the payload is
 * read back.
 */
package com.rallerex.vyprvpn.app.common.pojo;

import android.os.Bundle;

import com.rallerex.vyprvpn.app.common.AppConstants;

public class UiEventPOJO {
    @Bundled(key = "ui.event.id")
    private Integer eventId;
    @Bundled(key = "ui.event.payload")
    private Bundle bundledPayload;

    public AppConstants.UiEventType getEvent() {
        // A null id means no event has been set, and yields null instead of indexing values().
        return this.eventId == null ? null : AppConstants.UiEventType.values()[this.eventId];
    }

    public void setEvent(AppConstants.UiEventType event) {
        this.eventId = event.ordinal();
    }

    public void setPayload(Object payload) {

        this.bundledPayload = BundlePojoConverter.pojo2Bundle(payload);

    }

    public Object getPayload() {

        Object result = null;
        AppConstants.UiEventType event = getEvent();

        // Without an event there is no payload class to convert to, so null is returned even when
        // a Bundle is present. The same happens when the event declares no default type.
        if (event != null && this.bundledPayload != null) {

            Class payloadType = event.getDefaultPayloadType();
            if (payloadType != null) {
                result = BundlePojoConverter.bundle2Pojo(this.bundledPayload, payloadType);
            }

        }

        return result;

    }
}

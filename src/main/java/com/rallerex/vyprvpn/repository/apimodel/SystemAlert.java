/*
 * Immutable Gson model of one alert: a long id read from alert_id, plus status, text and link
 * strings.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public final class SystemAlert {
    @SerializedName("alert_id")
    private final long id;
    @SerializedName("link")
    private final String link;
    @SerializedName("status")
    private final String status;
    @SerializedName("text")
    private final String text;

    /**
     * Arguments run id, status, text, link, unlike the field order where link comes before status,
     * so positional callers must follow this signature.
     */
    public SystemAlert(long id, String status, String text, String link) {
        this.id = id;
        this.status = status;
        this.text = text;
        this.link = link;
    }

    public final long getId() {
        return this.id;
    }

    public final String getLink() {
        return this.link;
    }

    public final String getStatus() {
        return this.status;
    }

    public final String getText() {
        return this.text;
    }
}

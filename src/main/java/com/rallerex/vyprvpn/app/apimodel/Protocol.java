/*
 * Pairs an IP address string with its Ports object as read from JSON; ports is null when the key
 * is missing, since nothing initializes it.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Protocol {
    @Expose @SerializedName("ip")  public String ip;
    @Expose @SerializedName("ports")  public Ports ports;

    public String getIp() {
        return ip;
    }

    public Ports getPorts() {
        return ports;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public void setPorts(Ports ports) {
        this.ports = ports;
    }
}

package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

/**
 * Pairs an address with its Ports, and getPorts returns null until one is set.
 */
public class Protocol {
    @a @c("ip")  public String ip;
    @a @c("ports")  public Ports ports;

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

package com.rallerex.vyprvpn.app.apimodel;

import f.e.c.c0.a;
import f.e.c.c0.c;

import java.util.ArrayList;
import java.util.List;

public class Ports {
    @a
    @c("udp")
    public List<List<Integer>> udp;

    /**
     * Starts with an empty list; setUdp can replace it, including with null.
     */
    public Ports() {
        udp = new ArrayList<>();
    }

    public List<List<Integer>> getUdp() {
        return udp;
    }

    public void setUdp(List<List<Integer>> udp) {
        this.udp = udp;
    }
}

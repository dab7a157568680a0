/*
 * Holds UDP port data from JSON as a list of integer lists; the constructor starts it empty, so a
 * missing udp key yields an empty list, not null.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class Ports {
    @Expose
    @SerializedName("udp")
    public List<List<Integer>> udp;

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

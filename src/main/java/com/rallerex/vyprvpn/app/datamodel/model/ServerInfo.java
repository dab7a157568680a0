package com.rallerex.vyprvpn.app.datamodel.model;

import com.rallerex.vyprvpn.app.datamodel.database.DBHelper;
import com.rallerex.vyprvpn.app.datamodel.database.ServerFeature;

import java.util.List;

/**
 * One server of the older server list, as the list screen compares and updates it: its id, names,
 * place, load, whether it is a premium server, its VPN type and its features.
 */
public class ServerInfo {

    public String id;
    public String name;
    public String region;
    public String address;
    public String city;
    public String load;
    public String hostname;
    public boolean premium;
    public DBHelper.VpnType type;
    /** null until the server's features are known. */
    public List<ServerFeature> features;

    /** typeName: the type's display label (VpnType.toString()); an unknown label gives null. */
    public void setType(String typeName) {
        type = DBHelper.VpnType.getTypeForNameString(typeName);
    }
}

/*
 * Mutable holder that pairs a region name with a flag saying whether that region is shown; it
 * holds no logic beyond getting and setting.
 */
package com.rallerex.vyprvpn.app.frontend.ui.serverselector;

public class RegionVisible {
    private String region_name;
    private boolean visible;

    public void setRegionName(String n){
        region_name = n;
    }

    public String getRegionName(){
        return region_name;
    }

    public void setRegionVisibile(boolean v){
        visible = v;
    }

    public boolean getRegionVisible(){
        return visible;
    }

    public RegionVisible(String region, boolean v){
        region_name = region;
        visible = v;

    }
}

/*
 * Receives the list of SKUs offered through Google Play, read by Gson from the offered-skus array,
 * and can flatten it to plain SKU strings.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayProducts {
    @Expose
    @SerializedName("offered-skus")
    public List<Sku> skuList;

    public GooglePlayProducts() {
        skuList = new ArrayList<>();
    }

    public List<Sku> getSkuList() {
        return skuList;
    }

    /**
     * Returns a new list on each call, in the same order as skuList.
     */
    public ArrayList<String> getSkuStringList() {
        ArrayList<String> resultList = new ArrayList<>();
        for (Sku sku : skuList) {
            resultList.add(sku.getSku());
        }
        return resultList;
    }

    public void setLocations(List<Sku> list) {
        skuList = list;
    }
}

/*
 * Gson model for the JSON offered-skus list. getSkuStringList flattens it into the plain SKU
 * strings.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class GooglePlayProducts {

	/**
	 * Starts as an empty list, so getSkuStringList yields an empty list until it is replaced.
	 */
	@Expose
	@SerializedName("offered-skus")
	private List<Sku> skuList = new ArrayList<>();

	public List<Sku> getSkuList() {
		return skuList;
	}

	public void setLocations(List<Sku> skuList) {
		this.skuList = skuList;
	}

	/**
	 * Each call builds a new list in the same order as skuList.
	 */
	public ArrayList<String> getSkuStringList() {
		ArrayList<String> stringSkuList = new ArrayList<>();
		for (Sku sku: skuList) {
			stringSkuList.add(sku.getSku());
		}
		return stringSkuList;
	}
}

package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "offered-skus" list of GooglePlayProducts.
 */
public class Sku {
	@Expose
	@SerializedName("sku")
	private String sku;

	public String getSku() {
		return sku;
	}
}

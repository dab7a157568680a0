/*
 * Gson model that carries a confirmation hash, written under the JSON key confirmation_hash.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ConfirmationData {

	@Expose
	@SerializedName("confirmation_hash")
	private String confirmationCode;

	public ConfirmationData(String confirmationHash) {
		this.confirmationCode = confirmationHash;
	}
}

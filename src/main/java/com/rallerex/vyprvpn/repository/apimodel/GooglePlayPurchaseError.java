/*
 * Serializable Gson model of a Google Play purchase error, holding a code, message and realm.
 * toString formats all three for display or logging.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class GooglePlayPurchaseError implements Serializable {

	@Expose
	@SerializedName("code")
	private int errorCode;

	@Expose
	@SerializedName("message")
	private String message;

	@Expose
	@SerializedName("realm")
	private String realm;

	public int getErrorCode() {
		return errorCode;
	}

	public String getMessage() {
		return message;
	}

	public String getRealm() {
		return realm;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setRealm(String realm) {
		this.realm = realm;
	}

	@Override
	public String toString() {
		// Example: code 5, message "x", realm "y" gives "Google Play Purchase Error: [error code -
		// 5] [message - x] [realm - y]". A null message or realm prints as "null".
		return "Google Play Purchase Error: [error code - " + errorCode +
				"] [message - " + message +
				"] [realm - " + realm + "]";
	}
}

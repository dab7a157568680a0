/*
 * Gson model of a sign-up request carrying username, password, hmac and a partial_sign_up flag.
 * The constructor fills in the first three; the flag is set separately.
 */
package com.rallerex.vyprvpn.repository.apimodel;

import com.google.gson.annotations.SerializedName;

public class NewAccount {

	@SerializedName("username")
	private String userName;

	@SerializedName("password")
	private String password;

	@SerializedName("hmac")
	private String hmac;

	@SerializedName("partial_sign_up")
	private boolean partialSignUp;

	public NewAccount(String email, String password, String hmac) {
		// The email argument is stored as userName and serialized under the key username.
		this.userName = email;
		this.password = password;
		this.hmac = hmac;
	}

	public String getHmac() {
		return hmac;
	}

	public String getPassword() {
		return password;
	}

	public String getUserName() {
		return userName;
	}

	public boolean isPartialSignUp() {
		return partialSignUp;
	}

	public void setHmac(String hmac) {
		this.hmac = hmac;
	}

	public void setPartialSignUp(boolean partialSignUp) {
		this.partialSignUp = partialSignUp;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}

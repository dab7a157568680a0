/*
 * Builds the body sent to create an account: username, password, referral key, account id, partial
 * sign-up flag and an hmac string. The constructor derives hmac from the username and password
 * with two SHA-512 passes. The other fields are plain values that Gson writes under their
 * serialized names.
 */
package com.rallerex.vyprvpn.app.apimodel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Request body sent when a UBA account is created.
 */
public class NewAccount {
    public NewAccount(String userName, String password) {
        this.userName = userName;
        this.password = password;

        String hmacString = null;
        try {
            // Encoding to UTF-8 and decoding again yields the same text for well-formed strings; a
            // null userName or password throws NullPointerException here, which none of the catch
            // blocks handle.
            String userNameString = new String(userName.getBytes("UTF-8"), "UTF-8");
            String passWordString = new String(password.getBytes("UTF-8"), "UTF-8");
            String s = userNameString + passWordString;
            // getBytes() without a charset uses the platform default, so the digested bytes depend
            // on it for non-ASCII input.
            byte[] bytes = s.getBytes();

            MessageDigest md = MessageDigest.getInstance("SHA-512");
            byte[] hashedSalted = md.digest(bytes);

            // Masking with 0x3f gives an offset from 0 to 63 into the 64-byte digest; a first byte
            // of 0xC5 gives 5.
            int index = hashedSalted[0] & 0x3f;

            ByteArrayOutputStream hashedSaltedBuffer = new ByteArrayOutputStream();
            // Writing the digest twice makes 128 bytes, so an 8-byte window starting at offset 63
            // still fits (63 + 8 = 71).
            hashedSaltedBuffer.write(hashedSalted);
            hashedSaltedBuffer.write(hashedSalted);

            byte[] extendedHash = hashedSaltedBuffer.toByteArray();
            ByteArrayOutputStream trimmedHashBuffer = new ByteArrayOutputStream();

            trimmedHashBuffer.write(extendedHash, index, 8);

            ByteArrayOutputStream toHashBuffer = new ByteArrayOutputStream();
            byte[] usernameBytes = userNameString.getBytes();
            toHashBuffer.write(usernameBytes);
            toHashBuffer.write(trimmedHashBuffer.toByteArray());

            byte[] toHash = toHashBuffer.toByteArray();

            // digest() resets the MessageDigest, so reusing md hashes only the username bytes plus
            // the 8-byte slice.
            byte[] hashed = md.digest(toHash);
            StringBuilder hashedString = new StringBuilder();

            // Each byte becomes two uppercase hex digits, so the 64-byte result gives a
            // 128-character string; Locale.US keeps the digits ASCII.
            for (int i = 0; i < hashed.length; i++) {
                hashedString.append(String.format(Locale.US, "%02X", hashed[i] & 0xFF));
            }
            hmacString = hashedString.toString();

        }
        catch (UnsupportedEncodingException u) {
            u.printStackTrace();
        }
        catch (NoSuchAlgorithmException algorithmException) {
            algorithmException.printStackTrace();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // If any checked exception was caught, hmacString is still null, and so is hmac.
        hmac = hmacString;
    }

    public String getAccountId() {
        return accountId;
    }

    public String getHmac() {
        return hmac;
    }

    public String getPassword() {
        return password;
    }

    public String getReferral() {
        return referral;
    }

    public String getUserName() {
        return userName;
    }

    public boolean isPartialSignUp() {
        return partialSignUp;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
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

    public void setReferral(String referral) {
        this.referral = referral;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("username")
    @Expose
    public String userName;

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("password")
    @Expose
    public String password;

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("hmac")
    @Expose
    public String hmac;

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("account_id")
    @Expose
    public String accountId;

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("referral_key")
    @Expose
    public String referral;

    @SuppressWarnings("PMD.SingularField")
    @SerializedName("partial_sign_up")
    @Expose
    public boolean partialSignUp;
}

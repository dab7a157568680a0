package com.rallerex.vyprvpn.app.common;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.PBEParameterSpec;

public class Cryptography {
    private static final String UTF8 = "utf-8";
    // Salt for the PBE cipher.
    private static final String salt = "android_id";
    private static final String oldCustomKey = "usersettingswrapperkey";

    /**
     * @param stringToBeEncryted String value to be encoded
     * @param key                The key used to derive the cipher used for encryption
     * @return the Base64 encoded encrypted value, or an empty string on failure
     */
    public static String encrypt(final String stringToBeEncryted, final String key) {
        String base64EncodedEncryptedData = "";
        try {
            byte[] utf8EncodedData = stringToBeEncryted != null ? stringToBeEncryted.getBytes(UTF8) : new byte[0];

            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(key.toCharArray()));
            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.ENCRYPT_MODE, secretKey, new PBEParameterSpec(salt.getBytes(UTF8), 20));
            byte[] encryptedData = pbeCipher.doFinal(utf8EncodedData);
            base64EncodedEncryptedData = new String(Base64.encode(encryptedData, Base64.NO_WRAP), UTF8);
        } catch (Exception ignored) {
        }
        return base64EncodedEncryptedData;
    }

    /**
     * @param stringToBeDecrypted String value to be decrypted
     * @param key                 The key used to derive the cipher used for decryption
     * @return the decrypted value, or an empty string on failure
     */
    public static String decrypt(String stringToBeDecrypted, final String key) {
        String decodedAndDecryptedData = "";
        try {
            byte[] base64DecodedData = stringToBeDecrypted != null ? Base64.decode(stringToBeDecrypted, Base64.DEFAULT) : new byte[0];
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWithMD5AndDES");
            SecretKey secretKey = keyFactory.generateSecret(new PBEKeySpec(key.toCharArray()));

            Cipher pbeCipher = Cipher.getInstance("PBEWithMD5AndDES");
            pbeCipher.init(Cipher.DECRYPT_MODE, secretKey, new PBEParameterSpec(salt.getBytes(UTF8), 20));
            byte[] utf8EncodedData = pbeCipher.doFinal(base64DecodedData);
            decodedAndDecryptedData = new String(utf8EncodedData, UTF8);
        } catch (Exception ignored) {
        }
        return decodedAndDecryptedData;
    }

    /**
     * @return an encrypted version of the incoming string using <code>oldCustomKey</code>
     */
    public static String encryptWithOldKey(final String stringToBeEncryted) {
        return encrypt(stringToBeEncryted, oldCustomKey);
    }

    /**
     * @return a decrypted version of the incoming string using <code>oldCustomKey</code>
     */
    public static String decryptWithOldKey(String stringToBeDecrypted) {
        return decrypt(stringToBeDecrypted, oldCustomKey);
    }
}

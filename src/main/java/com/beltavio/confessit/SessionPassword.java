/*
 * Keeps a password only as a salted PBKDF2-HMAC-SHA1 hash encoded in Base64, so verifyPassword can
 * check a candidate by hashing it with the same stored salt. The constructor makes a random
 * 32-byte salt and hashes. If the key factory throws, salt becomes null and the plain text is
 * kept, and isPasswordEncrypted then sends verification to a direct string compare. Hash and salt
 * are serialized together.
 */
package com.beltavio.confessit;

import android.util.Base64;

import java.io.Serializable;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.KeySpec;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class SessionPassword implements Serializable {

    private String encryptedPassword;
    private byte[] salt;

    private static final String KEY_FACTORY_ALGORITHM = "PBKDF2WithHmacSHA1";
    /**
     * Changing the iteration count or key length stops every stored hash from matching.
     */
    private static final int ITERATIONS = 5000;
    private static final int KEY_LENGTH = 256;

    public SessionPassword(String password) {
        try {
            salt = generateSalt();
            encryptedPassword = hashPassword(password);
        } catch (GeneralSecurityException e) {
            salt = null;
            encryptedPassword = password;
        }
    }

    private String hashPassword(String password)
            throws NoSuchAlgorithmException, InvalidKeySpecException {
        KeySpec keySpec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, KEY_LENGTH);
        SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(KEY_FACTORY_ALGORITHM);
        return Base64.encodeToString(keyFactory.generateSecret(keySpec).getEncoded(),
                Base64.DEFAULT);
    }

    private byte[] generateSalt() {
        byte[] b = new byte[32];
        SecureRandom r = new SecureRandom();
        r.nextBytes(b);
        return b;
    }

    private boolean isPasswordEncrypted() {
        return (salt != null);
    }

    public boolean verifyPassword(String password) {
        if (isPasswordEncrypted()) {
            try {
                password = hashPassword(password);
            } catch (GeneralSecurityException e) {
                // Just do the comparison without encrypted password
            }
        }
        // Both sides go through the same Base64.DEFAULT encoding, so the same password and salt
        // give equal strings.
        return (encryptedPassword.equals(password));
    }
}

/*
 * Holds the server's RSA public key, set once by setPublicKey, and encrypts the AES key that
 * AESUtil last made on the calling thread. The result goes in the key field of a request next to
 * the AES-encrypted data.
 */
package com.melriza.tcpnim.encryption;

import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Wraps the current AES key (see AESUtil) with the server's RSA public key, which BaseApp hands in
 * from the settings.
 */
public class RSAEncrypt {
    /**
     * Null until setPublicKey runs.
     */
    private static PublicKey publicKey;

    /** @param base64 the server's public key, X.509 DER in Base64 */
    public static void setPublicKey(String base64) {
        try {
            publicKey = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Returns Base64(RSA/ECB/PKCS1Padding(key)) of the AES key that this thread's last
     * AESUtil.aesEncrypt call made.
     */
    public static String encryptPublic() {
        try {
            // PKCS#1 padding gives output the size of the modulus: with a 2048-bit key, the
            // 16-byte AES key becomes 256 bytes, which is 344 Base64 characters.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, publicKey);
            // Reads the thread-local AES key, so this must follow aesEncrypt on the same thread.
            return Base64.encodeToString(cipher.doFinal(AESUtil.currentKey()), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

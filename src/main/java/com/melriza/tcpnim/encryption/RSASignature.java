/*
 * Holds the app's RSA private key, set once by setPrivateKey, and signs request text with SHA-256
 * RSA for sending next to the request.
 */
package com.melriza.tcpnim.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * Signs request bodies with the app's RSA private key, which BaseApp hands in from the settings.
 */
public class RSASignature {
    /**
     * Null until setPrivateKey runs.
     */
    private static PrivateKey privateKey;

    /** @param base64 the app's private key, PKCS#8 DER in Base64 */
    public static void setPrivateKey(String base64) {
        try {
            privateKey = KeyFactory.getInstance("RSA")
                    .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(base64, Base64.DEFAULT)));
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Returns Base64(SHA256withRSA(body as UTF-8)). */
    public static String sign(String body) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(privateKey);
            // The signature covers the UTF-8 bytes of this string, so the body sent must be
            // exactly the same text.
            signature.update(body.getBytes(StandardCharsets.UTF_8));
            // The signature is the size of the modulus: 256 bytes with a 2048-bit key, which is
            // 344 Base64 characters.
            return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}

// Stand-in for the vendor's EncryptUtil: hybrid encryption of a text for a holder of an RSA private key.
package com.yd.util;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class EncryptUtil {

    /**
     * A fresh AES-128 key encrypts the UTF-8 data (AES/CBC/PKCS5Padding, random IV): "text" =
     * Base64(IV || ciphertext). The RSA public key (X.509, Base64) wraps the AES key:
     * "key" = Base64(RSA/ECB/PKCS1Padding(key bytes)).
     */
    public static Map<String, String> encryptByPublicKey(String data, String publicKeyBase64)
            throws UnsupportedEncodingException, GeneralSecurityException {
        byte[] plain = data.getBytes("UTF-8");
        KeyGenerator generator = KeyGenerator.getInstance("AES");
        generator.init(128);
        SecretKey aesKey = generator.generateKey();
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
        aes.init(Cipher.ENCRYPT_MODE, aesKey, new IvParameterSpec(iv));
        byte[] encrypted = aes.doFinal(plain);
        byte[] text = new byte[iv.length + encrypted.length];
        System.arraycopy(iv, 0, text, 0, iv.length);
        System.arraycopy(encrypted, 0, text, iv.length, encrypted.length);

        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKeyBase64)));
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, publicKey);

        Map<String, String> result = new HashMap<>();
        result.put("text", Base64.getEncoder().encodeToString(text));
        result.put("key", Base64.getEncoder().encodeToString(rsa.doFinal(aesKey.getEncoded())));
        return result;
    }
}

/*
 * Makes a new random key and IV for every call and returns the IV together with the ciphertext.
 * The raw key is kept per thread, and RSAEncrypt reads it through currentKey, so encrypting and
 * wrapping one request must happen on the same thread, in that order.
 */
package com.melriza.tcpnim.encryption;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Encrypts a request's data with a fresh AES-128 key. The key stays the current key of the
 * calling thread, so that RSAEncrypt.encryptPublic() can wrap it for the same request.
 */
public class AESUtil {
    /**
     * Per-thread, so requests built at the same time on different threads do not take each other's
     * keys.
     */
    private static final ThreadLocal<byte[]> currentKey = new ThreadLocal<>();
    private static final SecureRandom random = new SecureRandom();

    /**
     * Returns Base64(IV || AES/CBC/PKCS5Padding(plain as UTF-8)) under a new random key.
     */
    public static String aesEncrypt(String plain) {
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            // A 128-bit key, drawn from the shared SecureRandom.
            generator.init(128, random);
            SecretKey key = generator.generateKey();
            // 16 bytes is the AES block size that CBC needs, and a new IV is made for every call.
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
            byte[] encrypted = cipher.doFinal(plain.getBytes(StandardCharsets.UTF_8));
            // For 20 bytes of plaintext, PKCS5 pads to 32, so out is 16 + 32 = 48 bytes, which is
            // 64 Base64 characters.
            byte[] out = new byte[iv.length + encrypted.length];
            System.arraycopy(iv, 0, out, 0, iv.length);
            System.arraycopy(encrypted, 0, out, iv.length, encrypted.length);
            // Recorded only after encryption succeeds, so a failed call leaves the previous key in
            // place.
            currentKey.set(key.getEncoded());
            // NO_WRAP gives one line with no line breaks, which fits as a JSON string value.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The key of this thread's last aesEncrypt call, or null before the first one. */
    static byte[] currentKey() {
        return currentKey.get();
    }
}

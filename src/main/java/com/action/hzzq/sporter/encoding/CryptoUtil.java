/*
 * Encrypts a byte array with Triple DES in ECB mode with PKCS5 padding. It builds the key and the
 * cipher anew on each call and rethrows any security exception as IllegalArgumentException.
 */
package com.action.hzzq.sporter.encoding;

import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

/**
 * 3DES (DESede, ECB, PKCS5 padding) encryption with a 24-byte key.
 */
public class CryptoUtil {

    private static final String ALGORITHM = "DESede";

    public static byte[] encrypt(byte[] key, byte[] data) {
        try {
            // DESedeKeySpec uses the first 24 bytes of key; a shorter key throws
            // InvalidKeyException, a GeneralSecurityException caught below.
            SecretKey secretKey = SecretKeyFactory.getInstance(ALGORITHM).generateSecret(new DESedeKeySpec(key));
            Cipher cipher = Cipher.getInstance(ALGORITHM + "/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, secretKey);
            // Output is always a multiple of 8 bytes, with a whole padding block added when the
            // input already is one: 10 bytes give 16, and 16 give 24.
            return cipher.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new IllegalArgumentException("3DES encryption failed", e);
        }
    }
}

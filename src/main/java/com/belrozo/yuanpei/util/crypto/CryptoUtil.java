/*
 * Turns request JSON text into Base64 ciphertext and back, using one fixed key and IV held as
 * static byte arrays. Each encrypt or decrypt builds and initialises a fresh Cipher, so the shared
 * instance keeps no cipher state between calls. FavouriteManager is one caller: it encrypts its
 * JSON before ApiClient sends it.
 */
package com.belrozo.yuanpei.util.crypto;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The symmetric cipher of the request protocol: AES/CBC/PKCS5 with the key the shop server shares,
 * Base64 (no line breaks) so that the result travels as text.
 */
public class CryptoUtil {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final byte[] KEY = "yp-belrozo-2018k".getBytes(StandardCharsets.UTF_8);
    private static final byte[] IV = "yp-belrozo-iv-16".getBytes(StandardCharsets.UTF_8);
    private static CryptoUtil instance;

    /**
     * Created lazily under the class lock, so concurrent first calls get the same instance.
     */
    public static synchronized CryptoUtil getInstance() {
        if (instance == null) {
            instance = new CryptoUtil();
        }
        return instance;
    }

    public String encrypt(String plain) throws Exception {
        byte[] data = cipher(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8));
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    public String decrypt(String encrypted) throws Exception {
        // Surrounding whitespace is trimmed before decoding; malformed Base64 or bad padding
        // reaches the caller as an exception.
        byte[] data = Base64.decode(encrypted.trim(), Base64.NO_WRAP);
        return new String(cipher(Cipher.DECRYPT_MODE).doFinal(data), StandardCharsets.UTF_8);
    }

    private Cipher cipher(int mode) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}

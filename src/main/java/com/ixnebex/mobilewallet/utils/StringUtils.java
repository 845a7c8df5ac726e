/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as hex text, and also builds random alphanumeric strings. encode and decode derive the key and
 * the IV in the same way. Text produced by encode with a given key string therefore comes back
 * from decode with that same key string. Both methods throw on any cipher failure rather than
 * returning null.
 */
package com.ixnebex.mobilewallet.utils;

import com.ixnebex.logger.Logger;
import com.ixnebex.utilx.HexStuff;

import java.util.Arrays;
import java.util.Random;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class StringUtils {

    private static final String CLASS_TAG = "StringUtils";
    private static final String ENCODING = "UTF-8";
    private static final String ENCRYPTION_STANDARD = "AES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String decode(String encodedMetaInfo, String keyString) throws Exception {
        // The UTF-8 key bytes are cut or zero-padded to 16 bytes, giving an AES-128 key. A 3-byte
        // key string gets 13 zero bytes appended, and two key strings that share their first 16
        // bytes yield the same key.
        byte[] keyBytes = Arrays.copyOf(keyString.getBytes(ENCODING), IV_LENGTH);
        SecretKey key = new SecretKeySpec(keyBytes, ENCRYPTION_STANDARD);
        Cipher deCrypter = Cipher.getInstance(TRANSFORMATION);
        IvParameterSpec iv = new IvParameterSpec(new byte[IV_LENGTH]);
        deCrypter.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] encrypted = HexStuff.hexStringToByteArray(encodedMetaInfo);
        // A wrong key or altered ciphertext usually fails the padding check here and throws.
        byte[] decrypted = deCrypter.doFinal(encrypted);
        String decryptedString = new String(decrypted, ENCODING);
        Logger.d(CLASS_TAG, "decode: decrypted length=%d", decryptedString.length());
        return decryptedString;
    }

    public static String encode(String decryptedMetaInfo, String keyString) throws Exception {
        byte[] keyBytes = Arrays.copyOf(keyString.getBytes(ENCODING), IV_LENGTH);
        IvParameterSpec iv = new IvParameterSpec(new byte[IV_LENGTH]);
        SecretKey key = new SecretKeySpec(keyBytes, ENCRYPTION_STANDARD);
        Cipher enCrypter = Cipher.getInstance(TRANSFORMATION);
        enCrypter.init(Cipher.ENCRYPT_MODE, key, iv);
        byte[] input = decryptedMetaInfo.getBytes(ENCODING);
        byte[] encrypted = enCrypter.doFinal(input);
        String encryptedString = HexStuff.bytesToHexString(encrypted);
        Logger.d(CLASS_TAG, "encode: encrypted=%s", encryptedString);
        return encryptedString;
    }

    /**
     * Generates a random string of a given size
     *
     * @param sizeOfRandomString - a size of generated string
     * @return generated random string
     */
    public static String getRandomString(int sizeOfRandomString) {

        // Thirty-six symbols, made of digits and lowercase letters; a size of zero or less yields
        // an empty string.
        final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

        final Random random = new Random();
        final StringBuilder sb = new StringBuilder();

        for (int i = 0; i < sizeOfRandomString; ++i)
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));

        return sb.toString();
    }
}

package com.eldarex.utils.crypto;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Both methods rebuild key and IV from the same inputs, so decrypt only recovers text encrypted
 * with an identical key string and IV bytes.
 */
public class AesCipher {


    /**
     * @param plainText Encrypting text data
     * @param secretKey Secret key to be used for encryption
     * @param iv        Data to be used for initialization vector generation
     * @return Base64 encoded encrypted string
     */
    public String encrypt(String plainText, String secretKey, byte[] iv) {
        byte[] encrypted = null;
        try {
            // Creating AES Cipher using cryptography based on parameter
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Converting secret key to a 128/192/256-bit AES key
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            // Generating initialization vector
            byte[] ivData = new byte[16];
            // A short IV is padded with zeros and a long one cut to 16 bytes; a 10-byte iv leaves
            // bytes 10 to 15 as zero.
            System.arraycopy(iv, 0, ivData, 0, (iv.length <= 16) ? iv.length : 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivData);
            // Initialize the cipher for encryption
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);
            // Encrypting the plain text
            encrypted = cipher.doFinal(plainText.getBytes());
            // NO_WRAP keeps the output on one line; decrypt uses the same flag.
            encrypted = Base64.encode(encrypted, Base64.NO_WRAP);
            return new String(encrypted, "UTF-8");
        } catch (Exception e) {
            // Any failure, including a null argument, is swallowed and the caller gets null.
            e.printStackTrace();
        }
        return null;
    }

    /**
     * @param encryptedText Encrypted text data
     * @param secretKey     Secret key used for encryption
     * @param iv            Data used for initialization vector generation
     * @return Decrypted plain text
     */
    public String decrypt(String encryptedText, String secretKey, byte[] iv) {
        String original = null;
        try {
            byte[] encrypted1 = Base64.decode(encryptedText.getBytes("UTF-8"), Base64.NO_WRAP);
            // Creating AES Cipher using cryptography based on parameter
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
            // Converting secret key to a 128/192/256-bit AES key
            SecretKeySpec skeySpec = new SecretKeySpec(secretKey.getBytes(), "AES");
            // Generating initialization vector
            byte[] ivData = new byte[16];
            System.arraycopy(iv, 0, ivData, 0, (iv.length <= 16) ? iv.length : 16);
            IvParameterSpec ivParameterSpec = new IvParameterSpec(ivData);
            // Initialize the cipher for decryption
            cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            // Decrypting the encrypted text
            byte[] original1 = cipher.doFinal(encrypted1);
            original = new String(original1);
            return original;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}

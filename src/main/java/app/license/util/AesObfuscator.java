/*
 * Decrypts Base64 text that was AES-encrypted in CBC mode under a key derived from a package name
 * joined with a caller-supplied string. The constructor derives the key once, using a fixed salt
 * and IV stored Base64-encoded, and stores a decrypting cipher in the public cipher field, which
 * decrypt then reuses. Decrypted text must begin with a fixed header, which is removed before it
 * is returned. Failures while deriving the key or setting up the cipher surface as
 * RuntimeException, not as checked exceptions.
 */
package app.license.util;

import androidx.annotation.NonNull;

import app.core.SafeLog;

import com.lanretro.crypto.t8.Base64;

import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class AesObfuscator {
    // Base64-encoded initialization vector
    public static final byte[] iv = new byte[]{73, 69, 55, 101, 77, 116, 77, 86, 109, 48, 104, 66, 49, 81, 70, 109, 72, 86, 90, 98, 67, 57, 61, 61};
    // Base64-encoded salt for the key derivation
    public static final byte[] salt = new byte[]{65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 61};
    public Cipher cipher;

    public AesObfuscator(@NonNull String packageName, @NonNull String providedKey) {
        SecretKey key = null;
        // The password is the plain concatenation, so the pair ("ab", "c") gives the same key as
        // ("a", "bc").
        char[] tmp = (packageName + providedKey).toCharArray();
        try {
            SafeLog.debug("AESObfuscator", "AESObfuscator: begin generate key");
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("PBEWITHSHAAND256BITAES-CBC-BC");
            // Runs 1024 derivation iterations and asks for a 256-bit key.
            PBEKeySpec keySpec = new PBEKeySpec(tmp, Base64.b64dec(salt), 1024, 256);
            // The derived bytes are rewrapped as a plain AES key so that the AES/CBC cipher
            // created below accepts them.
            key = new SecretKeySpec(keyFactory.generateSecret(keySpec).getEncoded(), "AES");
            SafeLog.debug("AESObfuscator", "AESObfuscator: end generate key");
        } catch (InvalidKeySpecException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Invalid environment", e);
        }

        this.createCipher(1, key);
        // Mode 2 is Cipher.DECRYPT_MODE, so the stored cipher can only decrypt.
        this.cipher = this.createCipher(2, key);
    }

    /**
     * Each call builds a new AES/CBC/PKCS5Padding cipher with the fixed IV, and wraps any setup
     * exception in RuntimeException.
     */
    public final Cipher createCipher(int opmode, SecretKey key) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(opmode, key, new IvParameterSpec(Base64.b64dec(iv)));
            return cipher;
        } catch (InvalidKeyException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (InvalidAlgorithmParameterException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (NoSuchPaddingException e) {
            throw new RuntimeException("Invalid environment", e);
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Invalid environment", e);
        }
    }

    /**
     * doFinal returns the cipher to its initialized state, so the same cipher can decrypt later
     * inputs; padding or block-size errors propagate as GeneralSecurityException.
     */
    public String decrypt(@NonNull byte[] data) throws GeneralSecurityException {
        if (data.length == 0) {
            throw new GeneralSecurityException("Content is empty");
        } else {
            String result = new String(this.cipher.doFinal(Base64.b64dec(data)));
            if (result.indexOf("com.lanretro.drm.malt.AESObfuscator-1|") != 0) {
                throw new GeneralSecurityException("Header not found");
            } else {
                // 38 is the length of the header checked above, so the result is the text that
                // follows it.
                return result.substring(38);
            }
        }
    }
}

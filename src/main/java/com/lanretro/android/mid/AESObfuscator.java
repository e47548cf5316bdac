package com.lanretro.android.mid;

import app.support.DebugLog;

import java.security.GeneralSecurityException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * An Obfuscator that uses AES to encrypt data.
 *
 */
public class AESObfuscator {
  // Prefix that marks a decrypted content as valid
  private static final String header = "com.lanretro.drm.malt.AESObfuscator-1|";
  
  private static final String KEYGEN_ALGORITHM = "PBEWITHSHAAND256BITAES-CBC-BC";    
  private static final String CIPHER_ALGORITHM = "AES/CBC/PKCS5Padding";
  
  private static byte[] IV =
  { 73, 69, 55, 101, 77, 116, 77, 86, 109, 48, 104, 66, 49, 81, 70, 109, 72, 86, 90, 98, 67, 57, 61, 61 };
  
  private Cipher mEncryptor;
  private Cipher mDecryptor;
  public static final String TAG = "AESObfuscator";

  /**
   * @param salt salt for the key derivation
   * @param applicationId first part of the key password
   * @param deviceId second part of the key password
   */
  public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    if (null == salt || null == applicationId || null == deviceId) {
      throw new IllegalArgumentException();
    }
    try {
      DebugLog.debug(TAG, "AESObfuscator: begin generate key");
      SecretKeyFactory factory = SecretKeyFactory.getInstance(KEYGEN_ALGORITHM);
      SecretKey mScretKey = factory.generateSecret(new PBEKeySpec(
          (applicationId + deviceId).toCharArray(), salt, 1024, 256)); 
      SecretKey key = new SecretKeySpec(mScretKey.getEncoded(), "AES");
      mEncryptor = Cipher.getInstance(CIPHER_ALGORITHM);
      mEncryptor.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(Base64.b64dec(IV)));
      mDecryptor = Cipher.getInstance(CIPHER_ALGORITHM);
      mDecryptor.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(Base64.b64dec(IV)));
      DebugLog.debug(TAG, "AESObfuscator: end generate key");
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Invalid environment", e);
    }
  }

  /**
   * Obfuscate a string.
   * @param original the string to be obfuscated
   * @return an obfuscated version of the string
   */
  public byte[] obfuscate(String original) {
    if (null == original) {
      throw new IllegalArgumentException();
    }
    try {
      return Base64.b64enc(mEncryptor.doFinal((header + original).getBytes()));
    } catch (GeneralSecurityException e) {
      throw new RuntimeException("Invalid environment", e);
    }
  }

  /**
   * Unobfuscate a string.
   * @param obfuscated the obfuscated version of a string
   * @return a string
   */
  public String unobfuscate(byte[] obfuscated) throws GeneralSecurityException {
    if (null == obfuscated) {
      throw new IllegalArgumentException();
    }
    try {
      if (0 == obfuscated.length) {
        throw new GeneralSecurityException("Content is empty");
      }
      String content =  new String(mDecryptor.doFinal(Base64.b64dec(obfuscated)));
      if(0 == content.indexOf(header)) {
        return content.substring(header.length(), content.length()); 
      } else {
        throw new GeneralSecurityException("Header not found");
      }
    } catch (IllegalBlockSizeException e) {
      throw new GeneralSecurityException(e);
    } catch (BadPaddingException e) {
      throw new GeneralSecurityException(e);
    }
  }
}

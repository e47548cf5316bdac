package com.lanretro.android.mid;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/*
 * SecureHashUtil will take an input string and salt and will use SHA1 to
 * create a hash
 */
public class SecureHashUtil {

    /**
     * Creates a SHA1 hash of the inputStr. An optional
     * salt value can also be passed to be used in the hashing.
     *
     * @param inputStr    the string to create a SHA1 hash
     * @param salt   the salt used to alter the hashing
     * @return       the byte array of the hash value
     */
    public static byte[] getSHA1(String inputStr, String salt) {
        byte[] shaHash = null;
        // A null input gives null rather than a hash of nothing, while a null salt just skips
        // salting.
        if (inputStr == null) {
            return null;
        }
        // Null is also returned when SHA1 is unavailable, so callers must check.
        try {
            MessageDigest sha1Digester = MessageDigest.getInstance("SHA1");
            // Input and salt feed one digest in that order, so the result is SHA1 of input
            // followed by salt. Both use the platform default charset.
            sha1Digester.update(inputStr.getBytes());
            if (salt != null) {
                sha1Digester.update(salt.getBytes());
            }
            shaHash = sha1Digester.digest();
        } catch (NoSuchAlgorithmException e) {
            //in case of no algorithm being found; return null
        }
        return shaHash;
    }

    /**
     * Creates a SHA1 hash of the inputStr in string format.
     * No salt value can be passed. This is useful when you
     * don't care about salting the value.
     *
     * @param inputStr    the string to create a SHA1 hash
     * @return       the SHA1 hash in string format
     */
    public static String getSHA1(String inputStr) {
        // Returns null under the same conditions as the byte version.
        byte[] shaHash = getSHA1(inputStr, null);
        if (shaHash != null) {
            StringBuilder sbSHAHashVal = new StringBuilder();
            for (byte b : shaHash) {
                sbSHAHashVal.append(Integer.toHexString(b));
            }
            return sbSHAHashVal.toString();
        }
        return null;
    }
}

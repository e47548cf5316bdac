/*
 * Static license helpers: hashing the device's Android ID, splitting "number-suffix" strings, hex
 * encoding, and verifying an ECDSA signature. getAndroidIdHash computes an MD5 of the ID and
 * hex-encodes it into a buffer sized by T8.MFP_LEN. verifySignature picks one of two fixed curve
 * parameter sets by the public key's hex length, truncates a SHA-512 digest to the group order's
 * bit length, and checks R against the x coordinate of u1*G + u2*Q. The methods share no state,
 * and most failures are logged and reported as null, 0 or false.
 */
package app.license.util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import app.core.SafeLog;
import app.crypto.ecc.BigIntCurve;
import app.crypto.ecc.point.EcPoint;
import app.text.StringHelpers;

import com.lanretro.crypto.t8.Base10;
import com.lanretro.crypto.t8.Base16;
import com.lanretro.crypto.t8.Base64;
import com.lanretro.crypto.t8.T8;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class LicenseUtil {
    /**
     * Function to generate hash of android ID.
     *
     * @return upper-case hex string of the MD5 hash of the Android ID
     */
    public static String getAndroidIdHash(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getApplicationContext().getContentResolver(),
                Settings.Secure.ANDROID_ID);
        byte[] stringBytes;
        byte[] messageDigest = null;
        // hash the string using md5
        try {
            MessageDigest digest;
            digest = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, encoded here from the ID's UTF-8 bytes.
            stringBytes = digest.digest(androidId.getBytes("UTF-8"));
            if (stringBytes != null) {
                messageDigest = stringBytes;
            }
        } catch (NoSuchAlgorithmException e) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "getAndroidIdHash: " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "getAndroidIdHash: " + e.getMessage());
        }

        // Reached when the digest could not be computed; callers must handle a null hash.
        if (messageDigest == null) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "error in generating android id hash");
            return null;
        }

        // The buffer length comes from T8.MFP_LEN, so that constant sets the length of the hex
        // string returned.
        byte[] t8_aid = new byte[T8.MFP_LEN];

        // converts md5 128 bit hash of android id to hex string
        Base16.btohex(t8_aid, 0, t8_aid.length, messageDigest);

        // Locale.US keeps the upper-casing independent of the device's locale.
        final String ret = (new String(t8_aid)).toUpperCase(Locale.US);
        StringHelpers.logDebugMessage("androidIdHash=", ret, LicenseUtil.class.getSimpleName());
        return ret;
    }

    /**
     * Get the leading number from string before '-'. If no '-' is found convert the whole string
     *
     * @param value String to be converted
     * @return the integer value
     */
    public static int parseLeadingInt(String value) {

        int ret;

        // anything to do?
        if (TextUtils.isEmpty(value)) {
            // Both null and "" count as empty and return 0.
            return 0;
        }
        // split the String before '-'
        int end = value.indexOf('-');

        if (-1 == end) {
            // no '-'
            ret = Base10.btoi(value);
        } else {
            // For "123-AAA" the dash is at index 3, so "123" is converted.
            ret = Base10.btoi(value.substring(0, end));
        }

        return ret;
    }

    /**
     * Get the base64 number from string after '-'. If no '-' is found return 0
     *
     * @param value string to be split. Value should have format 123-AAA
     * @return the base64 number
     */
    public static int parseSuffixInt(String value) {

        int ret = 0;

        // anything to do?
        if (TextUtils.isEmpty(value)) {
            // Both null and "" count as empty and return 0.
            return 0;
        }

        // split String at '-'
        int start = value.indexOf('-');

        if (-1 == start) {
            // no start so return
            return ret;
        }

        // convert the string to integer
        ret = Base64.btoi(value.substring(start + 1, value.length()));

        return ret;
    }

    public static void checkElements(String cid, T8 t8) {
        if (-1 != t8.getElement(T8.Element.vid)) {
            int vendor = t8.getElement(T8.Element.vid);
        }
        if (-1 != t8.getElement(T8.Element.pid)) {
            int product = t8.getElement(T8.Element.pid);
        }

        if (-1 != t8.getElement(T8.Element.sid)) {
            int service_provider = t8.getElement(T8.Element.sid);
        }

        if (-1 != t8.getElement(T8.Element.blk)) {
            int block_cap = t8.getElement(T8.Element.blk);
        }

        if (-1 != t8.getElement(T8.Element.uid)) {
            int user_id = t8.getElement(T8.Element.uid);
        }

        if (-1 != t8.getElement(T8.Element.chk)) {
            int theck_sum = t8.getElement(T8.Element.chk);
        }

        if (-1 != t8.getElement(T8.Element.a)) {
            int slot24Val = t8.getElement(T8.Element.a);
        }

        if (-1 != t8.getElement(T8.Element.b)) {
            int slot28Val = t8.getElement(T8.Element.b);
        }

        if (-1 != t8.getElement(T8.Element.c)) {
            int slot32Val = t8.getElement(T8.Element.c);
        }

        if (-1 != t8.getElement(T8.Element.d)) {
            int slot36Val = t8.getElement(T8.Element.d);
        }

        if (-1 != t8.getElement(T8.Element.e)) {
            int slot40Val = t8.getElement(T8.Element.e);
        }

        if (-1 != t8.getElement(T8.Element.f)) {
            int slot44Val = t8.getElement(T8.Element.f);
        }

        if (-1 != t8.getElement(T8.Element.g)) {
            int slot48Val = t8.getElement(T8.Element.g);
        }

        if (-1 != t8.getElement(T8.Element.h)) {
            int slot52Val = t8.getElement(T8.Element.h);
        }

        if (-1 != t8.getElement(T8.Element.i)) {
            int slot56Val = t8.getElement(T8.Element.i);
        }

        if (-1 != t8.getElement(T8.Element.j)) {
            int slot60Val = t8.getElement(T8.Element.j);
        }

        if (-1 != t8.getElement(T8.Element.k)) {
            int slot64Val = t8.getElement(T8.Element.k);
        }

        if (-1 != t8.getElement(T8.Element.l)) {
            int slot68Val = t8.getElement(T8.Element.l);
        }

        if (-1 != t8.getElement(T8.Element.m)) {
            int slot72Val = t8.getElement(T8.Element.m);
        }

        if (-1 != t8.getElement(T8.Element.n)) {
            int slot76Val = t8.getElement(T8.Element.n);
        }

        if (-1 != t8.getElement(T8.Element.o)) {
            int slot80Val = t8.getElement(T8.Element.o);
        }

        if (-1 != t8.getElement(T8.Element.p)) {
            int slot84Val = t8.getElement(T8.Element.p);
        }

        if (-1 != t8.getElement(T8.Element.q)) {
            int slot88Val = t8.getElement(T8.Element.q);
        }

        if (-1 != t8.getElement(T8.Element.r)) {
            int slot92Val = t8.getElement(T8.Element.r);
        }

        if (-1 != t8.getElement(T8.Element.s)) {
            int slot96Val = t8.getElement(T8.Element.s);
        }

        if (-1 != t8.getElement(T8.Element.t)) {
            int slot100Val = t8.getElement(T8.Element.t);
        }

        if (-1 != t8.getElement(T8.Element.u)) {
            int slot104Val = t8.getElement(T8.Element.u);
        }

        if (-1 != t8.getElement(T8.Element.v)) {
            int slot108Val = t8.getElement(T8.Element.v);
        }

        if (-1 != t8.getElement(T8.Element.w)) {
            int slot112Val = t8.getElement(T8.Element.w);
        }

        if (-1 != t8.getElement(T8.Element.x)) {
            int slot116Val = t8.getElement(T8.Element.x);
        }

        if (-1 != t8.getElement(T8.Element.y)) {
            int slot120Val = t8.getElement(T8.Element.y);
        }

        if (-1 != t8.getElement(T8.Element.z)) {
            int slot124Val = t8.getElement(T8.Element.z);
        }

        byte[] buffer = t8.getBytes(T8.Element.mfp);
        String mfpHexStr = toHex(buffer);
        buffer = t8.getBytes(T8.Element.tail);
        String userID = new String(buffer);
    }

    /**
     * Returns null for null input and "" for an empty array.
     */
    public static String toHex(byte[] b) {
        if (b == null) {
            return null;
        }
        String HEX_CHARS = "0123456789ABCDEF";
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte aBignum : b) {
            // The mask comes before the shift so that sign extension of negative bytes cannot
            // matter: byte -20 widens to 0xFFFFFFEC, the mask gives 0xE0, and the shift gives 14,
            // so 'E' is appended, then 'C' from the low nibble.
            sb.append(HEX_CHARS.charAt((aBignum & 0xF0) >> 4));
            sb.append(HEX_CHARS.charAt(aBignum & 0x0F));
        }
        return sb.toString();
    }

    /**
     * ECDSA verification of the SHA-512 hash of the data against a hex encoded (R || S) signature.
     */
    public static boolean verifySignature(byte[] stringToVerify, String signedString, String publicKey) {

        // TextUtils.isEmpty treats null as empty, so a null key also returns false here.
        if (TextUtils.isEmpty(publicKey)) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "public key is empty in wrap data");
            return false;
        }

        // init the ecc object
        boolean init = false;
        BigIntCurve ecc = new BigIntCurve();

        if (null != publicKey) {
            // The key's hex length selects the parameter set: 96 is twice the 48-character length
            // of each parameter in the first set, and 192 is twice the 96-character length of each
            // parameter in the second.
            switch (publicKey.length()) {

                case 96:
                    init = ecc.init("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFF",
                            "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFFFFFFFFFC",
                            "64210519E59C80E70FA7E9AB72243049FEB8DEECC146B9B1",
                            "FFFFFFFFFFFFFFFFFFFFFFFF99DEF836146BC9B1B4D22831",
                            "188DA80EB03090F67CBF20EB43A18800F4FF0AFD82FF1012",
                            "07192B95FFC8DA78631011ED6B24CDD573F977A11E794811",
                            publicKey);
                    break;

                case 192: {
                    init = ecc.init("FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFF",
                            "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFEFFFFFFFF0000000000000000FFFFFFFC",
                            "B3312FA7E23EE7E4988E056BE3F82D19181D9C6EFE8141120314088F5013875AC656398D8A2ED19D2A85C8EDD3EC2AEF",
                            "FFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFFC7634D81F4372DDF581A0DB248B0A77AECEC196ACCC52973",
                            "AA87CA22BE8B05378EB1C71EF320AD746E1D3B628BA79B9859F741E082542A385502F25DBF55296C3A545E3872760AB7",
                            "3617DE4A96262C6F5D9E98BF9292DC29F8F41DBD289A147CE9DA3113B5F0B8C00A60B1CE1D7E819D7A431D7C90EA0E5F",
                            publicKey);
                }
                break;

                // Any other key length leaves init false, so verification fails below.
                default:
                    ;
            }
        }

        if (init == false) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "ecc init failed");
            return false;
        }

        boolean match = false;
        MessageDigest md;

        try {
            md = MessageDigest.getInstance("SHA-512");
            md.update(stringToVerify);

            byte[] data = md.digest();
            // The signature hex is split in half, with R first and S second; a 96-character
            // signature gives 48 characters each, and an odd length makes the first half one
            // character shorter.
            BigInteger _R = ecc.fromHex(signedString.substring(0, signedString.length() / 2));
            BigInteger _S = ecc.fromHex(signedString.substring(signedString.length() / 2));

            // truncate the hash to the bit length of the group order
            BigInteger e = new BigInteger(1, data);
            int dataBits = data.length * 8;
            if (dataBits > ecc.order.bitLength()) {
                // SHA-512 gives 512 bits, so with a 192-bit order the hash is shifted right by
                // 320, which keeps its leftmost 192 bits.
                e = e.shiftRight(dataBits - ecc.order.bitLength());
            }

            // check that R and S are in the range [1,n-1]
            if (_R.compareTo(BigInteger.valueOf(1)) >= 0 && _R.compareTo(ecc.order) < 0
                    && _S.compareTo(BigInteger.valueOf(1)) >= 0 && _S.compareTo(ecc.order) < 0) {
                // c is the inverse of S modulo the order, used to scale both the hash and R.
                BigInteger c = _S.modInverse(ecc.order);

                BigInteger u1 = e.multiply(c).mod(ecc.order);
                BigInteger u2 = _R.multiply(c).mod(ecc.order);

                EcPoint g = ecc.generator;
                EcPoint q = ecc.publicPoint;
                if (g != null && q != null) {
                    // compute u1 * G + u2 * Q in a single pass (Shamir's trick)
                    int tLength = Math.max(u1.bitLength(), u2.bitLength());
                    // G+Q is computed once so that a bit set in both scalars costs one addition.
                    EcPoint gAddQ = g.add(q);
                    // Starting from the point at infinity makes the first doubling a no-op.
                    EcPoint point = g.curve.getInfinity();
                    // The loop walks the bits from the highest down, doubling and then adding G, Q
                    // or G+Q. For u1=5 (101) and u2=3 (011) it yields G, then 2G+Q, then
                    // 4G+2Q+(G+Q) = 5G+3Q.
                    while (--tLength >= 0) {
                        point = point.twice();
                        if (u1.testBit(tLength)) {
                            if (u2.testBit(tLength)) {
                                point = point.add(gAddQ);
                            } else {
                                point = point.add(g);
                            }
                        } else if (u2.testBit(tLength)) {
                            point = point.add(q);
                        }
                    }

                    // The signature is valid when the x coordinate, reduced modulo the order,
                    // equals R.
                    match = point.x.toBigInteger().mod(ecc.order).equals(_R);
                } else {
                    System.out.println("Point G or Q are null");
                }
            }

        } catch (NoSuchAlgorithmException _Ex) {
            // match stays false
        }

        if (match == false) {
            SafeLog.error(LicenseUtil.class.getSimpleName(), "signature verification failed");
            return false;
        } else {
            SafeLog.debug(LicenseUtil.class.getSimpleName(), "signature verified successfully");
            return true;
        }
    }
}

package com.lanretro.crypto.t8;

/**
 * Static conversions between integers and base 64 digits, plus block coding of byte arrays. Digits
 * map 0-25 to 'A'-'Z', 26-51 to 'a'-'z', 52-61 to '0'-'9', 62 to '+' and 63 to '/'. Decoding also
 * accepts '.' as 62. The constants cover the unsigned 32-bit range. 64^5 = 2^30 is too small and
 * 64^6 = 2^36 is too large, so six digits are needed and the leading one may be at most 3. MSB
 * holds 6n - 1 and MOD holds 2^(6n) - 1 for n digits, both capped at 32 bits. BaseDesc reads these
 * fields and methods by name, so renaming any of them breaks it.
 */
public class Base64 {

    /** The supported base. */
    public static final int   BASE = 64;

    /** The corresponding bits per digit value. */
    public static final double LOG2 = 6.0;

    /** The unsigned maximum number length in digits. */
    public static final int   UI32_MAX_LEN = 6;

    /** The MSD legal minimum value. */
    public static final int   MIN_MSD = 0;

    /** The MSD maximum value of a number of maximum length. */
    public static final int   MAX_MSD4MAX_LEN = 3;

    /** The most significant bit position for one to ten digits, limited to the unsigned 32-bit range. */
    public static final int[] MSB = {5, 11, 17, 23, 29, 31, 31, 31, 31, 31};

    /** The value masks for one to ten digits, limited to the unsigned 32-bit range. */
    public static final long[] MOD = {63L, 4095L, 262143L, 16777215L, 1073741823L, 4294967295L, 4294967295L,
            4294967295L, 4294967295L, 4294967295L};

    /** <tt>'~'</tt> */
    public static final char SPEC = '~';

    /** Not intended for instantiation.*/
    public Base64() {
        // Always throws, so no instance can exist; every member is reached statically.
        throw new UnsupportedOperationException(Base64.class.getSimpleName() + " doesn't support instantiation");
    }

    /**
     * Decodes Base64 bytes to binary bytes.
     * Each group of four digits yields three bytes, least significant byte first.
     * Decoding stops at the first padding byte ('=').
     *
     * @param arBas64  the array of Base64 bytes to decode
     * @return the decoded bytes
     * @throws IllegalArgumentException when the argument is null
     */
    public static byte[] b64dec(byte[] arBas64) {
        if (arBas64 == null) throw new IllegalArgumentException("src must not be null");
        // Find where the digits end and how many bytes they decode to.
        int ix = 0;
        int cch = 0, cB = 0;
        boolean fPad = false;
        while (ix < arBas64.length) {
            // Only the first '=' counts. If it sits at position 3 of a group, one digit is
            // missing. If it sits at position 2 and the next byte is also '=', two digits are
            // missing. Any other '=' just ends the digits, and the length falls back to the
            // unpadded rule below.
            if (arBas64[ix] == '=') {
                // Padding ends the digits.
                switch (ix & 0x03) {
                case 1: cch = ix; cB = 0; break;
                case 2: // Counts as padding only if the next byte is padding too.
                    if (ix < (arBas64.length - 1) && arBas64[ix+1] == '=') {
                        // Example: "ab==" gives ix = 2, so (4 * 3) / 4 - 2 = 1 byte.
                        cch = ix; cB = ((ix + 2) * 3) >>> 2; cB -= 2; fPad = true; break;
                    }
                    cch = ix; cB = 0; break;
                // Example: "abc=" gives ix = 3, so (4 * 3) / 4 - 1 = 2 bytes; "abcdefg=" gives 5.
                case 3: cch = ix; cB = ((ix + 1) * 3) >>> 2; cB -= 1; fPad = true; break;
                }
                break;
            }
            ix++;
        }
        // Example: 6 digits give (36 + 7) / 8 = 5 bytes, 7 digits give 6 and 1 digit gives 1.
        // Empty input returns an empty array.
        if (! fPad) {
            cch = ix; cB = (ix * 6) + 7; cB >>>= 3; // 6 bits per digit, rounded up to whole bytes.
        }
        byte[] aBin = new byte[cB];

        // Each four Base64 bytes are decoded to three binary bytes.
        int ichHex;
        int ichAr;
        // The first digit of a group is the most significant, and bytes are taken from the low
        // end. So the first output byte comes from the last digit plus two bits of the one before
        // it.
        for (ichHex=0, ichAr=0; ichHex<cch && ichAr<cB; ichHex += 4) {
            if (ichHex + 4 > cch) break; // Not enough in the buffer to continue.
            int iVal = btoi(arBas64, ichHex, 4);
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            iVal >>= 8;
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            iVal >>= 8;
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
        }

        // Do the remaining bytes (less than four).
        switch (cch - ichHex) {
        case 1:
            aBin[ichAr++] = (byte)(btoi(arBas64, ichHex, 1) & 0x000000ff);
            break;
        case 2:
            int iVal = btoi(arBas64, ichHex, 2);
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            if (! fPad) aBin[ichAr++] = (byte)((iVal >> 8) & 0x000000ff);
            break;
        case 3:
            iVal = btoi(arBas64, ichHex, 3);
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            iVal >>= 8;
            aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            if (! fPad) {
                iVal >>= 8;
                aBin[ichAr++] = (byte)(iVal & 0x000000ff);
            }
            break;
        }
        return aBin;
    }

    /**
     * Encodes binary bytes into Base64 format where the number of Base64
     * bytes returned is divisible by four, and at most two padding
     * bytes ('=') are possible.
     *
     * @param src the bytes to convert to Base64
     * @return the bytes, each representing a character from the Base64 character
     *         set, divisible by 4.
     */
    public static byte[] b64enc( byte[] src ) {
        if (src == null) throw new IllegalArgumentException("src must not be null");
        int cB = src.length;
        // Four Base64 bytes for every three input bytes, rounded up.
        int cch = ((cB + 2) / 3) << 2;
        // Example: 4 input bytes give ((4 + 2) / 3) * 4 = 8 digits; empty input gives an empty
        // array.
        byte[] aBas64 = new byte[cch];

        // Each three input bytes, least significant first, are encoded to four Base64 bytes.
        int ichB;
        int ichHex;
        for (ichB=0, ichHex=0; ichB<cB && ichHex<cch; ichHex += 4) {
            if (ichB + 3 > cB) break; // Not enough in the buffer to continue.
            int ichStart = ichB;
            ichB += 3;
            // Bytes are packed least significant first, which is the layout b64dec unpacks. The
            // first byte therefore lands in the last digits of the group, unlike the RFC 4648 bit
            // order.
            int bin = src[ichStart] & 0x00ff;
            bin += ((src[ichStart + 1] & 0x00ff) << 8);
            bin += ((src[ichStart + 2] & 0x00ff) << 16);
            itob(aBas64, ichHex, 4, bin);
        }

        // Do the remaining bytes (less than three).
        // Padding bytes represent partial data.
        switch (cB - ichB) {
        case 1: // One remaining byte gives two Base64 bytes and two padding bytes.
                itob(aBas64, ichHex, 2, (src[ichB] & 0x000000ff));
                if (ichHex + 2 < aBas64.length) aBas64[ichHex+2] = '=';
                if (ichHex + 3 < aBas64.length) aBas64[ichHex+3] = '=';
            break;
        case 2: // Two remaining bytes give three Base64 bytes and one padding byte.
                itob(aBas64, ichHex, 3, (src[ichB] & 0x000000ff) + ((src[ichB+1] & 0x000000ff) << 8));
                if (ichHex + 3 < aBas64.length) aBas64[ichHex+3] = '=';
            break;
        }
        return aBas64;
    }

    /**
     * Returns the base value of the supplied digits.
     * This method stops at the first invalid digit or
     * when the string ends.
     * @param sV  the string to convert
     * @return the immediate result of the conversion
     */
    public static int btoi(String sV) {
        // A null string throws NullPointerException here. An empty string gives 0, the same as
        // "A".
        return btoi(sV, 0, sV.length());
    }

    /** Returns the base value of the supplied digits.
     * @param sV  the string to convert
     * @param ib  the first position to process in the string
     * @param cch  the maximum number of characters to process
     * @return the immediate result of the conversion
     */
    public static int btoi(String sV, int ib, int cch) {
        // cch becomes the end index, then is clipped to the string length. A negative ib with a
        // positive count makes charAt throw.
        cch += ib;
        int iVal;
        int iVal64 = 0;
        int len = sV.length();
        if (len > cch) len = cch;
        for (; ib < len; ++ib) {
            char chV = sV.charAt(ib);
            // Any non-digit ends the value; the digits read so far are kept.
            if (chV < 0x2b) break;
            else if (chV < 0x41) {
                if (chV < 0x30) {
                    if (chV == 0x2b || chV == 0x2e) iVal = 62; // + | .
                    else if (chV == 0x2f) iVal = 63; // /
                    else break;
                }
                else if (chV <= 0x39) {
                    iVal = chV - 0x30; // 0-9 -> 52-61
                    iVal += 52;
                }
                else break;
            }
            else {
                iVal = chV - 0x41; // A-Z -> 0-25
                if (iVal > 25) {
                    // Lower-case letters follow six other characters.
                    iVal = iVal - 6;
                    // Values 20-25 here are the six characters between 'Z' and 'a', which are not
                    // digits.
                    if (iVal < 26) break;
                    if (iVal > 51) break;
                }
            }
            // Each digit shifts in six bits; example: "BA" gives 1 * 64 + 0 = 64. Past six digits,
            // or with a leading digit above 3, high bits fall off the int.
            iVal64 <<= 6;
            iVal64 += iVal;
        }
        return iVal64;
    }

    /** Returns the base value of the supplied digits.
     * @param aV  the array of characters to convert
     * @param ib  the first position to process in the array
     * @param cch  the maximum number of characters to process
     * @return the immediate result of the conversion
     */
    public static int btoi(byte[] aV, int ib, int cch) {
        // Bytes are signed, so values 0x80-0xff arrive negative and stop the scan at the first
        // test.
        cch += ib;
        int iVal, cV = aV.length;


        int iVal64 = 0;
        if (cV > cch) cV = cch;
        for (; ib < cV; ++ib) {
            int chV = aV[ib];
            if (chV < 0x2b) break;
            else if (chV < 0x41) {
                if (chV < 0x30) {
                    if (chV == 0x2b || chV == 0x2e) iVal = 62; // + | .
                    else if (chV == 0x2f) iVal = 63; // /
                    else break;
                }
                else if (chV <= 0x39) {
                    iVal = chV - 0x30; // 0-9 -> 52-61
                    iVal += 52;
                }
                else break;
            }
            else {
                iVal = chV - 0x41; // A-Z -> 0-25
                if (iVal > 25) {
                    // Lower-case letters follow six other characters.
                    iVal = iVal - 6;
                    if (iVal < 26) break;
                    if (iVal > 51) break;
                }
            }
            iVal64 <<= 6;
            iVal64 += iVal;
        }
        return iVal64;
    }

    /** Decodes up to sixteen Base64 bytes into three integers.
     * Each digit is shifted in from the top of the third integer,
     * moving the lower bits down into the second and first integers.
     *
     * @param aV  the source buffer to read from
     * @param ib  the byte array position to start (inclusive)
     * @param tuple  three integers receiving the result
     * @return the tuple
     * @throws RuntimeException if less than sixteen bytes are available in
     * the source buffer after the given offset
     */
    public static int[] btoi3(byte[] aV, int ib,
            int[] tuple) {
        // The check needs all sixteen bytes, even when a non-digit ends the read sooner.
        if (aV.length < ib + 16) throw new RuntimeException("insufficient buffer space: < 16");

        int cch = 0;
        // tuple needs at least three slots, and its old contents are discarded.
        tuple[0] = 0; tuple[1] = 0; tuple[2] = 0;
        for (; cch < 0x10; ++cch, ++ib) {
            int iVal;
            int chV = aV[ib];
            if (chV < 0x2b) break;
            else if (chV < 0x41) {
                if (chV < 0x30) {
                    if (chV == 0x2b || chV == 0x2e) iVal = 62; // + | .
                    else if (chV == 0x2f) iVal = 63; // /
                    else break;
                }
                else if (chV <= 0x39) {
                    iVal = chV - 0x30; // 0-9 -> 52-61
                    iVal += 52;
                }
                else break;
            }
            else {
                iVal = chV - 0x41; // A-Z -> 0-25
                if (iVal > 25) {
                    // Lower-case letters follow six other characters.
                    iVal = iVal - 6;
                    if (iVal < 26) break;
                    if (iVal > 51) break;
                }
            }
            // The three ints act as one 96-bit register shifted right by six, with each new digit
            // entering at the top of tuple[2]. After sixteen digits, the first digit sits in the
            // low six bits of tuple[0]. If fewer digits are read, the value stays aligned to the
            // top of tuple[2].
            tuple[0] = tuple[0] >>> 6 |
                (tuple[1] & 0x3f) << 26 ;
            tuple[1] = tuple[1] >>> 6 |
                (tuple[2]  & 0x3f) << 26 ;
            tuple[2] = iVal << 26       | tuple[2] >>> 6;
        }
        return tuple;
    }



    /** Performs the opposite action of {@link #btoi3(byte[], int, int[])}.
     *
     * @param aV  the destination buffer to write to
     * @param ib  the byte array destination starting position (inclusive)
     * @param i0  the first integer
     * @param i1  the second integer
     * @param i2  the third integer
     * @return the aV
     */
    public static byte[] i3tob(byte[] aV, int ib,
            int i0, int i1, int i2) {
        // Writes sixteen digits, or only as many as fit before the end of aV. Low digits come
        // first, so a short buffer loses the high ones. An ib at or past the end writes nothing.
        int len = aV.length < ib + 16 ? aV.length - ib : 16;
        for (int cch = 0; cch < len; ++cch, ++ib) {
            // Take the lowest six bits and shift the three integers down by one digit.
            byte bin = (byte)(i0 & 0x3f); i0 = i0 >>> 6 | (i1 & 0x3f) << 26;
            i1 = i1 >>> 6 | (i2 & 0x3f) << 26;
            i2 = i2 >>> 6;
            // bin stays within 0..0x7a, so the byte arithmetic cannot overflow. 62 always becomes
            // '+', never '.'.
            if(bin <= 25) bin += 0x41;
            else {
                bin -= 26;
                if (bin <= 25) bin += 0x61;
                else {
                    bin -= 26;
                    if (bin <= 9) bin += 0x30;
                    else {
                        bin -= 10;
                        if (bin == 0) bin = 0x2b;
                        else bin = 0x2f;
                    }
                }
            }
            aV[ib] = (byte) bin;
        }
        return aV;
    }

    /**
     * Returns a string representing the Base64 digits of <code>value</code>.
     *
     * @param value the number to convert
     * @return the String object containing the Base64 equivalent of
     *         <code>value</code>
     */
    public static String itob(int value) {
        StringBuffer sb = new StringBuffer(UI32_MAX_LEN);
        int chV;
        // The body runs at least once, so 0 gives "A"; otherwise no leading 'A' appears.
        do {
            chV = value & 0x0000003f;
            if (chV < 26) chV += 0x41;
            else if (chV < 52) {
                chV -= 26;
                chV += 0x61;
            }
            else if (chV < 62) {
                chV -= 52;
                chV += 0x30;
            }
            else if (chV == 62) chV = 0x2b;
            else chV = 0x2f;
            sb.insert(0, (char)chV);
            // Unsigned shift, so a negative value is read as unsigned; example: -1 gives "D/////".
            value >>>= 6;
        } while (value > 0);
        return sb.toString();
    }


    /** Converts the given long to base64 digits, right aligned in the given length.
     * @param dest  the destination byte array in which to write
     * @param ib  the starting index in the byte array in which to write
     * @param cch  the fixed number of digits to write
     * @param value  the numeric value to convert
     * @return the dest array
     */
    public static byte[] ltob(final byte[] dest, final int ib, final int cch, long value) {
        // Writes exactly cch digits ending at ib + cch - 1, with the lowest digit last. Bits above
        // cch digits are dropped, and unused leading digits are 'A'. Example: 64 in 3 digits gives
        // "ABA". The body runs before the count is tested, so a cch below 1 still writes one
        // digit.
        int left = cch - 1;
        int a = ib + left;
        do {
            int iVal = (int)(value & 0x0000003f);
            if (iVal < 0x1a) iVal += 0x41;
            else if (iVal < 0x34) {
                iVal -= 0x1a;
                iVal += 0x61;
            }
            else if (iVal < 0x3e) {
                iVal -= 0x34;
                iVal += 0x30;
            }
            else if (iVal == 0x3e) iVal = 0x2b;
            else iVal = 0x2f;
            dest[a--] = (byte)iVal;
            // Unsigned shift: once the 64 value bits are used up, the remaining digits are 'A',
            // even for a negative value.
            value >>>= 6;
        } while (left-- > 0);
        return dest;
    }

    /** Converts the given integer to base64 digits, right aligned in the given length.
     * @param dest  the destination byte array in which to write
     * @param ib  the starting index in the byte array in which to write
     * @param cch  the fixed number of digits to write
     * @param value  the numeric value to convert
     * @return the dest array
     */
    public static byte[] itob(final byte[] dest, final int ib, final int cch, int value) {
        // Same layout as ltob. Past six digits the leading ones are 'A'.
        int left = cch - 1;
        int a = ib + left;
        do {
            int iVal = value & 0x0000003f;
            if (iVal < 0x1a) iVal += 0x41;
            else if (iVal < 0x34) {
                iVal -= 0x1a;
                iVal += 0x61;
            }
            else if (iVal < 0x3e) {
                iVal -= 0x34;
                iVal += 0x30;
            }
            else if (iVal == 0x3e) iVal = 0x2b;
            else iVal = 0x2f;
            dest[a--] = (byte)iVal;
            value >>>= 6;
        } while (left-- > 0);
        return dest;
    }

    /**
     * Checks whether the given character is a Base64 digit.
     * @param chV  the integral character literal
     * @return a false value if the character is not in the character
     *         set of Base64 digits
     */
    public static boolean chk(int chV) {
        // Accepts '.' to match btoi, though no encoder in this class emits it.
        return
        (chV >= 0x41 && chV <= 0x5a) ||
        (chV >= 0x61 && chV <= 0x7a) ||
        (chV >= 0x30 && chV <= 0x39) ||
               chV == 0x2b || chV == 0x2e || chV == 0x2f;
    }

    /** Return the character that represents the least significant digit in the given value.
     * @param iVal  the value of the digits
     * @return the character representing the least significant digit.
     */
    public static char lsd(int iVal) {
        // Only the low six bits count, so 64 gives 'A' and 65 gives 'B'.
        iVal = iVal & 0x0000003f;
        if (iVal < 0x1a) iVal += 0x41;
        else if (iVal < 0x34) iVal = iVal - 0x1a + 0x61;
        else if (iVal < 0x3e) iVal = iVal - 0x34 + 0x30;
        else if (iVal == 0x3e) iVal = 0x2b;
        else iVal = 0x2f;
        return (char)iVal;
    }
}

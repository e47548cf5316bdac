package com.lanretro.crypto.t8;

/**
 * This class provides methods used to convert primitive data types to Base-N digit representations such as
 * Hexadecimal. Additionally, this provides methods to convert these "Base-N" digits to primitive data types.
 * 
 * @see Base10
 * @see Base16
 * @see Base34
 * @see Base64
 */
public class Base_n {
   /** Not intended for instantiation.*/
   public Base_n() {
      // Always throws; every member is static.
      throw new UnsupportedOperationException(Base_n.class.getSimpleName() + " doesn't support instantiation");
   }

   /** Length of a Hexadecimal string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_HEX_LEN = 8;

   /** Length of a Decimal string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_DEC_LEN = 10;

   /** Length of a Decimal string that could represent an unsigned 64-bit value. */
   public static final int UI64_MAX_DEC_LEN = 20;

   /** Length of a Decimal string that could represent an int. */
   public static final int UI32_MAX_NUM_LEN = 10;

   /** Length of a Decimal string that could represent a long. */
   public static final int UI64_MAX_NUM_LEN = 20;

   /** Length of a base 26 string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_CAP_LEN = 7;

   /** Length of a base 64 string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_B64_LEN = Base64.UI32_MAX_LEN;

   /** Length of a base 24 string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_B24_LEN = 7;

   /** Length of a base 34 string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_B34_LEN = 7;

   /** Length of a base 36 string that could represent an unsigned 32-bit value. */
   public static final int UI32_MAX_B36_LEN = 7;

   /**
    * Converts the given long to base 64 digits.
    * 
    * @param aVal the destination byte array in which to write
    * @param ib the starting index in the byte array in which to write
    * @param cch the fixed number of digits to write
    * @param lValue the numeric value to convert
    * @return the destination array
    */
   public static byte[] ltob64(byte[] aVal, int ib, int cch, long lValue) {
      // Always writes cch digits, ending at ib + cch - 1. Bits above them are dropped, and unused
      // leading digits become 'A'.
      return Base64.ltob(aVal, ib, cch, lValue);
   }

   /**
    * Decodes up to sixteen Base64 bytes into three integers.
    * 
    * @param aVal the source buffer
    * @param ib the first position in the buffer
    * @param tuple the array to receive the value
    * @return the tuple
    */
   public static int[] b64toi3(byte[] aVal, int ib, final int[] tuple) {
      // aVal must hold sixteen bytes from ib, even if a non-digit ends the read sooner, or a
      // RuntimeException is thrown. tuple needs three slots and is overwritten.
      return Base64.btoi3(aVal, ib, tuple);
   }

   /**
    * Encodes three integers into up to sixteen Base64 bytes.
    * 
    * @param aVal the destination buffer
    * @param ib the first position in the buffer
    * @param iHi the first integer
    * @param iMid the second integer
    * @param iLo the third integer
    * @return the destination buffer
    */
   public static byte[] i3tob64(byte[] aVal, int ib, int iHi, int iMid, int iLo) {
      // iHi is passed as i0, whose low six bits become the first digit written; iLo supplies the
      // last digits. Writing stops at the end of aVal.
      return Base64.i3tob(aVal, ib, iHi, iMid, iLo);
   }

   /**
    * Converts the given long to decimal digits.
    * 
    * @param aVal the destination byte array in which to write
    * @param ib the starting index in the byte array in which to write
    * @param cch the fixed number of digits to write
    * @param lValue the numeric value to convert
    * @return the destination array
    */
   public static byte[] ltodec(byte[] aVal, int ib, int cch, long lValue) {
      return Base10.ltob(aVal, ib, cch, lValue);
   }

   /**
    * Converts the given base 64 digits to an integer.
    * 
    * @param s the string to convert
    * @param ib the first position to convert
    * @param cch the maximum number of characters to convert
    * @return the converted value
    */
   public static int b64toi(String s, int ib, int cch) {
      // Stops at the first non-digit or after cch characters. More than six digits overflow the
      // int.
      return Base64.btoi(s, ib, cch);
   }

   /**
    * Converts a string of base 64 digits to an integer.
    * 
    * @param src the string to convert
    * @return the converted value
    */
   public static int b64toi(String src) {
      // Scans the whole string; a null src throws NullPointerException at src.length().
      return Base64.btoi(src, 0, src.length());
   }

   /**
    * Converts a string of base 24 digits to an integer.
    * 
    * @param src the string to convert
    * @return the converted value
    */
   public static int b24toi( String src ) {
      // A null src throws NullPointerException before Base24 is called.
      return Base24.btoi(src, 0, src.length());
   }

   /**
    * Converts a string of base 34 digits to an integer.
    * 
    * @param src the string to convert
    * @return the converted value
    */
   public static int b34toi( String src ) {
      // A null src throws NullPointerException before Base34 is called.
      return Base34.btoi(src, 0, src.length());
   }

   /**
    * Converts base 34 digits of a string to an integer.
    * 
    * @param s the string to convert
    * @param ib the first position to convert
    * @param cch the maximum number of characters to convert
    * @return the result of the conversion
   */
    public static int b34toi( String s, int ib, int cch ) {
        return Base34.btoi(s, ib, cch);
    }


   /**
    * Converts base 24 digits of a string to an integer.
    * 
    * @param s the string to convert
    * @param ib the first position to convert
    * @param cch the maximum number of characters to convert
    * @return the result of the conversion
   */
    public static int b24toi( String s, int ib, int cch ) {
        return Base24.btoi(s, ib, cch);
    }

    /**
     * Converts a string of base 36 digits to an integer.
     * 
     * @param src the string to convert
     * @return the result of the conversion
     */
    public static int b36toi( String src ) {
        // A null src throws NullPointerException before Base36 is called.
        return Base36.btoi(src, 0, src.length());
    }

    /**
     * Converts base 36 digits of a string to an integer.
     * 
     * @param s the string to convert
     * @param ib the first position to convert
     * @param cch the maximum number of characters to convert
     * @return the result of the conversion
     */
    public static int b36toi( String s, int ib, int cch ) {
        return Base36.btoi(s, ib, cch);
    }

    /**
     * Converts a string of base 26 digits to an integer.
     * 
     * @param src the string to convert
     * @return the result of the conversion
     * @see com.lanretro.crypto.t8.Base_n#b36toi(String)
     */
    public static int captoi( String src ) {
        // A null src throws NullPointerException before Base26 is called.
        return Base26.btoi(src, 0, src.length());
    }

    /**
     * Converts a string of hexadecimal digits to an integer.
     * 
     * @param src the string to convert
     * @return the result of the conversion
     * @see #hextoi(String, int, int)
     */
    public static int hextoi( String src ) {
        // A null src throws NullPointerException before Base16 is called.
        return Base16.btoi(src, 0, src.length());
    }

    /**
     * Converts base 26 digits of a string to an integer.
     * Neither index nor length are validated.
     * 
     * @param s the string to convert
     * @param ib the first position to convert
     * @param cch the maximum number of characters to convert
     * @return the result of the conversion
    */
    public static int captoi( String s, int ib, int cch ) {
        return Base26.btoi(s, ib, cch);
    }

    /**
     * Converts hexadecimal digits of a string to an integer.
     * There is no check for ranges of the indices.
     * 
     * @param s the string to convert
     * @param ib the first position to convert
     * @param cch the maximum number of characters to convert
     * @return the result of the conversion
    */
    public static int hextoi( String s, int ib, int cch ) {
        return Base16.btoi(s, ib, cch);
    }

    /**
     * Converts decimal digits of a string to an integer.
     * 
     * @param s the string to convert
     * @param ib the first position to convert
     * @param cch the maximum number of characters to convert
     * @return the result of the conversion
    */
    public static int dectoi( String s, int ib, int cch ) {
        return Base10.btoi(s, ib, cch);
    }



    /**
     * Converts a byte array representing base 24 values to an integer.
     * 
     * @param aVal the byte array to convert
     * @param ib the first position to convert
     * @param cch the maximum number of characters to convert
     * @return the result of the conversion
    */
    public static int b24toi( byte[] aVal, int ib, int cch) {
        return Base24.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 34 values to an integer. The conversion between bytes and integers
     * mirrors the conversion performed by {@link #b34toi(String, int, int)}. Neither index nor length are
     * validated for correctness.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int b34toi( byte[] aVal, int ib, int cch ) {
        return Base34.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 64 values to an integer.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int b64toi( byte[] aVal, int ib, int cch ) {
        // Bytes 0x80 and above are negative in Java, so they end the value.
        return Base64.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 36 values to an integer. Neither index nor
     * length are validated for correctness.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int b36toi( byte[] aVal, int ib, int cch ) {
        return Base36.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 26 values to an integer. Neither index nor
     * length are validated for correctness.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int captoi( byte[] aVal, int ib, int cch ) {
        return Base26.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 16 values to an integer. Neither index nor
     * length are validated for correctness.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int hextoi( byte[] aVal, int ib, int cch ) {
        return Base16.btoi(aVal, ib, cch);
    }

    /**
     * Converts a byte array representing base 10 values to an integer. The conversion between bytes and
     * integers mirrors the conversion performed by {@link #dectoi(String, int, int)}. Neither index nor
     * length are validated for correctness.
     * 
     * @param aVal
     * A byte array to convert into an integer
     * @param ib
     * The position of the byte array to start at
     * @param cch
     * The maximum number of characters to convert
     * @return The result of the conversion
     */
    public static int dectoi( byte[] aVal, int ib, int cch ) {
        return Base10.btoi(aVal, ib, cch);
    }

    /**
     * Converts the given decimal string to an integer.
     * 
     * @param sNum the string to convert
     * @return the result of the conversion
     */
    public static int dectoi( String sNum ) {
        // A null sNum throws NullPointerException before Base10 is called.
        return Base10.btoi(sNum, 0, sNum.length());
    }

    public static String itodec( int value ) {
        return Base10.itob( value );
    }

    public static String itohex( final int value) {
        return Base16.itob(value);
    }

    /**
     * Converts the given integer to decimal digits.
     * @param aVal the destination buffer to write
     * @param ibAr the byte array index to start
     * @param cchAr the fixed number of digits to write
     * @param iValue the numeric value to convert
     * @return the destination buffer
     */
    public static byte[] itodec( byte[] aVal,
        int ibAr, int cchAr, int iValue ) {
        return Base10.itob( aVal, ibAr, cchAr, iValue );
    }


    /**
     * Converts the given integer to a base 34 string.
     * 
     * @param iValue the integer to convert
     * @return the base 34 digits
     */
    public static String itob34( final int iValue ) {
        return Base34.itob(iValue);
    }


    /**
     * Converts the given integer to base 34 digits.
     * 
     * @param aVal the destination byte array
     * @param ib the first position in the byte array to write
     * @param cch the fixed number of digits to write
     * @param iValue the value to convert
     * @return the destination array
     */
    public static byte[] itob34(byte[] aVal,
        int ib, int cch, int iValue ) {
        return Base34.itob(aVal, ib, cch, iValue);
    }

    /**
     * Converts the given integer into a <tt>String</tt> with a base of 64.
     * @param iValue the integer to convert
     * @return the base 64 digits
     */
    public static String itob64( final int iValue ) {
        // Uses the fewest digits, with no padding: 0 gives "A", and -1 is read as unsigned and
        // gives "D/////".
        return Base64.itob(iValue);
    }

    public static byte[] itob64( byte[] aVal,
        int ib, int cch, int iValue ) {
        // Writes exactly cch digits, right aligned. The value is shifted unsigned, so six digits
        // hold any int in full.
        return Base64.itob(aVal, ib, cch, iValue );
    }

    /** Converts an integer to hexadecimal digits. */
    public static byte[] itohex(final byte[] dest, final int ib, final int cch, final int value) {
        return Base16.itob(dest, ib, cch, value);
    }

    /** Converts an integer to base 26 digits. */
    public static byte[] itocap(final byte[] dest, final int ib, final int cch, final int value) {
        return Base26.itob(dest, ib, cch, value);
    }

    /**
     * Converts the given integer into a <tt>String</tt> with a base of 26. 
     * @param value the integer to convert
     * @return the base 26 digits
     */
    public static String itocap( final int value) {
        return Base26.itob(value);
    }

    /** Converts the given integer to a base 24 String.
     * @param cch the integer to convert
     * @return the base 24 digits
     */
    public static String itob24( final int cch ) {
        return Base24.itob(cch);
    }

    /** Converts the given integer to base 24 digits.
     * @param dest the byte[] in which the digits should be written
     * @param ib the first byte index
     * @param cch the fixed number of digits to write
     * @param value the integer to convert
     * @return the destination array
     */
    public static byte[] itob24( byte[] dest, int ib, int cch, int value) {
        return Base24.itob(dest, ib, cch, value);
    }

    /**
     * Converts the given integer into a <tt>String</tt> with a base of 36.
     * @param value the integer to convert
     * @return the base 36 digits
     */
    public static String itob36( final int value) {
        return Base36.itob(value);
    }

    /**
     * Converts the given integer to base 36 digits.
     * 
     * @param dest the destination byte[] in which the digits should be written
     * @param ib the first byte index
     * @param cch the fixed number of digits to write
     * @param value the integer to convert
     * @return the byte[] for convenience
     */
    public static byte[] itob36( byte[] dest, int ib, int cch, int value) {
        return Base36.itob(dest, ib, cch, value);
    }

}

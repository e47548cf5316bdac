package com.lanretro.crypto.t8;

import java.lang.reflect.Method;

/**
 * Holds one base's constants and its static conversion methods, read by reflection, so code can
 * choose a base at run time from its special character.
 */
public class BaseDesc {

    /**
     * Equals the number of descriptors below; ord runs from 0 to NUM_BASES - 1.
     */
    public static final int NUM_BASES = 7;
    public static final BaseDesc _10;
    public static final BaseDesc _16;
    public static final BaseDesc _24;
    public static final BaseDesc _26;
    public static final BaseDesc _34;
    public static final BaseDesc _36;
    public static final BaseDesc _64;

    static {
        // If a class, field or method is missing, the constructor throws RuntimeException. Class
        // initialisation then fails with ExceptionInInitializerError on first use of BaseDesc.
        _10 = new BaseDesc(0, 10);
        _16 = new BaseDesc(1, 16);
        _24 = new BaseDesc(2, 24);
        _26 = new BaseDesc(3, 26);
        _34 = new BaseDesc(4, 34);
        _36 = new BaseDesc(5, 36);
        _64 = new BaseDesc(6, 64);
    }

    public int     base;
    public char    spec;
    public double  log2;
    public int     maxLen;
    public int minMSD;
    public int maxMSD4MaxLen;
    public int[] msb;
    public long[] mod;
    public Class baseClass;
    public Method btoiBytesMethod;
    public Method btoiStringMethod;
    public Method chkMethod;
    public Method itobBytesMethod;
    public Method itobMethod;
    public Method lsdMethod;
    public int ord;

    /** Reads the constants and methods of the class <tt>Base</tt><i>base</i> by reflection. */
    public BaseDesc(final int ord, final int base) {
        final String msgNoSuchMethodException = "_" + base + ".init(...): ";
        try {
            this.ord = ord;
            // The name is built from the base number, so each class must sit in this package under
            // exactly that name.
            baseClass = Class.forName("com.lanretro.crypto.t8.Base" + base);
            // get(null) reads static fields, and a field of another type throws
            // IllegalArgumentException, which is not caught below.
            this.spec = baseClass.getDeclaredField("SPEC").getChar(null);
            this.base = baseClass.getDeclaredField("BASE").getInt(null);
            this.log2 = baseClass.getDeclaredField("LOG2").getDouble(null);
            this.maxLen = baseClass.getDeclaredField("UI32_MAX_LEN").getInt(null);
            this.minMSD = baseClass.getDeclaredField("MIN_MSD").getInt(null);
            this.maxMSD4MaxLen = baseClass.getDeclaredField("MAX_MSD4MAX_LEN").getInt(null);
            this.msb = (int[])baseClass.getDeclaredField("MSB").get(null);
            this.mod = (long[])baseClass.getDeclaredField("MOD").get(null);
            // Parameter types must match exactly, and getDeclaredMethod does not search
            // superclasses.
            this.chkMethod = baseClass.getDeclaredMethod("chk", new Class[]{int.class});
            this.btoiStringMethod = baseClass.getDeclaredMethod("btoi",
                    new Class[] {String.class, int.class, int.class});
            this.btoiBytesMethod = baseClass.getDeclaredMethod("btoi",
                    new Class[] {byte[].class, int.class, int.class});
            this.itobMethod = baseClass.getDeclaredMethod("itob", new Class[] {int.class});
            this.itobBytesMethod = baseClass.getDeclaredMethod("itob",
                    new Class[] {byte[].class, int.class, int.class, int.class});
            this.lsdMethod = baseClass.getDeclaredMethod("lsd", new Class[] {int.class});
        } catch (final NoSuchMethodException e) {
            // Each failure keeps only the exception's class name and message; the cause is not
            // chained.
            throw new RuntimeException(msgNoSuchMethodException + e.getClass().getName() + ": " + e.getMessage());
        } catch (final NoSuchFieldException e) {
            throw new RuntimeException(msgNoSuchMethodException + e.getClass().getName() + ": " + e.getMessage());
        } catch (final IllegalAccessException e) {
            throw new RuntimeException(msgNoSuchMethodException + e.getClass().getName() + ": " + e.getMessage());
        } catch (final ClassNotFoundException e) {
            throw new RuntimeException(msgNoSuchMethodException + e.getClass().getName() + ": " + e.getMessage());
        }
    }

    /** Returns the descriptor selected by the given special character, or null if there is none. */
    public static BaseDesc getBaseDesc( final int spec ) {
        // '~' matches Base64.SPEC. Any other character gives null, which callers must check.
        switch (spec) {
            case '#': return BaseDesc._10;
            case '$': return BaseDesc._34;
            case '%': return BaseDesc._16;
            case '&': return BaseDesc._24;
            case '@': return BaseDesc._26;
            case '^': return BaseDesc._36;
            case '~': return BaseDesc._64;
            default: break;
        }
        return null;
    }

    /** Invokes the given method, packaging the invocation exceptions. */
    public final Object invokeMethod(final Method method,
        final Object[] aParam) {
        try {
            // The receiver is null, so every reflected method must be static.
            return method.invoke(null, aParam);
        }  catch (Exception e) {
            // The cause is not chained, and only e.getMessage() survives. For an exception thrown
            // inside the method, that message can be null.
            throw new RuntimeException(method.getDeclaringClass().getName() + "."
                + method.getName() + ": " + e.getMessage());
        }
    }

    /**
     * Converts the whole string; a null sVal throws NullPointerException before the call.
     */
    public int btoi( String sVal) {
        return ((Integer)invokeMethod(btoiStringMethod,
                new Object[] {sVal, Integer.valueOf(0),
                    Integer.valueOf(sVal.length())
                })).intValue();
    }

    /**
     * cch is the character to test.
     */
    public boolean chk( int cch ) {
        return ((Boolean)invokeMethod(chkMethod,
                new Object[] {Integer.valueOf(cch)})).booleanValue();
    }

    public int getBase( ) {
       return base;
    }

    /**Returns the bits in the given number of digits. */
    public int getBits( int digits ) { return (int)(log2 * digits); }

    /** Return the bits per digit value corresponding to the base. */
    public double getLog2( ) { return log2; }

    /**
     * index is the digit count minus one; for base 64, index 4 gives bit 29.
     */
    public int getMSB( int index) {
        return msb[index];
    }

    /** The maximum length of an unsigned number in digits. */
    public int getMaxLen( ) {
       return maxLen;
    }

    public int getMaxMSD4MaxLen( ) {
        return maxMSD4MaxLen;
     }

    public int getMinMSD( ) {
       return minMSD;
    }

    /**
     * Mask for index + 1 digits; for base 64, getMod(4) is 2^30 - 1.
     */
    public long getMod( int index) {
       return mod[index];
    }

    public int getOrd() { return ord; }

    public char getSpec( ) {
       return spec;
    }

    /**
     * The argument is the value to convert, boxed before the call.
     */
    public String itob( final int cch) {
        return (String)invokeMethod(itobMethod, new Object[] {cch});
    }

    /**
     * digits is the value whose lowest digit is returned.
     */
    public char lsd( int digits ) {
        return ((Character)invokeMethod(lsdMethod, new Object[] {Integer.valueOf(digits)})).charValue();
    }

    
    /** Returns the value of the supplied digits in this base.
     * @param aV  the string to convert
     * @param ib  the first position to process in the string
     * @param cch  the maximum number of characters to process
     * @return the immediate result of the conversion
     */
    public int btoi(final String aV,
            final int ib, final int cch) {
        return ((Integer)invokeMethod(btoiStringMethod,
                new Object[] {aV, Integer.valueOf(ib), Integer.valueOf(cch)})).intValue();
    }


    /** Converts the given integer to digits of this base.
     * @param aVal  the destination byte array in which to write
     * @param ich  the starting index in the byte array in which to write
     * @param cb  the fixed number of digits to write
     * @param cch  the numeric value to convert
     * @return the destination array
     */
    public byte[] itob( byte[] aVal, int ich, int cb, int cch ) {
        // Arguments pass through in order: destination, start index, digit count, value.
        return (byte[])invokeMethod(itobBytesMethod, new Object[] {
            aVal, Integer.valueOf(ich), Integer.valueOf(cb), Integer.valueOf(cch)});
    }

    /** Returns the value of the supplied digits in this base.
     * @param ab  the array of characters to convert
     * @param ich  the first position to process in the array
     * @param cch  the maximum number of characters to process
     * @return the immediate result of the conversion
     */
    public int btoi(byte[] ab, int ich, int cch) {
        return ((Integer)invokeMethod(btoiBytesMethod, new Object[] {
                ab, Integer.valueOf(ich), Integer.valueOf(cch)})).intValue();
    }
}

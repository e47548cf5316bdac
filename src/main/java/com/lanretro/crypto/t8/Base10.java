package com.lanretro.crypto.t8;

/**
 * Decimal codec for unsigned 32-bit values; every int is read as unsigned, so -1 stands for
 * 4294967295.
 */
public class Base10 {
	public final static char SPEC = '#';
	public final static int MIN_MSD = 1;
	public final static int BASE = 10;
	public final static double LOG2 = 3.32192809488;
	/**
	 * 2^32-1 = 4294967295 needs 10 digits; 2^64-1 needs 20.
	 */
	public final static int UI32_MAX_LEN = 10;
	public final static int UI64_MAX_LEN = 20;
	public final static int MAX_MSD4MAX_LEN = 3;

	//Highest set bit of the matching MOD entry
	public final static int[] MSB = {
		3,
		6,
		9,
		13,
		16,
		19,
		23,
		26,
		29,
		31
	};

	/**
	 * Entry k-1 is the largest k-digit value; the last is capped at 2^32-1 because 10^10-1 does
	 * not fit 32 bits.
	 */
	public final static long[] MOD = {
		9L,             // base10: 10^1 -1
		99L,            // base10: 10^2 -1
		999L,           // base10: 10^3 -1
		9999L,          // base10: 10^4 -1
		99999L,         // base10: 10^5 -1
		999999L,        // base10: 10^6 -1
		9999999L,       // base10: 10^7 -1
		99999999L,      // base10: 10^8 -1
		999999999L,     // base10: 10^9 -1
		4294967295L     // 2^32 -1
	};

    /**
     * Static helpers only; construction always throws.
     */
    public Base10() {
        throw new UnsupportedOperationException("Base10 doesn't support instantiation");
    }

	//Convert b10 char to int (stops at the first invalid b10 char)
    public static int btoi(String b10) {
        return btoi(b10, 0, b10.length());
    }

	//Convert int to b10 String
	public static String itob(int UI32) {
        StringBuffer b10 = new StringBuffer(BASE);
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        // UI32 - lastq*10 (2+8); on negative input the subtraction wraps modulo 2^32, so -1
	        // still yields the digit 5.
	        int digit = UI32 - (lastq << 1) - (lastq << 3);
    	    b10.insert(0, (char)(digit+48));
	        UI32 = lastq;
        	lastq /= BASE;
    	} while (UI32 > 0);
        return b10.toString();
	}

	//Pull least signifcant digit from int and return the b10 char representation
    public static char lsd(int UI32) {
        long r = ((long)UI32)&0x0FFFFFFFFL;
        long mod = r%BASE;
        return (char)(mod+48L);
    }

	//Convert b10 char to int (beginOffset, maxLength)
    public static int btoi(String b10, int off, int len) {
        int max = b10.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	// char arithmetic is unsigned, so chars below '0' wrap high and fail the <= 9 test. An
        	// empty range returns 0.
        	char x = (char)(b10.charAt(i)-48);
        	if (x >=0 && x <= 9) {
        		// result*10 + x; overflow wraps, so "4294967295" returns -1, the bit pattern itob
        		// prints back.
        		result <<= 1;
        		result += ((result<<2) + x);
        	}else {
        		break;
        	}
        }
        return result;
    }
    
	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b10, int off, int len) {
        int max = b10.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	int x = b10[i]-48;
        	if (x >=0 && x <= 9) {
        		result <<= 1;
        		result += ((result<<2) + x);
        	}else {
        		break;
        	}
        }
        return result;
    }

	//Convert int to b10 byte[]
	public static byte[] itob(byte[] b10, int off, int width, int UI32) {
   		int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        // Always writes exactly width digits ending at off+width-1: leading places get '0', digits
        // beyond width are dropped.
        int wm = width-1;
        do{
	        int digit = UI32 - (lastq << 1) - (lastq << 3);
    	    b10[off+wm--] = (byte)(digit+48);
    	    UI32 = lastq;
	        lastq /= BASE;
    	} while (wm >= 0);
        return b10;
	}

	//Convert long to b10 byte[]: exactly cch digits ending at ib+cch-1, leading places '0'
	public static byte[] ltob(byte[] dest, int ib, int cch, long value) {
		int a = ib + cch - 1;
		do {
			dest[a--] = (byte)('0' + Long.remainderUnsigned(value, BASE));
			value = Long.divideUnsigned(value, BASE);
		} while (a >= ib);
		return dest;
	}

    public static boolean chk(int c) {return c>='0'&&c<='9';}
    
}

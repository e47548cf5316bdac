package com.lanretro.crypto.t8;

/**
 * Letters A..Z carry values 0..25, so 'A' is zero and 26 prints "BA"; lowercase is not accepted.
 */
public class Base26 {
	public final static char SPEC = '@';
	public final static int MIN_MSD = 0;

	public final static int BASE = 26;
	public final static double LOG2 = 4.70043971814;
	/**
	 * 26^6 = 308915776 < 2^32 <= 26^7.
	 */
	public final static int UI32_MAX_LEN = 7;
	public final static int MAX_MSD4MAX_LEN = 12;

	//Highest set bit of the matching MOD entry
	public final static int[] MSB = {
		4,
		9,
	    14,
		18,
		23,
		28,
		31,
		31,
		31,
		31
	};

	/**
	 * Capped at 2^32-1 from index 6, since 26^7-1 exceeds 32 bits.
	 */
	public final static long[] MOD = {
		25L,             // base26: 26^1 -1
	    675L,            // base26: 26^2 -1
		17575L,          // base26: 26^3 -1
		456975L,         // base26: 26^4 -1
		11881375L,       // base26: 26^5 -1
		308915775L,      // base26: 26^6 -1
		4294967295L,     // 2^32 -1
		4294967295L,     // 2^32 -1
		4294967295L,     // 2^32 -1
		4294967295L      // 2^32 -1
	};

    public Base26() {
        throw new UnsupportedOperationException("Base26 doesn't support instantiation");
    }

	//Convert b26 char to int (stops at the first invalid b26 char)
    public static int btoi(String b26) {
        return btoi(b26, 0, b26.length());
    }

	//Convert int to b26 String
	public static String itob(int UI32) {
        StringBuffer b26 = new StringBuffer(UI32_MAX_LEN);
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        // UI32 - lastq*26 (2+8+16); wraps correctly for negative input.
	        int digit = UI32 - (lastq << 1) - (lastq << 3) - (lastq << 4);
    	    b26.insert(0, (char)(digit+65));
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (UI32 > 0);
        return b26.toString();
	}

	//Pull least signifcant digit from int and return the b26 char representation
    public static char lsd(int UI32) {
        long r = ((long)UI32)&0x0FFFFFFFFL;
        long mod = r%BASE;
        return (char)(mod+65L);
    }

	//Convert b26 char to int (beginOffset, maxLength)
    public static int btoi(String b26, int off, int len) {
        int max = b26.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	// Unsigned char: chars below 'A' wrap high and fail the <= 25 test.
        	char x = (char)(b26.charAt(i)-65);
        	if (x >=0 && x <= 25) {
        		// result*26 + x; overflow wraps modulo 2^32.
        		result <<= 1;
        		result += ((result<<2) + (result<<3) + x);
        	}else {
        		break;
        	}
        }
        return result;
    }

	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b26, int off, int len) {
        int max = b26.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	int x = b26[i]-65;
        	if (x >=0 && x <= 25) {
        		result <<= 1;
        		result += ((result<<2) + (result<<3) + x);
        	}else {
        		break;
        	}
        }
        return result;
    }

	//Convert int to b26 byte[]
	public static byte[] itob(byte[] b26, int off, int width, int UI32) {
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        // Exactly width digits ending at off+width-1, left-padded with 'A'; higher digits are
        // dropped.
        int wm = width-1;
    	do{
	        int digit = UI32 - (lastq << 1) - (lastq << 3) - (lastq << 4);
    	    b26[off+wm--] = (byte)(digit+65);
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (wm >= 0);
        return b26;
	}

    public static boolean chk(int c) {return c>='A'&&c<='Z';}
}

/*
 * Converts unsigned 32-bit values to and from base-36 text, using '0'-'9' then 'A'-'Z' for digit
 * values 0 to 35, in String or byte-array form. The writers take the first quotient from the value
 * masked to 64 bits, so negative ints print as their unsigned value, and then peel one digit per
 * division by 36. The parsers add digits left to right and stop at the first character outside the
 * alphabet.
 */
package com.lanretro.crypto.t8;

public class Base36 {
	public final static char SPEC = '^';
	public final static int MIN_MSD = 0;

	public final static int BASE = 36;
	public final static double LOG2 = 5.16992500145;
	public final static int UI32_MAX_LEN = 7;
	public final static int MAX_MSD4MAX_LEN = 0;

	//Highest set bit of the matching MOD entry
	public final static int[] MSB = {
		5,
		10,
	    15,
		20,
		25,
		31,
		31,
		31,
		31,
		31
	};

	/**
	 * Entry k is 36^(k+1)-1, the largest value k+1 digits hold, capped at 2^32-1 once six digits
	 * already exceed it.
	 */
	public final static long[] MOD = {
		35L, 1295L, 46655L, 1679615L, 60466175L, 2176782335L, 4294967295L, 4294967295L, 4294967295L, 4294967295L
	};

    public Base36() {
        throw new UnsupportedOperationException("Base36 doesn't support instantiation");
    }

	//Convert b36 char to int (stops at the first invalid b36 char)
    public static int btoi(String b36) {
        return btoi(b36, 0, b36.length());
    }

	//Convert int to b36 String
	public static String itob(int UI32) {
        StringBuffer b36 = new StringBuffer(UI32_MAX_LEN);
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        // lastq<<2 plus lastq<<5 is lastq*36, so this is the remainder plus '0', exact even
	        // for a negative UI32 because int arithmetic wraps. Example: 36 gives remainder 0
	        // ('0'), then 1 ('1'), so "10".
	        int digit = UI32 - (lastq << 2) - (lastq << 5) + 48;
    	    // Values 10 to 35 skip the seven characters between '9' and 'A', so 10 becomes 'A' and
    	    // 35 becomes 'Z'.
    	    if ((digit)>57)
        		digit+=7;
    	    b36.insert(0, (char)(digit));
	        // From here UI32 holds an unsigned quotient below 2^31, so the signed test ends the
	        // loop once every digit is out; 0 still yields "0".
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (UI32 > 0);
        return b36.toString();
	}

	//Pull least signifcant digit from int and return the b36 char representation
    public static char lsd(int UI32) {
        long r = ((long)UI32)&0x0FFFFFFFFL;
        long mod = r%BASE;
        int digit = (int)(mod + 48);
    	if ((digit)>57)
        		digit+=7;
        return (char)digit;
    }

	//Convert b36 char to int (beginOffset, maxLength)
    public static int btoi(String b36, int off, int len) {
        int max = b36.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	// char subtraction is unsigned, so characters below '0' wrap to large values and reach
        	// the break; only 'A' to 'Z' (x 17 to 42) pass the second test, and lowercase letters
        	// do not.
        	char x = (char)(b36.charAt(i)-48);
        	if (x >=0 && x <= 9) {
        		// result*36 + x; overflow wraps modulo 2^32.
        		result <<= 2;
        		result += ((result<<3) + x);
        	}else if (x >= 17 && x-7 <=35 ) {
	        	x-=7;
        		result <<= 2;
        		result += ((result<<3) + x);
        	}else{
        		break;
        	}

        }
        return result;
	}

	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b36, int off, int len) {
        int max = b36.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	// A byte below '0', including a negative byte, gives a negative x and stops the parse.
        	int x = b36[i]-48;
        	if (x >=0 && x <= 9) {
        		result <<= 2;
        		result += ((result<<3) + x);
        	}else if (x >= 17 && x-7 <=35 ) {
	        	x-=7;
        		result <<= 2;
        		result += ((result<<3) + x);
        	}else{
        		break;
        	}
    	}
        return result;
	}

	//Convert int to b36 byte[]
	public static byte[] itob(byte[] b36, int off, int width, int UI32) {
        int wm = width-1;
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        // Writes exactly width characters right to left; once the value is used up each digit is
        // 0, so upper places fill with '0', and digits beyond width are dropped.
        do{
	        int digit = UI32 - (lastq << 2) - (lastq << 5) + 48;
    	    if ((digit)>57)
        		digit+=7;
    	    b36[off+wm--] = (byte)(digit);
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (wm >= 0);
        return b36;
	}

    /**
     * Accepts exactly the characters the parsers take as digits.
     */
    public static boolean chk(int c) {return (c>='0'&&c<='9')||(c>='A'&&c<='Z');}
}

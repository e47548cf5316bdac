package com.lanretro.crypto.t8;

/**
 * Digit order for values 0..23: B C D F G H J K M P Q R T V W X Y 2 3 4 6 7 8 9. The masks exclude
 * E I L N O S U and '5'; 'A', 'Z' and lowercase are not digits.
 */
public class Base24 {
	public final static char SPEC = '&';
	public final static int MIN_MSD = 0;

	//Bit n set: letter ('B'+n) is not a b24 digit
	public final static int B24_EXCL_CAPS = 0xA3488;
	//Bit n set: digit ('2'+n) is not a b24 digit
	public final static int B24_EXCL_DIGS = 8;

	public final static int BASE = 24;
	public final static double LOG2 = 4.58496250072;
	/**
	 * 24^6 = 191102976 < 2^32 <= 24^7.
	 */
	public final static int UI32_MAX_LEN = 7;
	public final static int MAX_MSD4MAX_LEN = 21;

	//Highest set bit of the matching MOD entry
	public final static int[] MSB = {
		4,
		9,
	    13,
		18,
		22,
		27,
		31,
		31,
		31,
		31
	};

	/**
	 * Capped at 2^32-1 from index 6, since 24^7-1 exceeds 32 bits.
	 */
	public final static long[] MOD = {
		23L,             // base24: 24^1 -1
	    575L,            // base24: 24^2 -1
		13823L,          // base24: 24^3 -1
		331775L,         // base24: 24^4 -1
		7962623L,        // base24: 24^5 -1
		191102975L,      // base24: 24^6 -1
		4294967295L,     // 2^32 -1
		4294967295L,     // 2^32 -1
		4294967295L,     // 2^32 -1
		4294967295L      // 2^32 -1
	};

    public Base24() {
        throw new UnsupportedOperationException("Base24 doesn't support instantiation");
    }

	//Convert b24 char to int (stops at the first invalid b24 char)
    public static int btoi(String b24) {
        return btoi(b24, 0, b24.length());
    }

	//Convert int to b24 String
	public static String itob(int UI32) {
        StringBuffer b24 = new StringBuffer(UI32_MAX_LEN);
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        // Remainder + 66 ('B'); each later test bumps digit past one excluded letter in rising
	        // order, so the tests must keep this order. Values 17..23 pass 'Y' and move down to
	        // '2'..'9'. Example: 24 gives "CB", 0 gives "B".
	        int digit = UI32 - (lastq << 3) - (lastq << 4) + 66;
       	    if (digit > 68)           //68 == 'D'
           		if (++digit > 72)     //72 == 'H'
               		if (++digit > 75) //75 == 'K'
                   		if (++digit > 77)     //77 == 'M'
                       		digit +=2;        //79 == 'O' (excl)
                   		// Runs after the chain above, not inside it; it acts only once digit has
                   		// reached 83.
                   		if (digit>82)  //82 == 'R'
                       		if (++digit > 84) //84 == 'T'
                           		if (++digit > 89) { //89 == 'Y'
                               		digit -= 40;
                               		if (digit>52) ++digit; //53 == '5' (excl)
                        }
        	b24.insert(0, (char)(digit));
    	    UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (UI32 > 0);
        return b24.toString();
	}

	//Pull least signifcant digit from int and return the b24 char representation
    public static char lsd(int UI32){
        // Same mapping as itob, applied to the unsigned remainder.
        long lastq = ((long)UI32)&0x0FFFFFFFFL;
        long mod = lastq%BASE;
        int digit = (int)(mod + 66);
        if (digit > 68)           //68 == 'D'
           if (++digit > 72)     //72 == 'H'
               if (++digit > 75) //75 == 'K'
                   if (++digit > 77)     //77 == 'M'
                       digit +=2;        //79 == 'O' (excl)
                   if (digit>82)  //82 == 'R'
                       if (++digit > 84) //84 == 'T'
                           if (++digit > 89) { //89 == 'Y'
                               digit -= 40;
                               if (digit>52) ++digit; //53 == '5' (excl)
                        }
        return (char)digit;
    }

	//Convert b24 char to int (beginOffset, maxLength)
    public static int btoi(String b24, int off, int len) {
        int max = b24.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	int x = b24.charAt(i);
        	if (x > 65 && x < 90) { //alpha
	        	x-=66;
    	    	if (((1<<x)&0xA3488) != 0) //excluded letter
        			break;
       			else {
        			// Each decrement removes one excluded letter below the current one: 'P' is
        			// 'B'+14, less E, I, L, N, O gives 9.
        			if (x>2){
            			if (--x>5)
                    		if (--x>7)
                        		if (--x>8) {
                            		x-=2;
                            		if(x>11)
                                		if (--x >12)
                                    		--x;
            			}
        			}
    			}
    		} else if (x > 49 && x <=57) {         //numeric
        		// '2'..'9' map to 17..23; digits above '5' drop one more, so '6' gives 21 - 1 =
        		// 20.
        		x -= 50;
    	    	if (((1<<x)&8) != 0) //'5' (excl)
        			break;
       			else
            		x += 17;
       				if (x>19) --x;
    		}else break;
        	// result*24 + x (8 + 16); overflow wraps modulo 2^32.
        	result <<= 3;
        	result += ((result<<1) + x);
        }
        return result;
    }

	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b24, int off, int len) {
        int max = b24.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        int i;
        for (i=off; i<max; i++) {
        	int x = b24[i];
        	if (x > 65 && x < 90) { //alpha
	        	x-=66;
    	    	if (((1<<x)&0xA3488) != 0) //excluded letter
        			break;
       			else {
        			if (x>2){
            			if (--x>5)
                    		if (--x>7)
                        		if (--x>8) {
                            		x-=2;
                            		if(x>11)
                                		if (--x >12)
                                    		--x;
            			}
        			}
    			}
    		} else if (x > 49 && x <=57) {         //numeric
        		x -= 50;
    	    	if (((1<<x)&8) != 0) //'5' (excl)
        			break;
       			else
            		x += 17;
       				if (x>19) --x;
    		}else break;
        	result <<= 3;
        	result += ((result<<1) + x);
        }
        return result;
    }

	//Convert int to b24 byte[]
	public static byte[] itob(byte[] b24, int off, int width, int UI32) {
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        // Exactly width digits ending at off+width-1; leading places get 'B' (value 0), not '0'.
        int wm = width-1;
    	do{
	        int digit = UI32 - (lastq << 3) - (lastq << 4) + 66;
       	    if (digit > 68)           //68 == 'D'
           		if (++digit > 72)     //72 == 'H'
               		if (++digit > 75) //75 == 'K'
                   		if (++digit > 77)     //77 == 'M'
                       		digit +=2;        //79 == 'O' (excl)
                   		if (digit>82)  //82 == 'R'
                       		if (++digit > 84) //84 == 'T'
                           		if (++digit > 89) { //89 == 'Y'
                               		digit -= 40;
                               		if (digit>52) ++digit; //53 == '5' (excl)
                        }
        	b24[off+wm--] = (byte)(digit);
    	    UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (wm >= 0);
        return b24;
	}

    /**
     * True exactly for the 24 digits that btoi accepts.
     */
    public static boolean chk(int c) {return (c>=66&&c<=89&&((1<<(c-66))&0xA3488)==0)||(c>=50&&c<=57&&((1<<(c-50))&8)==0);}
}

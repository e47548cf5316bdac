package com.lanretro.crypto.t8;

public class Base34 {
	public final static char SPEC = '$';
	public final static int MIN_MSD = 1;

	public final static int BASE = 34;
	public final static double LOG2 = 5.08746284126;
	/**
	 * 34^6 = 1544804416 < 2^32 <= 34^7.
	 */
	public final static int UI32_MAX_LEN = 7;
	public final static int MAX_MSD4MAX_LEN = 1;

	//Highest set bit of the matching MOD entry
	public final static int[] MSB = {
		5,
		10,
	    15,
		20,
		25,
		30,
		31,
		31,
		31,
		31
	};

	public final static long[] MOD = {
		33L, 1155L, 39303L, 1336335L, 45435423L, 1544804415L, 4294967295L, 4294967295L, 4294967295L, 4294967295L
	};

    public Base34() {
        throw new UnsupportedOperationException("Base34 doesn't support instantiation");
    }

	//Convert b34 char to int (stops at the first invalid b34 char)
    public static int btoi(String b34) {
        return btoi(b34, 0, b34.length());
    }

	//Convert int to b34 String
	public static String itob(int UI32) {
        StringBuffer b34 = new StringBuffer(UI32_MAX_LEN);
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        // UI32 - lastq*34 (2+32), plus '0'.
	        int digit = UI32 - (lastq << 1) - (lastq << 5) + 48;
			if (digit > 57){
	    		digit += 7;           //73 == 'I'  (excl)
    			// Each >= test sees the previous bump: 18 becomes 73 then 'J' (74); 23 becomes 79
    			// then 'P' (80).
    			if(digit >= 73) {
	    			if(++digit >= 79)		//79 == 'O'  (excl)
    					digit++;
    			}
			}
    		b34.insert(0, (char)digit);
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (UI32 > 0);
        return b34.toString();
	}

	//Pull least signifcant digit from int and return the b34 char representation
    public static char lsd(int UI32) {
        long r = ((long)UI32)&0x0FFFFFFFFL;
        long mod = r%BASE;
        int digit = (int)(mod + 48L);
		if (digit > 57){
	    	digit += 7;           //73 == 'I'  (excl)
	    	if(digit >= 73) {
	    		if(++digit >= 79)		//79 == 'O'  (excl)
	    			digit++;
	    	}
		}
        return (char)digit;
    }

	//Convert b34 char to int (beginOffset, maxLength)
    public static int btoi(String b34, int off, int len) {
		int max = b34.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        while (off < max) {
        	int x = (int)(b34.charAt(off++)-48);
        	if (x > 9) {
				x-=7;
				if(x < 10) break;			//':' to '@'
				// Letters past 'I' lose one, past 'O' another: 'Z' gives 42-7-1-1 = 33; '[' gives
				// 34 and ends the parse, as does lowercase.
				if(x > 18) {
					x-=1; 	//skip 'I'
					if(x >23) {
	            		if(--x>33)
							break;       //'[' (excl)
					}else if (x == 23){
						x=0;	//'O' reads as 0
					}
           		}else if (x == 18){
					x=1;	//'I' reads as 1
           		}
        	}else if(x<0) break;						//below '0'
        	// result*34 + x (2 + 32); overflow wraps modulo 2^32.
        	result <<= 1;
         	result += ((result<<4) + x);
        }
        return result;
	}

	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b34, int off, int len) {
        int max = b34.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        while (off < max) {
		    int x = (int)(b34[off++]-48);
        	if (x > 9) {
				x-=7;
				if(x < 10) break;			//':' to '@'
				if(x > 18) {
					x-=1; 	//skip 'I'
					if(x >23) {
	            		if(--x>33)
							break;       //'[' (excl)
					}else if (x == 23){
						x=0;	//'O' reads as 0
					}
           		}else if (x == 18){
					x=1;	//'I' reads as 1
           		}
			} else if(x<0) break;             //below '0'
			result <<= 1;
			result += ((result<<4) + x);
		}
        return result;
	}

	//Convert int to b34 byte[]
	public static byte[] itob(byte[] b34, int off, int width, int UI32) {
        // Exactly width digits ending at off+width-1, '0'-padded on the left.
        int wm = width-1;
        int lastq = (int)(((long)UI32 & 0x0FFFFFFFFL)/BASE);
        do{
	        int digit = UI32 - (lastq << 1) - (lastq << 5) + 48;
			if (digit > 57){
	    		digit += 7;           //73 == 'I'  (excl)
    			if(digit >= 73) {
	    			if(++digit >= 79)		//79 == 'O'  (excl)
    					digit++;
    			}
			}
    		b34[off+wm--] = (byte)digit;
	        UI32 = lastq;
        	lastq = lastq/BASE;
    	} while (wm >= 0);
        return b34;
	}

    /**
     * Accepts 'I' and 'O' because btoi reads them.
     */
    public static boolean chk(int c) {return c>='0'&&c<='9'||c>='A'&&c<='Z';}
}

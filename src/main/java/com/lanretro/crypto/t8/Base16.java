package com.lanretro.crypto.t8;

public class Base16 {
	public final static char SPEC = '%';
	public final static int MIN_MSD = 1;

	public final static int BASE = 16;
	public final static double LOG2 = 4;
	public final static int UI32_MAX_LEN = 8;
	public final static int MAX_MSD4MAX_LEN = 15;

	public final static int[] MSB = {
		3,	//	base16: 4 bits
		7,	//  base16: 8 bits
		11,	//  base16: 12 bits
		15,	//  base16: 16 bits
		19,	//  base16: 20 bits
		23,	//  base16: 24 bits
		27,	//  base16: 28 bits
		31,	//  base16: 32 bits
		31,	//  base16: 32 bits
		31	//  base16: 32 bits
	};

	/**
	 * Entries 8 to 10 repeat 2^32-1 because 8 hex digits already fill 32 bits.
	 */
	public final static long[] MOD = {
		15L,            // base16: 16^1 -1
	    255L,           // base16: 16^2 -1
		4095L,          // base16: 16^3 -1
		65535L,         // base16: 16^4 -1
		1048575L,       // base16: 16^5 -1
		16777215L,      // base16: 16^6 -1
		268435455L,     // base16: 16^7 -1
		4294967295L,    // base16: 16^8 -1
		4294967295L,    // base16: 16^8 -1
		4294967295L     // base16: 16^8 -1
	};

    public Base16() {
        throw new UnsupportedOperationException("Base16 doesn't support instantiation");
    }
	//Convert byte[] to b16 byte[] (in b16 digit: '0'-'9', 'A'-'F'); len is the number of b16 digits
    public static void btohex(byte b16[], int off, int len, byte data[]){
       	// Reads ceil(len/2) bytes from data starting at 0; an odd len writes only the high nibble
       	// of the last byte.
       	int doff=0, numb=len, tmp;
        while (--numb >= 0) {
      		tmp = ((data[doff]&0x00f0)>>4) + 48;
     		// 58 + 7 = 65, moving values 10..15 onto 'A'..'F'.
     		b16[off++] = (byte)((tmp>57)?(tmp+7):(tmp));
            if (--numb >= 0) {
      			tmp = (data[doff]&0x000f) + 48;
     			b16[off++] = (byte)((tmp>57)?(tmp+7):(tmp));
            }
            doff++;
        }
    }
    
	//Convert b16 String to int
    public static int btoi(String b16) {
        return btoi(b16, 0, b16.length());
    }
    
    
	//Convert b16 byte[] to byte[] (in b16 digit: '0'-'9', 'A'-'F'); len is the number of bytes
    public static void hextob(byte data[], int doff, int len, byte b16[]){
       	// Consumes 2*len digits from b16 starting at 0 without checks. Lowercase decodes like
       	// uppercase: 'a'-55 = 42, whose low four bits are 10.
       	int off=0, numb=len, tmp1, tmp2;
        while (--numb >= 0) {
      		tmp1 = b16[off++] - 48;
      		if (tmp1>9) tmp1 -= 7;
     		tmp1 &= 0x000f;
      		tmp2 = b16[off++] - 48;
			if (tmp2>9) tmp2 -= 7;
     		tmp1 <<= 4;
     		tmp1 |= (tmp2&0x000f);
            data[doff++] = (byte)(tmp1);
        }
    }

	//Convert int to b16 String
	public static String itob(int UI32) {
        StringBuffer b16 = new StringBuffer(UI32_MAX_LEN);
        do{
	        int digit = UI32&0x0f;
        	digit += 48;
			b16.insert(0, (char)((digit>57)?(digit+7):(digit)));
	        // Unsigned shift, so negative input ends after 8 digits: -1 gives "FFFFFFFF"; zero
	        // gives "0".
	        UI32>>>=4;
    	} while (UI32 > 0);
        return b16.toString();
	}

	//Pull least signifcant digit from int and return the b16 char representation
    public static char lsd(int UI32){
    	int d = UI32&0x0f;
    	if (d>9)
    		d+=55;
    	else
    		d+=48;
    	return (char)d;
    }
    
	//Convert b16 char to int (beginOffset, maxLength)
    public static int btoi(String b16, int off, int len) {
        int max = b16.length();
        if ( max > off + len)
            max = off + len;
        int result = 0;
        while (off < max) {
        	// Unsigned char: chars below '0' wrap high and end the parse at x > 15, as do
        	// lowercase letters.
        	char x = (char)(b16.charAt(off++)-48);
        	if (x <= 9) {
        		if(x<0) break;
	        	result <<= 4;
        	}else {
	        	x-=7;
	        	if(x<10||x>15) break;
        		result <<= 4;
        	}
        	// result*16 + x; beyond 8 digits the earliest shift out, keeping the value of the last 8.
        	result += x;
        }
        return result;
    }

	//Convert byte[] to int (beginOffset, maxLength)
    public static int btoi(byte[] b16, int off, int len) {
        int max = b16.length;
        if ( max > off + len)
            max = off + len;
        int result = 0;
        while (off < max) {
        	// byte is signed, so x < 0 catches bytes below '0' here.
        	int x = (int)(b16[off++]-48);
        	if (x <= 9) {
        		if(x<0) break;
	        	result <<= 4;
        	}else {
	        	x-=7;
	        	if(x<10||x>15) break;
        		result <<= 4;
        	}
        	result += x;
        }
        return result;
    }

	//Convert int to b16 byte[]
	public static byte[] itob(byte[] b16, int off, int len, int UI32) {
        // Writes exactly len digits ending at off+len-1, '0'-padded on the left; higher digits are
        // dropped.
        int i = off+len-1;
        do{
	        int digit = UI32&0x0f;
        	digit += 48;
			b16[i--] = (byte)((digit>57)?(digit+7):(digit));
	        UI32>>>=4;
    	} while (i >= off);
        return b16;
	}

    public static boolean chk(int c) {return (c>='0'&&c<='9')||(c>='A'&&c<='F');}

}

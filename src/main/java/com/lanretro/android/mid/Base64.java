package com.lanretro.android.mid;

/**
 * Utilities to encode or decode one or more base64 digits
 *
 */

public class Base64
{
	public static final int BASE = 64;
	public static final char SPEC = '~';
	public static final double LOG2 = 6;						// log2(BASE)
	
	public static final int UI32_MAX_LEN = (int) Math.ceil (32 / LOG2);		// maximum length of MSD
	
	public static final int[] MSB = {
		 5,		// bit position of MSB of code[0]
		11,		// bit position of MSB of code[1]
		17,		// bit position of MSB of code[2]
		23,		// bit position of MSB of code[3]
		29,		// bit position of MSB of code[4]
		(int) 31,
		(int) 31,	// bit position of MSB of code[6]
		(int) 31,		// bit position of MSB of code[7]
		(int) 31,		// bit position of MSB of code[8]
		(int) 31		// bit position of MSB of code[9]
	};

	// mask of the value held by code[0..n]
	public static final long[] MOD = {
		63L, 4095L, 262143L, 16777215L, 1073741823L,
		4294967295L, 4294967295L, 4294967295L, 4294967295L, 4294967295L
	};

	public static final int MAX_MSD4MAX_LEN = 3;	// maximum value of MSD
													//  when length is maximum
	public static final int MIN_MSD = 0;					// minimum value of MSD
	

	public Base64 () 
	{
		throw new UnsupportedOperationException (
			"Base64 doesn't support instantiation");
	}

	public static byte[] b64dec (byte[] base64)
	{
		if (base64 == null) {
			throw new IllegalArgumentException (
				"src must not be null");
		}

		int src_start = 0;
		int src_end = base64.length;
		
		// It is possible to have up to two padding characters.
		int length = 0;
		boolean bHasPadding = false;	// cannot assume it has no padding
		if (src_end != 0) {
			int i=src_start;
			while (i < src_end) {
				if (base64[i] == '=') {
					switch (i & 0x03) {		// mod 4
					case 0:
					case 1:
						length = 0;
						src_end = i;
						i = src_end;
						break;
					case 2:
						if ((i < src_end - 1) &&
							 (base64[i+1] == '=')) {
							bHasPadding = true;
							length = (i+2)*3 >>> 2;		// multiply by 3, divide by 4
							length -= 2;				// minus 2 padding
						} else {
							length = 0;
						}
						src_end = i;
						i = src_end;
						break;
					case 3:
						bHasPadding = true;
						length = (i+1)*3 >>> 2;		// multiply by 3, divide by 4
						length -= 1;				// minus 1 padding
						src_end = i;
						i = src_end;
						break;
					}
				}
				i++;
			}

			// If no padding is found, the length is rounded up
			// so that the bytes of the last digits always fit.
			if (!bHasPadding) {
				length = (src_end * 6 + 7) >>> 3;
			}
		}

		// In this case, the output buffer is large enough
		// to store the last converted integer.
		byte[] dst = new byte[length];

		int encIndex = 0;
		int decIndex = 0;

		int msd;
		while ((encIndex < src_end) && 
			   (decIndex < dst.length)) {
			// Get enough bits from the input stream
			if (encIndex+4 <= src_end) {
				msd = btoi (base64, encIndex, 4);
				
				encIndex += 4;

				// 24bit
				// LITTLE ENDIAN

				// First byte
				dst[decIndex++] = (byte) 
						(msd & 0xFF);

				// Second byte
				msd >>= 8;
				dst[decIndex++] = (byte)
						(msd & 0xFF);

				// Third byte
				msd >>= 8;
				dst[decIndex++] = (byte)
						(msd & 0xFF);
			} else {
				break;
			}
		}

		switch (src_end - encIndex) 
		{
		case 3:	
			// Decode minimum msd
			msd = btoi (base64, encIndex, 3);
			encIndex += 3;

			// LITTLE ENDIAN

			// First byte
			dst[decIndex++] = (byte) 
					(msd & 0xFF);

			// Second byte
			msd >>= 8;
			dst[decIndex++] = (byte)
					(msd & 0xFF);

			// If third byte exists
			if (!bHasPadding) {
				// Handle the third byte.
				msd >>= 8;
				dst[decIndex++] = (byte)
						(msd & 0xFF);
			}
			break;

		case 2:
			msd = btoi (base64, encIndex, 2);
			encIndex += 2;

			// First byte
			dst[decIndex++] = (byte) 
					(msd & 0xFF);

			// If second byte exists
			if (!bHasPadding) {
				msd >>= 8;
				dst[decIndex++] = (byte)
						(msd & 0xFF);
			}
			break;

		case 1:

			// 8bit
			dst[decIndex++] = (byte) 
				(btoi (base64, encIndex, 1) & 0xFF);
			break;
			
		case 0:
			break;

		default:
			break;
		}

		return dst;
	}

	public static byte[] b64enc (byte[] src)
	{
		if (src == null) {
			throw new IllegalArgumentException (
				"src must not be null");
		}

		int srcEnd = src.length;
		int dstEnd = ((srcEnd + 2) / 3) * 4;	// Every 3 bytes becomes 4 base64's.
		byte[] dst = new byte[dstEnd];
		
		int decIndex = 0;
		int encIndex = 0;

		int msd;
		while ((decIndex < srcEnd) && 
			   (encIndex < dst.length)) {

			if (decIndex + 3 <= srcEnd) {
				int ms3B = (src[decIndex++] & 0xFF) +
						  ((src[decIndex++] & 0xFF) << 8) +
					      ((src[decIndex++] & 0xFF) << 16);
				
				itob (dst, encIndex, // => 4 Base 64
					4, ms3B);
				encIndex += 4;
			} else {
				break;
			}
		}

		switch (srcEnd - decIndex) 
		{
		case 2:
			msd = (src[decIndex++] & 0xFF) +
				  ((src[decIndex++] & 0xFF) << 8);
			itob (dst, encIndex, 3, msd);
			encIndex += 3;

			if (encIndex < dst.length) {
				dst[encIndex++] = (byte)'=';
			}
			break;
			
		case 1:
			msd = src[decIndex++] & 0xFF;
			itob (dst, encIndex, 2, msd);
			encIndex += 2;

			if (encIndex < dst.length) {
				dst[encIndex++] = (byte)'=';
			}
			if (encIndex < dst.length) {
				dst[encIndex++] = (byte)'=';
			}
			break;
			
		case 0:
			break;
			
		default:
			break;
		}

		return dst;
	}

	// Decode all digits of code.
	public static int btoi (String code)
	{
		return btoi (code, 0, code.length());
	}

	/// Decoding base64 digits to integer (generic version)
	/// b64: string of base64 digits
	/// nStartInx: Start position in string
	/// nRange: Max range to use in string
	public static int btoi (String b64, int nStartInx, int nRange)
	{
		int result = 0;
		int end = b64.length();				// use the smallest next border
		int b64range = nStartInx+nRange;	// so the requested range can fit
		if (end > b64range) {
			end = b64range;
		}
		for (int i = nStartInx; i < end; i++) {
			int c = b64.charAt(i);
			if (c >= '+') {
				if (c < 'A') {					// +,-./0123456789:;<=>?@
					if (c < '0') {			// +,-./
						if ( ! ((c == '+') || (c == '.')) ) {
							if (c == '/') {
								c = 63;
							} else {
								break;			// that's all folks
							}
						} else {
							c =  62;		// + and .
						}
					} else if (c <= '9') {	// 0 to 9
						c -= 48;			// '0'
						c += 52;
					} else {
						break;				// that's all folks
					}
				} else {
					c -= 65;
					if (c > 25) {			// A to Z, a to z
						c -= 6;
						if ((c < 26)||(c > 51))
							break;
					}
				}

				result <<= 6;
				result += c;
			} else {
				break;
			}
		}

		return result;
	}

	// Decode up to the count range of bytes of buffer back to int.
	public static int btoi (byte[] b64, int offset, int count)
	{
		int result = 0;
		int end = b64.length;				// use the smallest next border
		int byteRange = offset+count;	// so the requested range can fit
		if (end > byteRange) {
			end = byteRange;
		}

		for (int i = offset; i < end; i++) {
			int c = b64[i];
			if (c >= '+') {					// 43
				if (c < 'A') {				// 65, => +, -, ., /, 0~9
					if (c < '0') {			// 48, => +, -, ., /
						if ( ! ((c == '+') || (c == '.')) ) {
							if (c == '/') {	// 47
								c = 63;
							} else {
								break;		// that's all folks
							}
						} else {
							c =  62;		// + and .
						}
					} else {				// e.g. 0 to 9
						if (c <= '9') {		// 57
							c -= 48;		// map => 52 to 61
							c += 52;
						} else {
							break;			// that's all folks
						}
					}
				} else {
					c -= 65;
					if (c > 25) {			// A to Z, a to z
						c -= 6;
						if ((c < 26)||(c > 51)) // e.g., =
							break;
					}
				}

				result <<= 6;
				result += c;
			} else {
				break;
			}
		}

		return result;
	}

	/**
	 * Writes count base64 digits of n to b64 at offset, the lowest digit last.
	 */
	public static byte[] itob (byte[] b64, int offset, int count, int n)
	{
		int shift = offset + count - 1;
		for ( ; ; shift--) {
			int i = n & 0x3F;
			if (i < 26) {
				i += 65;			// 'A';
			} else {
				if (i < 52) {
					i -= 26;
					i += 97;		// 'a';
				} else {
					if (i < 62) {
						i -= 52;
						i += 48;	// '0';
					} else {
						if (i == 62) {
							i = 43;	// '+'
						} else {
							i = 47;	// '/'
						}
					}
				}
			}

			b64[shift] = (byte)i;
			n >>>= 6;
			if (--count > 0) {
				continue;
			} else {
				break;			// that's all folks
			}
		}
		return b64;
	}

	/**
	 * Writes size base64 digits of n to b64 at offset, the lowest digit last.
	 */
	public static byte[] ltob (byte[] b64, int offset, int size, long n)
	{
		int shift = size-1+offset;
		for ( ; ; shift--) {
			int i = (int)(n & 0x3F);
			if (i < 26) {
				i += 65;			// 'A';
			} else {
				if (i < 52) {
					i -= 26;
					i += 97;		// 'a';
				} else {
					if (i < 62) {
						i -= 52;
						i += 48;	// '0';
					} else {
						if (i == 62) {
							i = 43;	// '+'
						} else {
							i = 47;	// '/'
						}
					}
				}
			}
			b64[shift] = (byte)i;
			n >>>= 6;
			if (--size > 0) {
				continue;
			} else {
				break;			// that's all folks
			}
		}
		return b64;
	}


	public static int[] btoi3 (
		byte[] mem, int offset, int[] words)
	{
		if (mem.length < offset + 16) {
			throw new RuntimeException (
				"insufficient buffer space: < 16");
		}
		words[2] = 0;
		words[1] = 0;
		words[0] = 0;
		
		int range = 16;
		int i = offset + 0;
		int offs = 0;
		while (offs < range) {
			int c = mem[i];
			if (c >= '+') {					// 43
				if (c < 'A') {				// 65, => +, -, ., /, 0~9
					if (c < '0') {			// 48, => +, -, ., /
						if ( ! ((c == '+') || (c == '.')) ) {
							if (c == '/') {	// 47
								c = 63;
							} else {
								break;		// that's all folks
							}
						} else {
							c =  62;		// + and .
						}
					} else {				// e.g. 0 to 9
						if (c <= '9') {		// 57
							c -= 48;		// map => 52 to 61
							c += 52;
						} else {
							break;			// that's all folks
						}
					}
				} else {
					c -= 65;
					if (c > 25) {			// A to Z, a to z
						c -= 6;
						if ((c < 26)||(c > 51)) // e.g., =
							break;
					}
				}

				words[0] >>>= 6;
				words[0] |= (words[1] & 0x3F) << 26;
				words[1] >>>= 6;
				words[1] |= (words[2] & 0x3F) << 26;
				words[2] >>>= 6;
				words[2] |= (c << 26);
			} else {
				break;
			}
			offs++;
			i++;
		}

		return words;
	}


	// Encode the 3 word values to mem
	public static byte[] i3tob (
		byte[] mem, int offs, int s0, int s1, int s2)
	{
		int size = 16;
		if (mem.length < offs + 16) {
			size = mem.length - offs;
		}
		for (int i = 0; i < size; i++) {
			int c = (byte)(s0 & 0x3F);
			s0 >>>= 6;
			s0 |= (s1 & 0x3F) << 26;
			s1 >>>= 6;
			s1 |= (s2 & 0x3F) << 26;
			s2 >>>= 6;
			if (c <= 25) {
				c += 65;						// 'A';
			} else {
				c -= 26;
				if (c <= 25) {
					c += 97;	// 'a';
				} else {
					c -= 26;
					if (c <= 9) {
						c += 48;	// '0';
					} else {
						c -= 10;
						if (c == 0) {
							c = 43;	// '+'
						} else {
							c = 47;	// '/'
						}
					}
				}
			}
			mem[offs++] = (byte)c;
		}

		return mem;
	}

	/// Check the character <chr> is a base64 character
	public static boolean chk (int chr)
	{
		return (
			((chr >= 'A')&&(chr <= 'Z')) ||
			((chr >= 'a')&&(chr <= 'z')) || 
			((chr >= '0')&&(chr <= '9')) ||
			( chr == '+') || ( chr == '.') ||
			( chr == '/')
			);
	}

	/// Base64 character of the lowest six bits
	public static char lsd (int numberWithAtLeast1Bit)
	{
		int i = (numberWithAtLeast1Bit & 0x3F);
		if (i < 26) {
			i += 65;			// 'A';
		} else {
			if (i < 52) {
				i = i - 26 + 97;		// 'a';
			} else {
				if (i < 62) {
					i = i - 52 + 48;		// '0';
				} else {
					if (i == 62) {
						i = 43;	// '+'
					} else {
						i = 47;	// '/'
					}
				}
			}
		}
		return (char)i;
	}

	/**
	 * Encode integer to base64 format.
	 */
	public static String itob(int n) {
		StringBuffer 	b64 = new StringBuffer(UI32_MAX_LEN);
		int i;
		
		while (true) {
			i = ((int)n) & 0x3F;
			//encode 6 bits into base 64 format based on ASCII table.
			if (i < 26) {
				i += 65;			// 'A';		65-90
			} else {
				if (i < 52) {
					i = i - 26 + 97;// 'a';		97-122
				} else {
					if (i < 62) {
						i = i - 52 + 48;	// '0';		48-57
					} else {
						if (i == 62) {
							i = 43;	//'+'
						} else {
							i = 47;	//'/'
						}
					}
				}
			}
			b64.insert(0, (char)i);
			n >>>= 6;
			if (n>0) {
				continue;
			} else {
				break;
			}
		}
		return b64.toString();
	}
}

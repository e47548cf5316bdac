/*
 * Decodes standard Base64 text (A–Z, a–z, 0–9, '+', '/', with '=' padding) into bytes. Each
 * 4-character group yields up to three bytes. '=' in the third or fourth place ends decoding at
 * once.
 */
package com.lanretro.util;

import java.io.ByteArrayOutputStream;

public class Base64 {
    /**
     * The index of each character is its 6-bit value: A–Z fill 0–25, a–z 26–51, 0–9 52–61, '+' 62
     * and '/' 63.
     */
    public static char [] ALPHABET = new char[64];

    // initializer
    static
    {
        int i = 0;
        for (char c = 'A'; c <= 'Z'; c++) {
            ALPHABET[i] = c;
            i++;
        }

        for (char c = 'a'; c <= 'z'; c++) {
            ALPHABET[i] = c;
            i++;
        }

        for (char c = '0'; c <= '9'; c++) {
            ALPHABET[i] = c;
            i++;
        }

        ALPHABET [i] = '+';
        ALPHABET[i+1] = '/';
    }

    public static class Base64DecodingException extends Exception
    {

    }

    public static byte[] decode (String data) throws Base64DecodingException 
    {
        // The input must be whole 4-character groups; an empty string passes and yields an empty
        // array.
        if (data.length() % 4 != 0) 
        {
            throw new Base64DecodingException ();
        }
    
        ByteArrayOutputStream os = new ByteArrayOutputStream ();
    
        for (int i = 0; i < data.length (); i += 4) 
        {
            char c1 = data.charAt (i);
            char c2 = data.charAt (i + 1);
            char c3 = data.charAt (i + 2);
            char c4 = data.charAt (i + 3);

            byte n1 = decodeChar (c1);
            byte n2 = decodeChar (c2);
            byte n3 = decodeChar (c3);

            // Worked group "TWFu" (19, 22, 5, 46): the first byte is 19<<2 | 22>>4 = 77 ('M'), the
            // second (22<<4 | 5>>2) & 0xFF = 97 ('a'), and the third (5<<6 | 46) & 0xFF = 110
            // ('n').
            int b = (n1 << 2) | ((n2 & 0x30) >> 4);
            os.write ((byte) b);

            // '=' in the third place means the group carried one byte. n3 is then -1 but is never
            // used.
            if (c3 == '=') 
            {
                return os.toByteArray ();
            }

            b = (n2 << 4) | ((n3 & 0x3c) >> 2);
            os.write ((byte) b);

            if (c4 == '=') 
            {
                return os.toByteArray ();
            }

            // The fourth character is looked up only after the padding check, because decodeChar
            // maps '=' to -1.
            byte n4 = decodeChar (c4);
            b = (n3 << 6) | n4;

            os.write ((byte) b);
        }

        return os.toByteArray ();
    }

    /**
     * Linear search of ALPHABET. '=' returns -1, and any other character outside the alphabet
     * throws.
     */
    public static byte decodeChar (char c)
    throws Base64DecodingException {
        if (c == '=') 
        {
            return -1;
        }

        for (int i = 0; i < ALPHABET.length; i++) 
        {
            if (ALPHABET [i] == c) 
            {
                return (byte) i;
            }    
        }

        throw new Base64DecodingException();
    }
}

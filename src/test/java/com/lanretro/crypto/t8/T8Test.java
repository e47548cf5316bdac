package com.lanretro.crypto.t8;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class T8Test {
    // The renewal-status element format that RenewalStatusProtocol encodes.
    private static final String FORMAT = "^6-r^3-V~3-S@3C^3-P";

    private static T8 filled() {
        T8 t8 = new T8();
        t8.setElement(T8.Element.r, 123456789);
        t8.setElement(T8.Element.vid, 4321);
        t8.setElement(T8.Element.sid, 77);
        t8.setElement(T8.Element.pid, 9999);
        return t8;
    }

    @Test
    public void encodeDecodeCheckRoundTrip() {
        String text = filled().encode(FORMAT, T8.ChkAlgorithm.CRC32);
        T8 read = new T8();
        assertTrue(read.decode(FORMAT, text.getBytes()));
        assertTrue(read.check(T8.ChkAlgorithm.CRC32));
        assertEquals(123456789, read.getElement(T8.Element.r));
        assertEquals(4321, read.getElement(T8.Element.vid));
        assertEquals(77, read.getElement(T8.Element.sid));
        assertEquals(9999, read.getElement(T8.Element.pid));
    }

    @Test
    public void alteredTextFailsTheCheck() {
        T8 other = filled();
        other.setElement(T8.Element.vid, 4322);
        String text = filled().encode(FORMAT, T8.ChkAlgorithm.CRC32);
        String otherText = other.encode(FORMAT, T8.ChkAlgorithm.CRC32);
        // Keep the first message's checksum digits but carry the second one's data.
        int chkStart = 6 + 3 + 3;
        String forged = otherText.substring(0, chkStart) + text.substring(chkStart, chkStart + 3)
                + otherText.substring(chkStart + 3);
        T8 read = new T8();
        assertFalse(read.decode(FORMAT, forged.getBytes()) && read.check(T8.ChkAlgorithm.CRC32));
    }
}

package com.lanretro.crypto.t8;

import java.util.zip.CRC32;

/**
 * The CRC-32 checksum behind {@link T8.ChkAlgorithm#CRC32}.
 */
public class T8_CRC32 extends T8_Checksum {
    public static int calc_chksum(byte[] data, int len) {
        CRC32 crc = new CRC32();
        crc.update(data, 0, len);
        return (int) crc.getValue();
    }
}

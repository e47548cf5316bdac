package com.lanretro.crypto.t8;

/**
 * Base of the checksum algorithms that {@link T8.ChkAlgorithm#setClass(String)} accepts. Each
 * subclass declares its own {@code static int calc_chksum(byte[] data, int len)}.
 */
public abstract class T8_Checksum {
}

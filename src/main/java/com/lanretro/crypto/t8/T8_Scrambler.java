package com.lanretro.crypto.t8;

public abstract class T8_Scrambler {
    public int seed = 0;

    public int fbs(int digit, int[] tfd, BaseDesc base, int position) {
        throw new UnsupportedOperationException(
            "abstract method fbs(int, int[], BaseDesc, int) invoked");
    }

    public void initSeed() {
        seed = -1;
    }

    public int scramble(int data, BaseDesc base, int digit_offset, boolean decode) {
        throw new UnsupportedOperationException(
            "abstract method scramble(int, BaseDesc, int, boolean) invoked");
    }

    public void scramble_mfp(byte[] input_data, int digit_offset_byte, boolean decode) {
        throw new UnsupportedOperationException(
            "abstract method scramble_mfp(byte[], int, boolean) invoked");
    }

    public void updateSeed() {
        throw new UnsupportedOperationException(
            "abstract method updateSeed() invoked");
    }

    public void initSeed(int k) {
        seed = k;
    }

    public void updateSeed(int k) {
        throw new UnsupportedOperationException(
            "abstract method updateSeed(int) invoked");
    }

    public void initSeed(int sid, int pid) {
        seed = sid;
        for (int k = 31 & pid; ; ++k) {
            if (k >= 31) {
                break;
            }
            seed <<= 1;
            seed += sid;
        }
    }
}

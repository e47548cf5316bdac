package com.lanretro.crypto.t8;

public class T8_SYMCEntitlementScrambler extends T8_Scrambler {
    @Override
    public void scramble_mfp(byte[] input, int digit_offset, boolean decode) {
    }

    @Override
    public void initSeed() {
        seed = 0x53594D43;
    }

    @Override
    public void updateSeed() {
        seed ^= (seed << 17) ^ (seed >>> 11);
    }

    @Override
    public void initSeed(int sid, int pid) {
        seed = permuteBits(sid, pid, 31);
    }

    @Override
    public void updateSeed(int k) {
        seed ^= (k << 13) ^ (k >>> 19);
    }

    // Resamples the bits of x from width0 positions onto width1 positions.
    public final int permuteBits(int x, int width0, int width1) {
        int y = 0;
        int mask0 = 1;
        int shift0;
        int mask1 = 1;
        if (width1 > width0) {
            shift0 = width0;
            for (int n = width1; --n >= 0; ) {
                if ((x & mask0) != 0) {
                    y |= mask1;
                }
                shift0 += width0;
                if (shift0 >= width1) {
                    shift0 -= width1;
                    mask0 <<= 1;
                }
                mask1 <<= 1;
            }
        }
        else {
            shift0 = width1;
            for (int n = width0; --n >= 0; ) {
                if ((x & mask0) != 0) {
                    y |= mask1;
                }
                shift0 += width1;
                if (shift0 >= width0) {
                    shift0 -= width0;
                    mask1 <<= 1;
                }
                mask0 <<= 1;
            }
        }
        return y;
    }

    @Override
    public int scramble(int x, BaseDesc desc, int digitsToGo, boolean decode) {
        final int bitsToGo = desc.getMSB(digitsToGo-1);
        final long seed_mixed =
                (long)permuteBits(seed, 31, bitsToGo) & 0xffffffffL;

        final long mod = (long)desc.getMod(digitsToGo-1) + 1;
        long x_long = (long)x & 0xffffffffL;

        long adj_data, adj_seed, y;

        if ((adj_data = 0xffffffffL & mod) != 0) {
            adj_data = x_long % mod;
            adj_seed = (long)seed_mixed % mod;
        }
        else {
            adj_data = x_long;
            adj_seed = seed_mixed;
        }
        if (decode) {
            if (adj_seed > adj_data) {
                y = mod - (adj_seed - adj_data);
            }
            else {
                y = adj_data - adj_seed;
            }
        }
        else {
            if (adj_seed >= (mod - adj_data)) {
                y = adj_seed - (mod - adj_data);
            }
            else {
                y = adj_data + adj_seed;
            }
        }
        int x_tmp = (int)((decode) ? x_long : y);
        int seed_tmp = seed;

        x_tmp = permuteBits(x_tmp ^ (x_tmp << 23) ^ (x_tmp >>> 7), 31, 13);
        seed_tmp ^= x_tmp << 13;

        x_long = (decode) ? y : x_long;
        x_tmp = (int)x_long;

        x_tmp = permuteBits(x_tmp ^ (x_tmp << 3) ^ (x_tmp >>> 29), 31, 19);
        seed_tmp ^= x_tmp;

        seed = seed_tmp;
        x_long = y;

        return (int)x_long;
    }

    @Override
    public int fbs(int digit, int[] dist, BaseDesc base, int position) {
        return digit;
    }
}

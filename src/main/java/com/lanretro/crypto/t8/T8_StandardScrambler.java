/*
 * Implements a seeded, reversible scrambler for numeric fields. scramble subtracts a seed-derived
 * offset modulo a per-digit modulus, or adds it back when inverse is set. It then folds values
 * from the call into the shared seed, so each call changes the key for the next one. Encode and
 * decode must therefore process values in the same order, starting from the same seed.
 * scramble_mfp chains four fixed-width base-36 fields through scramble and stirs the seed between
 * them. fbs multiplies by a table entry using 16-bit limbs and a shift-and-subtract reduction, and
 * permuteBits remaps bit positions between widths when deriving seeds.
 */
package com.lanretro.crypto.t8;

public class T8_StandardScrambler extends T8_Scrambler {
    /*
     * Multiplies the input by a table factor using 16-bit limbs, then reduces the
     * 64-bit product modulo the digit's modulus by shift-and-subtract.
     */
    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public int fbs(int input, int[] table, BaseDesc bd, int len) {
        // The digit index is len-1, so len counts digits and BaseDesc values are taken for the
        // highest digit position.
        int digit = len - 1;
        // When getMod(digit)+1 equals 2^32, the table is indexed by BaseDesc._16's ordinal instead
        // of bd's ordinal. The table must hold an entry at whichever ordinal is chosen.
        int base = table[bd.getMod(digit) + 1L != 4294967296L ? bd.getOrd() : BaseDesc._16.getOrd()];
        // Splitting both operands into unsigned 16-bit halves lets every partial product fit in an
        // int. 0xFFFF*0xFFFF = 0xFFFE0001 is negative as an int, but & 0xffff and >>> 16 still
        // read its halves correctly.
        int a0 = base & 0xffff;
        int a1 = base >>> 16;
        int x0 = input & 0xffff;
        int x1 = input >>> 16;
        int d3 = 0;
        int r0;
        int acc1;
        int acc2;
        // Partial products of the low base half: a0*x0 fills limb 0 and carries into limb 1, and
        // a0*x1 feeds limbs 1 and 2. Factors of 0 or 1 skip the multiply but give the same sums.
        if (a0 != 0) {
            if (x0 != 0) {
                if (a0 == 1) {
                    r0 = x0 + 0;
                    acc1 = 0;
                } else if (x0 != 1) {
                    int product = a0 * x0;
                    r0 = (product & 0xffff) + 0;
                    acc1 = (product >>> 16) + 0;
                } else {
                    r0 = a0 + 0;
                    acc1 = 0;
                }
            } else {
                acc1 = 0;
                r0 = 0;
            }
            if (x1 != 0) {
                if (a0 == 1) {
                    acc1 += x1;
                    acc2 = 0;
                } else if (x1 != 1) {
                    int product = a0 * x1;
                    acc1 += product & 0xffff;
                    acc2 = (product >>> 16) + 0;
                } else {
                    acc1 += a0;
                    acc2 = 0;
                }
            } else {
                acc2 = 0;
            }
        } else {
            acc2 = 0;
            acc1 = 0;
            r0 = 0;
        }
        // Partial products of the high base half: a1*x0 lands in limbs 1-2 and a1*x1 in limbs 2-3.
        // acc1 can sum up to three 16-bit values, so whatever it holds above bit 16 is carried
        // below.
        int acc3;
        if (a1 != 0) {
            if (x0 != 0) {
                if (a1 == 1) {
                    acc1 += x0;
                } else if (x0 == 1) {
                    acc1 += a1;
                } else {
                    int product = x0 * a1;
                    acc1 += product & 0xffff;
                    acc2 += product >>> 16;
                }
            }
            if (x1 != 0) {
                if (a1 == 1) {
                    acc2 += x1;
                    acc3 = 0;
                } else if (x1 != 1) {
                    int product = a1 * x1;
                    acc2 += product & 0xffff;
                    acc3 = (product >>> 16) + 0;
                } else {
                    acc2 += a1;
                    acc3 = 0;
                }
            } else {
                acc3 = 0;
            }
        } else {
            acc3 = 0;
        }
        // Carries are propagated so that r3:r2:r1:r0 each hold 16 bits of the 64-bit product. For
        // example, base 0x10000 times input 0x10000 leaves r2=1 and the other limbs 0.
        int carry = acc2 + (acc1 >>> 16);
        int r1 = acc1 & 0xffff;
        int r2 = carry & 0xffff;
        int r3 = acc3 + (carry >>> 16) & 0xffff;
        // The modulus is narrowed to int, so when getMod(digit) is 0xFFFFFFFF it wraps to 0. The
        // reduction is then skipped and the result is the low 32 bits of the product.
        int modulus = (int) bd.getMod(digit) + 1;
        if (modulus != 0) {
            int shift;
            int d0;
            int d2;
            int d1;
            // Align the divisor with the highest non-zero limb of the product
            if (r3 != 0) {
                // The divisor starts as modulus<<32 in d3:d2 with shift 32. It is doubled while r3
                // exceeds d3 and d3's top bit is clear, and shift counts each doubling so the loop
                // below runs shift+1 rounds.
                d2 = modulus & 0xffff;
                d3 = modulus >>> 16;
                shift = 32;
                while (r3 > d3 && d3 < 32768) {
                    d3 <<= 1;
                    if ((d2 & 0x8000) != 0) {
                        d3++;
                    }
                    d2 = d2 << 1 & 0xffff;
                    shift++;
                }
                d0 = 0;
                d1 = 0;
            } else if (r2 != 0) {
                d1 = modulus & 0xffff;
                d2 = modulus >>> 16;
                shift = 16;
                while (r2 > d2 && d2 < 32768) {
                    d2 <<= 1;
                    if ((d1 & 0x8000) != 0) {
                        d2++;
                    }
                    d1 = d1 << 1 & 0xffff;
                    shift++;
                }
                d0 = 0;
            } else {
                d0 = modulus & 0xffff;
                d1 = modulus >>> 16;
                shift = 0;
                while (r1 > d1 && d1 < 32768) {
                    d1 <<= 1;
                    if ((d0 & 0x8000) != 0) {
                        d1++;
                    }
                    d0 = d0 << 1 & 0xffff;
                    shift++;
                }
                d2 = 0;
            }
            // Each round subtracts the current divisor once if the remainder is at least as large,
            // then halves the divisor, ending at shift 0 where the divisor is back to modulus. The
            // branch is chosen by the divisor's highest non-zero limb. A borrow masks a negative
            // limb back to 16 bits and decrements the next limb up.
            while (true) {
                int nextShift = shift - 1;
                if (shift < 0) {
                    break;
                }
                if (d3 != 0) {
                    if (r3 > d3 || r3 == d3 && r2 > d2 || r3 == d3 && r2 == d2 && r1 >= d1) {
                        r1 -= d1;
                        if (r1 < 0) {
                            r2--;
                            r1 &= 0xffff;
                        }
                        r2 -= d2;
                        if (r2 < 0) {
                            r3--;
                            r2 &= 0xffff;
                        }
                        r3 -= d3;
                    }
                } else if (d2 != 0) {
                    if (r3 != 0 || r2 > d2 || r2 == d2 && r1 > d1 || r2 == d2 && r1 == d1 && r0 >= d0) {
                        r0 -= d0;
                        if (r0 < 0) {
                            r1--;
                            r0 &= 0xffff;
                        }
                        r1 -= d1;
                        if (r1 < 0) {
                            r2--;
                            r1 &= 0xffff;
                        }
                        r2 -= d2;
                        if (r2 < 0) {
                            r3--;
                            r2 &= 0xffff;
                        }
                    }
                } else if (d1 != 0) {
                    if (r3 != 0 || r2 != 0 || r1 > d1 || r1 == d1 && r0 >= d0) {
                        r0 -= d0;
                        if (r0 < 0) {
                            r1--;
                            r0 &= 0xffff;
                        }
                        r1 -= d1;
                        if (r1 < 0) {
                            r2--;
                            r1 &= 0xffff;
                        }
                        if (r2 < 0) {
                            r3--;
                            r2 &= 0xffff;
                        }
                    }
                } else if (d0 != 0 && (r3 != 0 || r2 != 0 || r1 != 0 || r0 >= d0)) {
                    r0 -= d0;
                    if (r0 < 0) {
                        r1--;
                        r0 &= 0xffff;
                    }
                    if (r1 < 0) {
                        r2--;
                        r1 &= 0xffff;
                    }
                    if (r2 < 0) {
                        r3--;
                        r2 &= 0xffff;
                    }
                }
                // Shift the divisor right by one bit across its limbs
                d0 >>>= 1;
                if ((d1 & 1) != 0) {
                    d0 |= 0x8000;
                }
                d1 >>>= 1;
                if ((d2 & 1) != 0) {
                    d1 |= 0x8000;
                }
                d2 >>>= 1;
                if ((d3 & 1) != 0) {
                    d2 |= 0x8000;
                }
                d3 >>>= 1;
                shift = nextShift;
            }
        }
        // Only the two low limbs are returned, so the result is the low 32 bits of what remains.
        return r1 << 16 | r0;
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public void initSeed() {
        // Fixed starting seed for the parameterless form; a scramble and its inverse must both
        // begin from the same seed.
        this.seed = 1213547864;
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public int scramble(int input, BaseDesc bd, int len, boolean inverse) {
        int digit = len - 1;
        int msb = bd.getMSB(digit);
        // The 31-bit seed is squeezed by permuteBits onto the digit's MSB width, then read as
        // unsigned.
        long scramseed = permuteBits(this.seed, 31, msb) & 0xffffffffL;
        // The modulus is built as a long, so a getMod of 0xFFFFFFFF gives 2^32 instead of
        // wrapping. When the low 32 bits of the modulus are zero, neither the input nor the seed
        // is reduced.
        long modulus = bd.getMod(digit) + 1L;
        long input2 = input & 0xffffffffL;
        long reduced;
        if ((0xffffffffL & modulus) != 0L) {
            reduced = input2 % modulus;
            scramseed %= modulus;
        } else {
            reduced = input2;
        }
        long output;
        // Forward computes (reduced - scramseed) mod modulus, and inverse adds scramseed back.
        // With modulus 100, reduced 30 and scramseed 50, forward gives 100-(50-30)=80. Inverting
        // 80 gives complement 20, and since 50>=20 the output is 50-20=30.
        if (inverse) {
            long complement = modulus - reduced;
            if (scramseed >= complement) {
                output = scramseed - complement;
            } else {
                output = scramseed + reduced;
            }
        } else if (scramseed > reduced) {
            output = modulus - (scramseed - reduced);
        } else {
            output = reduced - scramseed;
        }
        // Both directions feed the same two values into the seed: first the scrambled-side value
        // (output forward, input inverse), then the unscrambled one (input forward, output
        // inverse). Forward hashes the unreduced input, so the seeds stay in step only when
        // forward inputs are already below modulus.
        long plainValue;
        if (inverse) {
            plainValue = input2;
        } else {
            plainValue = output;
        }
        int mixed = permuteBits((int) (plainValue >>> 19 ^ (plainValue << 19 ^ plainValue)), 31, 13);
        this.seed ^= mixed << 13;
        if (inverse) {
            input2 = output;
        }
        this.seed = permuteBits((int) (input2 >>> 13 ^ (input2 << 13 ^ input2)), 31, 19) ^ this.seed;
        return (int) output;
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public void scramble_mfp(byte[] data, int loc, boolean inverse) {
        // Scrambles 16 base-36 characters from loc as four fields of 2, 6, 3 and 5 digits, each
        // passing its width as len, so data must reach loc+16. Between fields the seed is stirred
        // with alternating shift pairs, so the inverse needs the same field order and starting
        // seed.
        int temp = Base36.btoi(data, loc, 2);
        BaseDesc bd = BaseDesc._36;
        Base36.itob(data, loc, 2, scramble(temp, bd, 2, inverse));
        this.seed = this.seed ^ ((this.seed << 19) ^ (this.seed >>> 7));
        int loc2 = loc + 2;
        Base36.itob(data, loc2, 6, scramble(Base36.btoi(data, loc2, 6), bd, 6, inverse));
        this.seed = this.seed ^ ((this.seed << 7) ^ (this.seed >>> 19));
        int loc3 = loc2 + 6;
        Base36.itob(data, loc3, 3, scramble(Base36.btoi(data, loc3, 3), bd, 3, inverse));
        this.seed = this.seed ^ ((this.seed << 19) ^ (this.seed >>> 7));
        Base36.itob(data, loc3 + 3, 5, scramble(Base36.btoi(data, loc3 + 3, 5), bd, 5, inverse));
        this.seed = this.seed ^ ((this.seed << 7) ^ (this.seed >>> 19));
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public void updateSeed() {
        // This is the same stir that scramble_mfp applies after its first and third fields.
        this.seed = (int) (this.seed ^ ((this.seed << 19) ^ (this.seed >>> 7)));
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public void initSeed(int v, int bit) {
        // Derives the seed by remapping v from bit width bit onto width 31.
        this.seed = permuteBits(v, bit, 31);
    }

    @Override // com.lanretro.crypto.t8.T8_Scrambler
    public void updateSeed(int v) {
        // Mixes v into the seed: the top 21 bits of v go into the seed's low bits, and the low 9
        // bits of v go into its top bits.
        this.seed = (v >>> 11) ^ this.seed;
        this.seed = (int) (this.seed ^ (v << 23));
    }

    /*
     * Spreads the bits of the input across a different bit width, stepping the
     * source and target masks proportionally.
     */
    public final int permuteBits(int input, int fromBit, int toBit) {
        // Source bits are read upward from bit 0 while the target mask moves down from bit toBit,
        // so bit order is reversed. step is an accumulator that decides when the slower side
        // advances.
        int mask_src = 1;
        int target_mask = 1 << toBit;
        int result = 0;
        // Widening runs toBit rounds, one per target bit, so a source bit may be written more than
        // once. With (x, 1, 3), bit 0 goes to bits 3 and 2, and bit 1 goes to bit 1.
        if (toBit > fromBit) {
            int step = fromBit;
            int remaining = toBit;
            while (--remaining >= 0) {
                if ((input & mask_src) != 0) {
                    result |= target_mask;
                }
                step += fromBit;
                if (step >= toBit) {
                    mask_src <<= 1;
                    step -= toBit;
                }
                target_mask >>>= 1;
            }
        } else {
            int remaining = fromBit;
            int step = toBit;
            while (--remaining >= 0) {
                if ((input & mask_src) != 0) {
                    result |= target_mask;
                }
                step += toBit;
                if (step >= fromBit) {
                    target_mask >>>= 1;
                    step -= fromBit;
                }
                mask_src <<= 1;
            }
        }
        return result;
    }
}
